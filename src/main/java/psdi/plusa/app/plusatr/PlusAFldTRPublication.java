/*
 * Field class whose lookup setup depends on the owner of its record. Under a PlusAPMRemote owner
 * it lists PLUSATR rows and copies plusatrid and publication. Under a PlusAWORemote owner it
 * copies only plusatrid. Under any other owner, or none, no relationship is set. validate()
 * accepts any value.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.pm.PlusAPMRemote;
import psdi.plusa.app.workorder.PlusAWORemote;
import psdi.util.MXException;

public class PlusAFldTRPublication extends MAXTableDomain 
{	
	public PlusAFldTRPublication(MboValue mbv) 
    {
        super(mbv);
        // The owner is read in the constructor, so the lookup mapping is fixed when the field
        // object is built.
        MboRemote owner = mbv.getMbo().getOwner();
        if (owner != null && owner instanceof PlusAPMRemote) {
            setRelationship("PLUSATR", "plusatrid = :plusatrid");
            setListCriteria("1=1");
            final String[] target = new String[]{"plusatrid", "publication"};
            final String[] source = new String[]{"plusatrid", "publication"};
            setLookupKeyMapInOrder(target, source);
        } else if (owner != null && owner instanceof PlusAWORemote) {
            setRelationship("PLUSATR", "plusatrid = :plusatrid");
            setListCriteria("1=1");
            final String[] target = new String[]{"plusatrid"};
            final String[] source = new String[]{"plusatrid"};
            setLookupKeyMapInOrder(target, source);
        }
    }

	public void validate() throws MXException, RemoteException {
		return;
	}
	
}
