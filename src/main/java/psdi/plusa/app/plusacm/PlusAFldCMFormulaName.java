/*
 * Rejects a formula name that another formula in the same set already uses, comparing names
 * case-insensitively and skipping the record itself by unique ID; a null name is not checked.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMFormulaName extends MboValueAdapter
{
    public PlusAFldCMFormulaName(MboValue mbv)
    {
        super(mbv);
    }

    public void validate() throws MXException, RemoteException
    {
        super.validate();

        MboValue mbv = getMboValue();
        
        if (!mbv.isNull())
        {        
            Mbo thisCMFormula = mbv.getMbo();
            MboSetEnumeration setEnum = new MboSetEnumeration(thisCMFormula.getThisMboSet());
    
            while (setEnum.hasMoreElements())
            {
                MboRemote cmFormula = setEnum.nextMbo();
    
                // The error carries the column title and value, such as title=F1 when another
                // formula in the set is named 'f1'.
                if ((cmFormula.getString("name").equalsIgnoreCase(thisCMFormula.getString("name"))) && (cmFormula.getUniqueIDValue() != thisCMFormula.getUniqueIDValue()))
                {
                    throw new MXApplicationException("system", "duplicatekey", new Object[]{mbv.getColumnTitle() + "=" + mbv.getString()});
                }
            }
        }        
    }
}
