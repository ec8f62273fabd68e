/*
 * Validates the install asset number against ASSET within the record's organisation and site. The
 * lookup lists only assets whose category is linked to the build item of the record's build.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldSAOnOffInstallAsset extends MAXTableDomain
{
	
	public PlusAFldSAOnOffInstallAsset(MboValue mbv)
	{
		super(mbv);
		setRelationship("ASSET", "assetnum = :installasset and orgid = :orgid and siteid = :siteid");
		setListCriteria("plusacatid in (select catid from plusacmxcat where builditemid = (select builditemid from plusacmbuild where plusacmbuildid = :buildid))" +
						" and orgid = :orgid and siteid = :siteid");
		// The conditional clause keeps the record's own asset out of the list, so an asset cannot
		// be chosen as its own install asset.
		addConditionalListWhere("assetid", "1", "assetid != :assetid");
		setLookupKeyMapInOrder(
			new String[]{
				"installasset"
			}, 
			new String[]{
				"assetnum"
			}
		);
		
	}
	
}
