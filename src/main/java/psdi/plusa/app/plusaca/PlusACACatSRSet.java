/*
 * Set that builds PlusACACatSR records, turns read-only for certain owners whose rulepositive flag
 * is false, and rewrites database errors raised during save. For a system sqlWithIdentifier error,
 * the message is rebuilt as system/duplicatekey from the set's current record, naming the catalog,
 * serial UOC and expression.
 */
package psdi.plusa.app.plusaca;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfoStatic;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusACACatSRSet extends MboSet implements PlusACACatSRSetRemote
{
	public PlusACACatSRSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MboSet#getMboInstance(psdi.mbo.MboSet)
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Every record this set loads or adds is a PlusACACatSR, so its add, copy and delete rules
		// apply.
		return new PlusACACatSR(ms);
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MboSet#init()
	 */
	public void init() throws MXException, RemoteException
	{
		super.init();

		MboRemote owner = this.getOwner();
		if (owner != null)
		{
			// START CAT Related Code
			if (owner.isBasedOn("PLUSAVHIGHERPART") && !owner.getBoolean("rulepositive"))
			{
				this.setFlag(READONLY, true);
			}
			else if (owner.isBasedOn("PLUSACMXCAT") && !owner.getBoolean("rulepositive")) 
			{
				MboRemote builditem = owner.getOwner();
			
				if (builditem != null) 
				{ 
					String relname = builditem.getThisMboSet().getRelationName();
			
					if (relname != null && relname.equals("PLUSACMBUILDXITEM")) 
					{
						this.setFlag(READONLY,true);
					}
				}
			}
			// END CAT Related Code
		}
	}
	
	/**
	 * Overriden to alter the messages thrown when a business rule is violated
	 */
	public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
	{
		try {
			super.saveTransaction(txn);
		}
		catch (MXSystemException mxe) {
			// Any other system error is passed on unchanged.
			if (!(mxe.getErrorGroup().equalsIgnoreCase("system")) || !(mxe.getErrorKey().equalsIgnoreCase("sqlWithIdentifier")))
				throw mxe;

			// The values in the message come from the set's current record.
			MboRemote currentMbo = this.getMbo();
			MboValueInfoStatic catIDValue = currentMbo.getMboValueInfoStatic("catid");
			String catid = Long.toString(currentMbo.getLong("catid"));
			MboRemote owner = currentMbo.getOwner();
			// Under a catalog, the catalog's item text and its title replace the numeric catid,
			// giving "<item title>=A100 [B], <serialuoc title>=..., <srexpression title>=...".
			if (owner != null && owner instanceof PlusACACatRemote)
			{
				catid = owner.getString("item");
				catIDValue = owner.getMboValueInfoStatic("item");
			}

			MboValueInfoStatic serialUOCValue = currentMbo.getMboValueInfoStatic("serialuoc");
			MboValueInfoStatic srExpressionValue = currentMbo.getMboValueInfoStatic("srexpression");
			String params[] = {catIDValue.getTitle() + "=" + catid +
					", " + serialUOCValue.getTitle() + "=" + currentMbo.getString("serialuoc") +
					", " + srExpressionValue.getTitle() + "=" + currentMbo.getString("srexpression")};

			throw new MXApplicationException("system", "duplicatekey", params);
		}
	}
}
