/*
 * Provides the revision lookup for a build and picks its starting revision. The constructor limits
 * the list to revisions of the model's first parent build. The owner can be the model itself or a
 * PLUSASAONOFF row that points to it.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldCMBuildRevisionContext extends MAXTableDomain {
	public PlusAFldCMBuildRevisionContext(MboValue mbv) {
		super(mbv);
		setRelationship("PLUSACMREVISION","revision = :revisioncontext");
		setLookupKeyMapInOrder(new String[]{"revisioncontext"},new String[]{"revision"});
		MboRemote owner = mbv.getMbo().getOwner();
		try {
			if (owner!=null) {
				MboRemote cmModel = null;
				if (owner.isBasedOn("PLUSACMMODEL")) {
					cmModel = owner;
				}
				else if (owner.isBasedOn("PLUSASAONOFF")) {
					// A PLUSASAONOFF owner reaches its model through its modelid.
					cmModel = owner.getMboSet("$PLUSACMMODEL","PLUSACMMODEL","plusacmmodelid = :modelid").getMbo(0);
				}
				if (cmModel!=null) {
					MboRemote parentBuild = cmModel.getMboSet("PLUSACMPARENTBUILD").getMbo(0);
					if (parentBuild!=null) {
						SqlFormat sqf = new SqlFormat("buildid = :1");
						sqf.setLong(1,parentBuild.getUniqueIDValue());
						// The list is limited to revisions of the first parent build. When there
						// is no model or no parent build, the list criteria are left unset.
						setListCriteria(sqf.format());
					}
				}
			}
		}
		catch (RemoteException e) {
			// Errors while looking up the model are printed and swallowed, so the domain is still
			// constructed with the criteria it had before the failure.
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initValue() throws MXException, RemoteException {
		super.initValue();
		MboValue mbv = getMboValue();
		MboRemote owner = mbv.getMbo().getOwner();
		// A PLUSASAONOFF owner copies the revision number of its linked revision, or 0 when none
		// is found.
		if (owner!=null && owner.isBasedOn("PLUSASAONOFF")) {
			MboRemote cmRevision = owner.getMboSet("$PLUSACMREVISION","PLUSACMREVISION","plusacmrevisionid = :revisionid").getMbo(0);
			if (cmRevision!=null) {
				mbv.setValue(cmRevision.getInt("revision"),11L);
			}
			else {
				mbv.setValue(0, 11L);
			}
		}
		else {
			MboSetRemote cmRevisionSet = getList();
			// The ascending order from getList is overridden so the scan starts from the highest
			// revision.
			cmRevisionSet.setOrderBy("revision desc");
			cmRevisionSet.reset();
			MboRemote cmRevision;
			MboRemote targetRevision = cmRevisionSet.getMbo(0);
			String bestStatus = targetRevision != null
					? getTranslator().toInternalString("PLUSACMREVSTATUS",targetRevision.getString("status"),targetRevision)
					: "";
			String status;
			for (cmRevision=cmRevisionSet.moveFirst() ; !bestStatus.equals("ACTIVE") && cmRevision!=null ; cmRevision=cmRevisionSet.moveNext()) {
				status = getTranslator().toInternalString("PLUSACMREVSTATUS",cmRevision.getString("status"),cmRevision);
				// The loop stops once an ACTIVE revision is chosen. PENDING replaces any status
				// except PENDING, and DRAFT replaces only INACTIVE. Example: revisions 3 DRAFT, 2
				// PENDING and 1 ACTIVE give 1.
				if (
						status.equals("ACTIVE") ||
						(status.equals("PENDING") && !bestStatus.equals("PENDING")) ||
						(status.equals("DRAFT") && bestStatus.equals("INACTIVE"))
				) {
					bestStatus = status;
					targetRevision = cmRevision;
				}
			}
			if (targetRevision!=null) {
				getMboValue().setValue(targetRevision.getInt("revision"),11L);
			}
			else {
				// With no revisions at all, the value defaults to 0.
				getMboValue().setValue(0,11L);
			}
		}
	}

	@Override
	public MboSetRemote getList() throws MXException, RemoteException {
		MboSetRemote list = super.getList();
		// The lookup list is shown in ascending revision order.
		list.setOrderBy("revision");
		list.reset();
		return list;
	}

}
