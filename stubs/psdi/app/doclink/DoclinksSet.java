/*
 * Stand-in for the host framework's class DoclinksSet: the documents attached to a record (object
 * DOCLINKS). A link added under its owner, or copied to another owner, takes the owner's object
 * name and unique id as OWNERTABLE and OWNERID.
 */
package psdi.app.doclink;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

public class DoclinksSet extends MboSet
{
    public DoclinksSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms)
        {
            public void add() throws MXException, RemoteException
            {
                if (getOwner() == null)
                    return;
                setValue("ownertable", getOwner().getName(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
                setValue("ownerid", getOwner().getUniqueIDValue(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            }

            protected boolean skipCopyField(MboValueInfo mvi)
            {
                return mvi.getName().equals("OWNERTABLE") || mvi.getName().equals("OWNERID");
            }
        };
    }
}
