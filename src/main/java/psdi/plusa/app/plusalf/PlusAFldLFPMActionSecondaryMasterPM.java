/*
 * Lookup for a PM action's secondary master PM, mapping MASTERPM's masterpmid and masterpmnum into
 * secondarypmid and secondarymasterpm. On load, the number is shown through the SECONDARYMASTERPM
 * relationship, and clearing the number also clears secondarypmid. Both validation and the list
 * depend on the internal action type. Pointing a record at its own primary PM is allowed only for
 * ACTIVATE and DEACTIVATE, and one secondary PM may not carry the same action type twice in a set.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldLFPMActionSecondaryMasterPM extends MAXTableDomain {

	public PlusAFldLFPMActionSecondaryMasterPM(MboValue mv)
	{
		super(mv);
		setRelationship("MASTERPM", "masterpmid = :secondarypmid");
		String[] target = {"secondarypmid", "secondarymasterpm"};
		String[] source = {"masterpmid", "masterpmnum"};
		setLookupKeyMapInOrder(target, source);
	}
	
	@Override
	public void initValue() throws MXException, RemoteException {
		super.initValue();
		Mbo lfPMAction = getMboValue().getMbo();
		if (!lfPMAction.isNull("secondarypmid"))
		{
			MboSetRemote masterPMSet = lfPMAction.getMboSet("SECONDARYMASTERPM");
			MboRemote masterPM = masterPMSet.getMbo(0);
			// A secondarypmid with no matching master PM leaves the field unset instead of
			// failing.
			if (masterPM != null) {
				getMboValue().setValue(masterPM.getString("masterpmnum"), MboConstants.NOACCESSCHECK);
			}
		}
	}
	
	@Override
	public void validate() throws MXException, RemoteException
	{
		super.validate();
		MboValue mbv = getMboValue();
		if (!mbv.isNull())
		{
			Mbo thisMbo = mbv.getMbo();
			String internalActionType = getTranslator().toInternalString("PLUSAPMACTIONTYPE", thisMbo.getString("actiontype"), thisMbo);
			// Example: primary and secondary both 12 pass with ACTIVATE but throw invalidnumber
			// with any other internal type. When the action type has no internal value, this check
			// is skipped.
			if (thisMbo.getLong("primarypmid") == thisMbo.getLong("secondarypmid"))
			{
				// same primary PM and secondary PM only allowed for 'activate' and 'deactivate' action type
				if (internalActionType != null)
				{
					if ( !internalActionType.equalsIgnoreCase("ACTIVATE") && !internalActionType.equalsIgnoreCase("DEACTIVATE") )
					{
						throw new MXApplicationException("system", "invalidnumber");
					}
				}
			}
			MboSetRemote thisSet = thisMbo.getThisMboSet();
			for (MboRemote mbo = thisSet.moveFirst(); mbo != null; mbo = thisSet.moveNext())
			{
				// skip the record being validated itself
				if (mbo.getUniqueIDValue() != thisMbo.getUniqueIDValue())
				{
					// This mirrors the duplicate check in the action-type field, so the pair of
					// secondary PM and action type is checked whichever of the two fields is
					// changed.
					if (mbo.getString("secondarypmid").equals(thisMbo.getString("secondarypmid")))
					{
						String intAT = getTranslator().toInternalString("PLUSAPMACTIONTYPE", mbo.getString("actiontype"), mbo);
						if (intAT != null && intAT.equals(internalActionType))
						{
							// The error message lists this field and the action type with their
							// current values, so the user can see which pair is repeated.
							MboValue actionTypeMbv = getMboValue("actiontype");
							String[] params = {mbv.getColumnTitle() + "=" + mbv.getString()
									            + ", " + actionTypeMbv.getColumnTitle() + "=" + actionTypeMbv.getString()};
							throw new MXApplicationException("system", "duplicatekey", params);
						}
						
					}
				}
			}
		}
	}
	
	@Override
	public void action() throws MXException, RemoteException
	{
		super.action();
		// Nulling the ID along with the number keeps the two mapped attributes consistent.
		if (getMboValue().isNull())
		{
			Mbo thisMbo = getMboValue().getMbo();
			thisMbo.setValueNull("secondarypmid", MboConstants.NOACCESSCHECK);
		}
	}
	
	@Override
    public MboSetRemote getList() throws MXException, RemoteException
    {
    	Mbo lfPMAction = getMboValue().getMbo();
    	String actionType = null;
    	if (!lfPMAction.isNull("actiontype"))
    	{
    		actionType = getTranslator().toInternalString("PLUSAPMACTIONTYPE", lfPMAction.getString("actiontype"), lfPMAction);
    	}
    	// When no action type is set yet, or it is an activation type, every master PM is listed.
    	// Any other type leaves out the primary PM, matching the rule in validate.
    	if ( null == actionType || actionType.equalsIgnoreCase("ACTIVATE") || actionType.equalsIgnoreCase("DEACTIVATE") )
    	{
    		setListCriteria("1=1");
    	}
    	else
    	{
    		setListCriteria("masterpmid != :primarypmid");
    	}
    	return super.getList();	
    }
}
