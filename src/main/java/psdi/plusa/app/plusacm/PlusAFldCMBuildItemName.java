/*
 * Serves as a distinct-value lookup over build item names and enforces that names are unique
 * within the current set. After a name changes, it copies the new name onto every build of the
 * owning model that points to this item.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.common.PlusAMAXTableDistinctDomain;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMBuildItemName extends PlusAMAXTableDistinctDomain {

	public PlusAFldCMBuildItemName(MboValue mbv) {
		super(mbv);
		// The :name bind ties the relationship to this row's name, and the list offers only
		// non-null names.
		setRelationship("PLUSACMBUILDITEM","name = :name");
		setListCriteria("name is not null");
		setLookupKeyMapInOrder(new String[]{"name"}, new String[]{"name"});
	}

	@Override
	public void validate() throws MXException, RemoteException {
		MboValue mbv = getMboValue();
		// A null name skips the duplicate check.
		if (!mbv.isNull()) {
			Mbo thisMbo = mbv.getMbo();
			String name = mbv.getString();
			MboSetRemote thisSet = thisMbo.getThisMboSet();
			MboRemote mbo;
			int count = 0;
			for (mbo=thisSet.getMbo(count) ; mbo!=null ; mbo=thisSet.getMbo(++count)) {
		    	// The comparison is exact and case-sensitive, and the row itself is excluded by
		    	// its unique ID.
		    	if (mbo.getString("name").equals(name) && mbo.getUniqueIDValue()!=thisMbo.getUniqueIDValue()) {
		    		throw new MXApplicationException("plusacm","duplicateBuildItem",new Object[] {name});
		    	}
			}
		}
	}

	@Override
    public void action() throws MXException, RemoteException {
    	super.action();
    	MboValue mbv = getMboValue();
    	Mbo cmBuildItem = mbv.getMbo();
     	MboRemote owner = mbv.getMbo().getOwner();
     	// Builds reference the item by unique ID through builditemid, so only builds whose
     	// builditemid matches receive the new name.
     	if (owner != null && owner instanceof PlusACMModelRemote) {
     		long buildItemID = cmBuildItem.getUniqueIDValue();
     		MboSetRemote cmBuildSet = owner.getMboSet("PLUSACMBUILD");
     		MboRemote cmBuild;
     		for (cmBuild=cmBuildSet.moveFirst() ; cmBuild!=null ; cmBuild=cmBuildSet.moveNext()) {
     			if (cmBuild.getLong("builditemid")==buildItemID) {
     				cmBuild.setValue("builditem",mbv.getString(),11L);
     			}
     		}
     	}
    }

	/**
	 * Names the attribute the parent domain uses to make the list distinct.
	 */
	public String getDistinctAttribute() {
		return "name";
	}

}
