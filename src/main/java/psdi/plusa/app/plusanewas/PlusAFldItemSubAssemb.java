/*
 * Sets a sub-assembly's item from PLUSACMXCAT rows whose builditemid matches that of the build
 * named by the record's buildid. The lookup copies CATID and ITEM, initialisation shows the item
 * of the stored catid through PLUSACACAT, and clearing the item clears catid. When the record's
 * owner is a PLUSANEWASSET, getList removes each entry that PlusACMApplicabilityJudge.CheckHO
 * rejects. The check uses the build's revision from the PLUSASA service, the owner's configid, the
 * record's buildid and the entry's catid.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.plusasa.PlusASAServiceRemote;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusAFldItemSubAssemb extends MAXTableDomain
{
	public PlusAFldItemSubAssemb(MboValue mbv)
	{
		super(mbv);
		setRelationship("PLUSACMXCAT", "catid = :catid");
		// :buildid is bound from the current record, so the offered items change whenever that
		// record's buildid changes.
		setListCriteria("builditemid = (select builditemid from plusacmbuild where plusacmbuildid = :buildid)");
		String[] childAttrs = new String[]
		{ "CATID", "ITEM" };
		String[] parentAttrs = new String[]
		{ "CATID", "ITEM" };
		setLookupKeyMapInOrder(childAttrs, parentAttrs);
	}

	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		MboRemote newSub = getMboValue().getMbo();
		if (!newSub.isNull("catid"))
		{
			MboRemote plusACACat = newSub.getMboSet("PLUSACACAT").getMbo(0);
			if (plusACACat != null)
			{
				getMboValue().setValue(plusACACat.getString("item"),
						11L);
			}
		}

	}

	public void action() throws MXException, RemoteException
	{
		super.action();
		if (getMboValue().isNull())
			getMboValue().getMbo().setValueNull("catid");
	}

	public MboSetRemote getList() throws MXException, RemoteException
	{
		MboSetRemote cmXCatSet = super.getList();
		MboRemote newSub = getMboValue().getMbo();
		MboRemote newAsset = newSub.getOwner();

		// 剔除不适用的部件清单
		if (newAsset != null && newAsset.isBasedOn("PLUSANEWASSET"))
		{
			int count = 0;
			// the index only advances for kept entries, since removal shifts the set
			for (MboRemote cmXCat = cmXCatSet.getMbo(count); cmXCat != null; cmXCat = cmXCatSet
					.getMbo(count))
			{
				PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(newSub.getUserInfo());
				// The revision stays 0 when the service returns no revision row for the build.
				int revision = 0;
				// The service lookup and revision depend only on the record, so every entry is
				// judged against the same revision and configid.
				PlusASAServiceRemote saService = (PlusASAServiceRemote) MXServer.getMXServer().lookup("PLUSASA");
				MboRemote cmRevision = saService.getRevision(newSub.getLong("buildid"),
						newSub.getUserInfo());
				if (cmRevision != null)
					revision = cmRevision.getInt("revision");
				if (judge.CheckHO(revision, newAsset.getLong("configid"), newSub
						.getLong("buildid"), cmXCat.getLong("catid")))
				{
					count++;
				} else
				{
					cmXCatSet.remove(cmXCat);
				}
			}
		}
		// Without a PLUSANEWASSET owner, the inherited list is returned unfiltered.
		return cmXCatSet;
	}
}
