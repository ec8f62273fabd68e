/*
 * Non-persistent set listing the owning record's asset and its sub-assemblies that already exist
 * as ASSET records. setup fills the row created by the superclass from the owner's assetnum and
 * siteid. It then appends one row for each PLUSANEWSUB entry found in ASSET. Each filled row gets
 * assetnum, siteid and the asset's description.
 */
package psdi.plusa.app.plusanewas.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusANewAsSet extends NonPersistentMboSet implements PlusANewAsSetRemote {

	public PlusANewAsSet(MboServerInterface ms) throws MXException, RemoteException {
		super(ms);
		
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusANewAs(ms);
	}
	
	public MboRemote setup() throws MXException, RemoteException {
		
		MboRemote mbo = super.setup();
		MboRemote ret = null;
		
		MboRemote owner = getOwner();
		
		if (owner != null) {
			// Values are bound with PLUSANEWASSET attribute types, and the lookup runs through the
			// owner's "$ASSET" relationship on ASSET.
			SqlFormat sqlFmt = new SqlFormat("assetnum = :1 and siteid = :2");
			sqlFmt.setObject(1, "PLUSANEWASSET", "assetnum", owner.getString("assetnum"));
			sqlFmt.setObject(2, "PLUSANEWASSET", "siteid", owner.getString("siteid"));
			MboSetRemote newAssets = owner.getMboSet("$ASSET", "ASSET", sqlFmt.format());
			
			// If the owner's asset is not yet in ASSET, the first row stays blank, while matching
			// sub-assembly rows are still appended below it.
			if (!newAssets.isEmpty()) {
				MboRemote existAsset = mbo;
				existAsset.setValue("assetnum", owner.getString("assetnum"));
				existAsset.setValue("siteid", owner.getString("siteid"));
				existAsset.setValue("description", newAssets.getMbo(0).getString("description"));
				
			}
			
			MboSetRemote subAssemblies = owner.getMboSet("PLUSANEWSUB");
			
			if (!subAssemblies.isEmpty()) {
				
				for (int i = 0; i < subAssemblies.count(); i++) {
					
					MboRemote subAssembly = subAssemblies.getMbo(i);
					
					SqlFormat sqlFmtSub = new SqlFormat("assetnum = :1 and siteid = :2");
					sqlFmtSub.setObject(1, "PLUSANEWASSET", "assetnum", subAssembly.getString("assetnum"));
					sqlFmtSub.setObject(2, "PLUSANEWASSET", "siteid", subAssembly.getString("siteid"));
					newAssets = subAssembly.getMboSet("$ASSET", "ASSET", sqlFmtSub.format());
					
					if (!newAssets.isEmpty()) {
						
						// Each matching sub-assembly goes into a new row after the first, and
						// entries not found in ASSET add no row.
						MboRemote existAsset = this.addAtEnd();
						existAsset.setValue("assetnum", subAssembly.getString("assetnum"));
						existAsset.setValue("siteid", subAssembly.getString("siteid"));
						existAsset.setValue("description", newAssets.getMbo(0).getString("description"));
					}
				}
			}
		}
			
		return ret;
	}
	
}
