/*
 * Lookup for a crew row's certification against the qualification table by qualificationid. Its
 * validate only reruns PlusACrew.validateQual, so changing the certification immediately
 * recomputes the qualified flag.
 */
package psdi.plusa.app.plusalogs;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldCertification extends psdi.mbo.MAXTableDomain
{
    public PlusAFldCertification(MboValue mbv)
    {
        super(mbv);
        String attribute = getMboValue().getAttributeName();
        setRelationship("qualification","qualificationid = :" + getMboValue().getAttributeName());
        setLookupKeyMapInOrder(new String[] { attribute }, new String[] { "qualificationid" });       
    }
    
    public void validate() throws MXException, RemoteException
    {
        psdi.mbo.Mbo mbo = getMboValue().getMbo();
        if (mbo instanceof PlusACrew)
        {
            ((PlusACrew)mbo).validateQual();
        }
    }
}
