package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.Iterator;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.plusa.mbo.RapHierarchicalMboSet;
import psdi.util.MXException;

/**
 * Set of paths; for install path relationships it starts with one generated read-mostly root row.
 */
public class PlusACMPathSet extends RapHierarchicalMboSet implements PlusACMPathSetRemote
{
	public PlusACMPathSet(MboServerInterface ms)
	throws RemoteException
	{
		super(ms);
	}

	/**
		Return the Mbo for this Mbo Set
	*/
	protected Mbo getMboInstance(MboSet ms)
	throws MXException, RemoteException
	{
		return new PlusACMPath(ms);
	}

	/**
		Initialize the install path if the set is empty and
		belongs to one of the install path relationships
	*/
	public void init()
	throws MXException, RemoteException
	{
		super.init();
		String relName = getRelationName();
		// Only an empty set gets the generated row, so real paths are never mixed with it.
		if (relName != null && getMbo(0) == null &&
			(	relName.equals("PLUSACMPOSITIONPATH") ||
				relName.equals("PLUSACMITEMPATH") ||
				relName.equals("PLUSACMPMPATH") ||
				relName.equals("PLUSACMFORMULAPATH") ||
				relName.equals("PLUSACMLABELPATH")
			))
			initInstallPath();
	}

	/**
		Set the relationship name for this MboSet
	*/
	public void setRelationName(String relationName)
	throws MXException, RemoteException
	{
		super.setRelationName(relationName);
		if (relationName != null &&
			(	relationName.equals("PLUSACMPOSITIONPATH") ||
				relationName.equals("PLUSACMITEMPATH") ||
				relationName.equals("PLUSACMPMPATH") ||
				relationName.equals("PLUSACMFORMULAPATH") ||
				relationName.equals("PLUSACMLABELPATH")
			))
			initInstallPath();
	}

	private void initInstallPath()
	throws MXException, RemoteException
	{
		// The set() calls below pass the root row's values positionally, so their order matters.
		initConstruction();
		set((Mbo) null);
		MboRemote owner = getOwner();
		// A zombie owner has no real data to hang a path on.
		if (owner != null && owner.isZombie()) return;

		// Search for the parent PlusACMBuild by traversing up the ownership
		MboRemote cmBuild = null;
		boolean readonly = false;
		// Climbs owners up to the model, remembering the closest build found on the way.
		while (owner != null && !owner.isBasedOn("PLUSACMMODEL"))
		{
			// We're searching for a PlusACMBuild owner, so remember the current possibility
			if (owner.isBasedOn("PLUSACMBUILD")) cmBuild = owner;
			owner = owner.getOwner();
		}

		// Special case - no owning model, or it is not the model of the parent PlusACMBuild: use the build's model
		if (cmBuild != null && (owner == null || owner.getUniqueIDValue() != cmBuild.getLong("modelid")))
		{
			// With no model above, the row is read only because its model comes only through the
			// build.
			if (owner == null) readonly = true;
			MboSetRemote cmModelSet = cmBuild.getMboSet("PLUSACMMODEL");
			cmModelSet.reset();
			owner = cmModelSet.getMbo(0);
		}

		// Set up values
		set(owner);
		set("R");
		set(getMessage("plusacm", "modelsPaths"));
		set(new Long(0));
		set(new Long(0));
		set(new Character('R'));
		set(new Integer(0));
		set(new Boolean(readonly));
		add();

		// Flag 8 is set after add() so the row can be created before the set is locked.
		setFlag(8L, true);
	}

	public void calculateSteps()
	throws MXException, RemoteException
	{
		// Only new paths are numbered; saved paths keep their stored steps.
		for (Iterator iter = mboVec.iterator(); iter.hasNext();)
		{
			Mbo cmPath = (Mbo)iter.next();
			if (!cmPath.toBeAdded()) continue;

			int count = 0;
			StringBuffer steps = new StringBuffer("");
			MboSetRemote cmStepSet = cmPath.getMboSet("$PLUSACMSTEP", "PLUSACMSTEP", "pathid = :plusacmpathid");
			for (MboRemote cmStep = cmStepSet.moveFirst(); cmStep != null; cmStep = cmStepSet.moveNext())
			{
				// Each step stores the chain up to itself, e.g. builds 12 then 40 give "<12>" then
				// "<12><40>".
				steps.append("<" + cmStep.getLong("buildid") + ">");
				cmStep.setValue("pathsteps", steps.toString(), 11L);
				count++;
				cmStep.setValue("step", count, 11L);
			}

			cmPath.setValue("length", count, 11L);
		}
	}
}
