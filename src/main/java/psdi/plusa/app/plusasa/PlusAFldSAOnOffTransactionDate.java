package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldSAOnOffTransactionDate extends MboValueAdapter
{
	//constructor
	public PlusAFldSAOnOffTransactionDate(MboValue mbv) 
	{
		super(mbv);
	}
	
	//default value for the transaction date
	public void initValue() throws MXException, RemoteException 
	{
		super.initValue();
		MboValue mbv = getMboValue();
		// Defaults to the current server date when the record is created.
		mbv.setValue(MXServer.getMXServer().getDate(), 11L);
		mbv.setFlag(MboConstants.REQUIRED, true);
	}

	//rejects a date after the current server date
	public void validate() throws MXException, RemoteException 
	{
		super.validate();
		MboValue mbv = getMboValue();
		// A null date passes here; action fills it in with the server date.
		if((!mbv.isNull() ) && (MXServer.getMXServer().getDate().before(mbv.getDate())))
		{
			throw new MXApplicationException("plusaasset", "dateFuture", new String[]{ mbv.getColumnTitle()});
		}
	}

	//defaults the date if empty and refreshes the top asset meters
	public void action() throws MXException, RemoteException 
	{
		super.action();
		MboValue mbv = getMboValue();
		if(mbv.isNull())
			mbv.setValue(MXServer.getMXServer().getDate(),11L);
		// Resetting forces the top asset meters to be reread for the new date.
		MboSetRemote topAssetMeterSet = mbv.getMbo().getMboSet("TOPASSETMETER");
		topAssetMeterSet.reset();
	}

}
