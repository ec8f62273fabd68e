/*
 * Resets meter anchors for an asset and for everything installed under it as of a given time.
 * Public drop reads the asset model's ExtrapolateLife flag once and passes it down, which selects
 * the life calculator used. Private drop first recurses through dropNext into the children
 * installed at that time. For each active meter of the asset at the site, it then computes the
 * life count, records the old anchor in PLUSALFAnchHist, and overwrites the anchor with that count
 * and the as-of date.
 */
package psdi.plusa.orapiranha;

import java.util.Date;

public class LFAnchor extends RapLogic {

	public LFAnchor(Rap rap) {
		super(rap); }
		
	public void drop(long assetID, Date asOfDateTime, String siteID) throws Exception {
		drop(assetID,asOfDateTime,extrapolate(assetID,asOfDateTime),siteID); 
		}
	
	/**
	 * Any failure, such as a node that cannot be built or a failing query, gives false, so the
	 * non-extrapolating calculator is used.
	 */
	private boolean extrapolate(long assetID, Date asOfDateTime) {
		try {
			SABuildNode n = new SABuildNode(rap(),assetID,asOfDateTime);
			return (rap().queryInt("select ExtrapolateLife from PLUSACMModel where PLUSACMModelID = "+n.modelID())==1); }
		catch (Exception e) { return false; }
		}

	/**
	 * Recurses through installed children, passing on the top asset's extrapolate flag and site. A
	 * null siteID ends up as the literal 'null' in the SQL. The children are dropped first, while
	 * their life is still computed against this asset's old anchors.
	 */
	private void drop(long assetID, Date asOfDateTime, boolean extrapolate, String siteID) throws Exception {
		dropNext(assetID,asOfDateTime,extrapolate, siteID);
		// single quotes in the site id are doubled so it stays inside its SQL literal
		String siteLiteral = siteID == null ? null : siteID.replace("'","''");
		String SQL =
			"select m.*"+
			" from Asset a, AssetMeter m"+
			" where a.AssetID = "+assetID+
			"   and m.AssetNum = a.AssetNum"+
			"   and m.siteid = '"+siteLiteral+"'"+
			"   and m.Active = 1";
		RapResultSet rs = rap().select(SQL);
		while (rs.next()) {
			RapSet assetMeter = new RapSet(rap(),"AssetMeter",rs);
			dropAnchor(assetID,assetMeter,asOfDateTime,extrapolate, siteID); }
		rs.close();
		}

	private void dropAnchor(long assetID, RapSet assetMeter, Date asOfDateTime, boolean extrapolate, String siteID) throws Exception {
		// Life is computed before any row for this meter changes, so it is based on the anchor as
		// it stands.
		double anchorCount = extrapolate
				? LFCalculateLifeExt.calcLifeExt(rap(),assetID,(String)assetMeter.get("MeterName"),asOfDateTime,true,0L,siteID)
				: LFCalculateLife.calcLife(rap(),assetID,(String)assetMeter.get("MeterName"),asOfDateTime,0L,siteID);
		// The history row captures the previous anchor values, so it must be inserted before the
		// update below overwrites them.
		RapSet h = new RapSet(rap(),"PLUSALFAnchHist");
		h.set("PLUSALFAnchHistID",rap().getNextInSeq("PLUSALFAnchHist"));
		h.set("AssetMeterID",assetMeter.get("AssetMeterID"));
		h.set("AnchorDate",assetMeter.getDate("PLUSAAnchorDate"));
		h.set("AnchorCount",assetMeter.getDouble("PLUSAAnchorCount"));
		h.set("IsEstimated",assetMeter.getLong("PLUSAIsEstimated"));
		h.set("IsDefault",assetMeter.getLong("PLUSAIsDefault"));
		h.insert();
		// Only the anchor date and count change; the estimated and default flags are left as they
		// were.
		String SQL =
			"update AssetMeter"+
			"   set PLUSAAnchorDate = "+RapDate.dbToDate(rap(),asOfDateTime)+","+
			"       PLUSAAnchorCount = "+anchorCount+
			" where AssetMeterID = "+assetMeter.get("AssetMeterID");
		rap().update(SQL); }
		
	public void dropNext(long assetID, Date asOfDateTime, boolean extrapolate, String siteID) throws Exception {
		// A record counts as installed when it went on at or before the time and is off only after
		// it or not at all. For example, a record on at 10:00 and off at 12:00 is included at
		// 11:00 but not at 12:00. Records whose off time precedes their on time are excluded.
		String SQL =
			"select AssetID"+
			" from PLUSASAOnOff"+
			" where ParentAssetID = "+assetID+
			"   and AssetID is not null"+
			"   and OnTime <= "+RapDate.dbToDate(rap(),asOfDateTime)+
			"   and (OffTime is null or OffTime > "+RapDate.dbToDate(rap(),asOfDateTime)+")"+
			"   and (OnTime <= OffTime or OffTime is null)";
		RapResultSet rs = rap().select(SQL);
		while (rs.next()) drop(rs.getLong(1),asOfDateTime,extrapolate, siteID);
		rs.close(); 
	}

}
