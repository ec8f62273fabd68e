package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusa.util.PlusACMRuleCompiler;
import psdi.util.MXException;

/**
 * Secondary clause of a CM apple.
 * The apple is primary when no secondary clause is given.
 */
public class PlusAFldCMAppleSecondaryClause extends MboValueAdapter 
{
	
	/**
     * Constructor
     */
    public PlusAFldCMAppleSecondaryClause(MboValue mbv) 
    {
        super(mbv);
    }
    
    /**
     * Checks the secondary clause through the rule compiler.
     */
    public void validate() throws MXException, RemoteException 
    {
        super.validate();
        
        MboValue mbv = getMboValue();
        // A null clause is allowed and is not passed to the rule compiler.
        if (mbv.isNull()) {return;}
        PlusACMRuleCompiler.SecondaryClause(getMboValue().getMbo().getUserInfo(), mbv.getString());
    }
    
    public void action() throws MXException, RemoteException
    {
    	super.action();
    	
    	MboValue mbv = getMboValue();
    	Mbo cmApple = mbv.getMbo();
    	if (mbv.isNull()) {
    		// primary is kept as the inverse of the clause being empty; flag 11 is passed so this
    		// derived write isn't blocked.
    		cmApple.setValue("primary", true, 11L);
    	} else {
    		cmApple.setValue("primary", false, 11L);
    	}
    }
}
