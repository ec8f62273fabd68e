/*
 * Builds a dialog list of the assets that the application bean's transfer record accepts through
 * assetValid, then creates associated PMs for them. getMboSetRemote prunes the set and pins its
 * where clause to the remaining asset UIDs; execute passes the bean's set to createAssociatedPMs
 * on the parent bean's record and saves the parent.
 */
package psdi.plusa.webclient.beans.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusatr.PlusATRRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Class for create the PM of the plusatransfer
 * 
 */
public class PlusATRCreateAssocPMBean extends DataBean
{
	public PlusATRCreateAssocPMBean()
	{
		super();
	}
	
	public synchronized int execute() throws MXException, RemoteException
    {
        MboSetRemote assetSet = getMboSet();
        PlusATRRemote tr = (PlusATRRemote)parent.getMbo();
        tr.createAssociatedPMs(assetSet);
        parent.save();
        return 1;
    }
    
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
       MboSetRemote assetSet = super.getMboSetRemote();
       PlusATRRemote tr = (PlusATRRemote)(app.getAppBean().getMbo());
       int i = 0;
       MboRemote asset = null;
       StringBuffer list = new StringBuffer("(");
       
       // The index moves on only when an asset is kept, so after a removal the same index is read
       // again.
       for(asset = assetSet.getMbo(i); asset!= null; asset = assetSet.getMbo(i))
       {
           if(!tr.assetValid(asset))
               assetSet.remove(asset);
           else
           {
                list.append(asset.getLong("assetuid")+",");
               i ++;
           }
       }
       // Unia Asset List
       if(assetSet.isEmpty())
           assetSet.setRelationship("1=2");
       else
       {
           // Drops the trailing comma: assets 10 and 12 build "(10,12," and end as "assetuid in
           // (10,12)", while an empty set gets "1=2" so no row matches.
           list.deleteCharAt(list.length()-1);
           list.append(")");
           assetSet.setRelationship("assetuid in "+list.toString());
       }
       assetSet.reset();
       return assetSet;

    }
}
