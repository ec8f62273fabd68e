package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldSAPMActionSecondaryPM extends MAXTableDomain
{
	//constructor
	public PlusAFldSAPMActionSecondaryPM(MboValue mbv)
	{
		super(mbv);
		// Picking a PM copies its pmuid and pmnum into secondarypmuid and secondarypm.
		setRelationship("PM", "pmuid = :secondarypmuid");
		String target[] = { "secondarypmuid", "secondarypm" };
		String source[] = { "pmuid", "pmnum" };
		setLookupKeyMapInOrder(target, source);
	}

    //initialises the PM number if the related PM has already been selected
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		Mbo saPMAction = (Mbo)(getMboValue().getMbo());
		if(!saPMAction.isNull("secondarypmuid"))
		{
			MboRemote pm = saPMAction.getMboSet("SECONDARYPM").getMbo(0);
			if(pm != null)
				getMboValue().setValue(pm.getString("pmnum"), MboConstants.NOACCESSCHECK);
		}
	}

	//if PM number is null, set the ID to null too
	public void action() throws MXException, RemoteException
	{
		super.action();
		if(getMboValue().isNull())
			getMboValue().getMbo().setValueNull("secondarypmuid", MboConstants.NOACCESSCHECK);
	}

	//specifies which PMs can be secondary PMs
	public MboSetRemote getList() throws MXException, RemoteException
	{
		Mbo saPMAction = (Mbo)getMboValue().getMbo();
		// Only PMs tied to an asset can be listed.
		String criteria = "assetnum is not null"; 
		String actionType = null;
		if(!saPMAction.isNull("actiontype"))
			actionType = getTranslator().toInternalString("PLUSAPMACTIONTYPE", saPMAction.getString("actiontype"), saPMAction);
		MboRemote pm = saPMAction.getOwner();
		if(actionType != null && pm != null && pm.isBasedOn("PM"))//if an action type is set and the owner is a PM
		{
			if(actionType.equalsIgnoreCase("CREATE WO"))//if action type is WO, filter the children
			{
				PlusASAServiceRemote saService = (PlusASAServiceRemote)MXServer.getMXServer().lookup("PLUSASA");
				String children = saService.getChildren(pm.getLong("ASSET.assetid"), MXServer.getMXServer().getDate(), saPMAction.getUserInfo());
				// The child id list is spliced straight into the SQL, so it must stay a valid IN
				// list.
				criteria += " and assetnum in (select assetnum from asset where siteid = :siteid and assetid in (" + children + "))";
			}
			else//filter on the parent
			{
				SqlFormat sqf = new SqlFormat(pm, "assetnum = :assetnum and siteid = :siteid");
				criteria += " and " + sqf.format();
			}
			// Activate and deactivate may target the primary PM itself; every other action
			// excludes it.
			if(!actionType.equalsIgnoreCase("ACTIVATE") && !actionType.equalsIgnoreCase("DEACTIVATE"))
				criteria += " and pmuid != :primarypmuid";
		}
		setListCriteria(criteria);//apply the criteria
		return super.getList();
	}
}
