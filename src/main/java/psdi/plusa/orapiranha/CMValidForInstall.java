/*
 * Checks whether an asset may be installed under the parent asset named on an on/off record. It
 * builds the parent's node as of the given time, or now when none is given, and validates against
 * it with position checking on.
 */
package psdi.plusa.orapiranha;

import java.sql.SQLException;
import java.util.Date;

public class CMValidForInstall extends RapLogic {

	public CMValidForInstall(Rap rap) {
		super(rap); }

	public CMJudgement isValidForInstall(long onOffID, long assetID, Date asOfDateTime) throws RapException, SQLException {
		if (asOfDateTime == null) asOfDateTime = RapDate.dateNow(rap());
		long parentAssetID = rap().queryLong(
			"select PARENTASSETID"+
			" from PLUSASAONOFF"+
			" where PLUSASAONOFFID = "+onOffID);
		SABuildNode bn = new SABuildNode(rap(),parentAssetID,asOfDateTime);
		return CMValidPart.validate(rap(),bn,assetID,0L,0,asOfDateTime,true); }
	

	}
