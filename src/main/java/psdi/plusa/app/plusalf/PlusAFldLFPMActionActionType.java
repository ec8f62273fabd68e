/*
 * Domain for a PM action's action type, backed by the PLUSAPMACTIONTYPE synonym domain. The
 * offered list narrows to ACTIVATE and DEACTIVATE when the secondary PM equals the primary PM.
 * Validation forbids two records in the same set that share a secondary PM and the same internal
 * action type.
 */
package psdi.plusa.app.plusalf;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldLFPMActionActionType extends MAXTableDomain {

	public PlusAFldLFPMActionActionType(MboValue mv)
	{
		super(mv);
		// The lookup maps the synonym value into whichever attribute this domain is bound to, so
		// the class does not depend on one fixed column name.
		String selectItm = getMboValue().getAttributeName();
		setRelationship("SYNONYMDOMAIN", "value = :" + selectItm);
		String[] target = {selectItm};
		String[] source = {"value"};
		setLookupKeyMapInOrder(target, source);
	}
	  
    public MboSetRemote getList() throws MXException, RemoteException
    {
    	MboValue mbv = getMboValue();
    	Mbo lfPMAction = mbv.getMbo();
    	// Example: primarypmid 5 with secondarypmid 5 offers only the two activation values, while
    	// 5 with 7 offers every value in the domain.
    	if (lfPMAction.getLong("secondarypmid") == lfPMAction.getLong("primarypmid"))
    	{
    		setListCriteria("domainid = 'PLUSAPMACTIONTYPE' and maxvalue in ('ACTIVATE', 'DEACTIVATE')");
    	}
    	else
    	{
    		setListCriteria("domainid = 'PLUSAPMACTIONTYPE'");
    	}
    	return super.getList();
    }
    
    @Override
    public void validate() throws MXException, RemoteException
    {
    	super.validate();
    	MboValue mbv = getMboValue();
    	if (!mbv.isNull())
    	{
    		Mbo thisMbo = mbv.getMbo();
    		// Internal values are compared, so two different synonyms that map to the same
    		// internal type still count as duplicates.
    		String internalActionType = getTranslator().toInternalString("PLUSAPMACTIONTYPE", mbv.getString(), thisMbo);
    		MboSetRemote thisSet = thisMbo.getThisMboSet();
    		for (MboRemote mbo = thisSet.moveFirst(); mbo != null; mbo = thisSet.moveNext())
    		{
    			// secondarypmid is compared as a string, so records must match exactly on that
    			// value to be checked against each other.
    			if (mbo.getString("secondarypmid").equals(thisMbo.getString("secondarypmid")))
    			{
    				String intAT = getTranslator().toInternalString("PLUSAPMACTIONTYPE", mbo.getString("actiontype"), mbo);
    				if (intAT != null && intAT.equals(internalActionType))
    				{
    					if (mbo.getUniqueIDValue() != thisMbo.getUniqueIDValue())
    					{
    						// skip the record being validated itself
    						MboValue secPMMbv = getMboValue("secondarymasterpm");
    						String[] params = {mbv.getColumnTitle() + "=" + mbv.getString()
    								            + ", " + secPMMbv.getColumnTitle() + "=" + secPMMbv.getString()};
    						throw new MXApplicationException("system", "duplicatekey", params);
    					}
    				}
    			}
    		}
    	}
    }
}
