package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldSAPMActionActionType extends MAXTableDomain
{
	//constructor
	public PlusAFldSAPMActionActionType(MboValue mv)
	{
		super(mv);
		String selectItm = getMboValue().getAttributeName();
		// The lookup key is the attribute's own name, so the same class serves whichever field it
		// is bound to.
		setRelationship("SYNONYMDOMAIN", "value = :" + selectItm);
		setLookupKeyMapInOrder(new String[] { selectItm }, new String[] { "value" });
	}

	//prepare the list of the available actions for user to select
	public MboSetRemote getList() throws MXException, RemoteException
	{
		MboValue mbv = getMboValue();
		Mbo saPMAction = (Mbo)(mbv.getMbo());
		// With identical primary and secondary PMs only activate and deactivate are offered.
		if(saPMAction.getLong("secondarypmuid") == saPMAction.getLong("primarypmuid"))//if the PMs are the same
			setListCriteria("domainid = 'PLUSAPMACTIONTYPE' and maxvalue in ('ACTIVATE', 'DEACTIVATE')");
		else
			setListCriteria("domainid = 'PLUSAPMACTIONTYPE'");
		return super.getList();
	}

	//check if secondary PM can be assigned to this action or not. if not, set it to null  
	public void action() throws MXException, RemoteException
	{
		super.action();
		MboValue mbv = getMboValue();
		if(mbv.isNull())
			return;
		Mbo saPMAction = (Mbo)(mbv.getMbo());
		if(saPMAction.isNull("secondarypmuid"))//if there is not secondary pm, no need to proceed
			return;
		// The displayed value is turned into the internal one so the checks below do not depend on
		// synonyms.
		String actionType = getTranslator().toInternalString("PLUSAPMACTIONTYPE", mbv.getString(), saPMAction);
		if(actionType == null)
			return;
		MboRemote pm = saPMAction.getOwner();
		MboRemote secondaryPM = saPMAction.getMboSet("SECONDARYPM").getMbo(0);
		MboRemote secondaryAsset = null;
		if(secondaryPM != null && secondaryPM.isBasedOn("PM"))
			secondaryAsset = secondaryPM.getMboSet("ASSET").getMbo(0);
		// Missing either side leaves the secondary PM untouched.
		if(pm == null || !pm.isBasedOn("PM") || secondaryAsset == null || !secondaryAsset.isBasedOn("ASSET"))//if the primary PM or secondary asset is missing, no need to proceed
     		return;
		if(actionType.equalsIgnoreCase("CREATE WO"))
		{
			PlusASAServiceRemote saService = (PlusASAServiceRemote)MXServer.getMXServer().lookup("PLUSASA");
			// getChildren returns the asset ids as a comma separated list; the match wraps the id in
			// commas so 12 does not match inside 123.
			String children = saService.getChildren(pm.getLong("ASSET.assetid"), MXServer.getMXServer().getDate(), saPMAction.getUserInfo());
			if(("," + children + ",").indexOf("," + secondaryAsset.getLong("assetid") + ",") == -1)//if secondary asset is not a child of primary one
				saPMAction.setValueNull("secondarypm");
		}
		else if((!pm.getString("assetnum").equals(secondaryAsset.getString("assetnum"))) || (!pm.getString("siteid").equals(secondaryAsset.getString("siteid"))))//if primary and secondary assets are not the same one
			saPMAction.setValueNull("secondarypm");
	}
}
