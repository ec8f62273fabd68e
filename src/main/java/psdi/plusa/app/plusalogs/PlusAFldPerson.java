/*
 * Crew person lookup against labor by laborcode; validate runs the lookup check and, on crew rows,
 * then recomputes the qualified flag.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldPerson extends psdi.mbo.MAXTableDomain
{
    public PlusAFldPerson(MboValue mbv)
    {
        super(mbv);
        String attribute = getMboValue().getAttributeName();
        setRelationship("labor", "laborcode = :" + getMboValue().getAttributeName());
        setLookupKeyMapInOrder(new String[] { attribute }, new String[] { "laborcode" });     
    }
    
    public void validate() throws MXException, RemoteException
    {
        // Runs first, so an unknown laborcode throws before qualification is recomputed.
        super.validate();
        psdi.mbo.Mbo mbo = getMboValue().getMbo();
        if (mbo instanceof PlusACrew)
        {
            ((PlusACrew)mbo).validateQual();
        }
    }
}
