package psdi.plusa.app.plusacm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.FauxMboSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusa.app.plusacm.PlusACMBuildRemote;
import psdi.plusa.app.plusacm.PlusACMModelRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 *This class is used to return the selected configmanager build,
 *which can be changed with updateSelectedBuild.
 */
public class PlusACMSelectedBuildSet extends FauxMboSet implements PlusACMSelectedBuildSetRemote
{

	public PlusACMSelectedBuildSet (MboRemote ownerMbo) throws RemoteException
	{
		super(ownerMbo);

	}



	public String getName () throws RemoteException
	{
		return "PLUSACMSELECTEDBUILD";
	}

	public void fetchMbos (int toPostion) throws MXException, RemoteException
	{
		// ok, doesn't need to do anything, because it doesn't have more mbo's to fetch from the databse
		// It already has it's mbo's set in init(), they just might get changed with calls to updateSelectedBuild.
	}

	private MboSetRemote buildSet = null;

	public void init (UserInfo ui) throws MXException, RemoteException
	{
	    //Here we get an empty build set, used only for its set info, zombie and default values
	    buildSet = ownerMbo.getMboSet("$fauxCMSelectedBuildSet", "PLUSACMBUILD", "1=2");
		// The no-row "1=2" query still supplies the attribute metadata, so this set takes the
		// build object's attributes although it never reads build rows.
		setMboSetInfo(buildSet.getMboSetInfo());

		// the top parent build
		mboVec.add(0, getOwner().getMboSet("PLUSACMPARENTBUILD").getMbo(0));
		// The parent build is made current so that callers reading the current record see it
		// before any updateSelectedBuild call.
		moveTo(0);
	}



	public MboRemote getZombie () throws RemoteException
	{

		return buildSet.getZombie();
	}



	public String getDefaultValue (String attribute) throws MXException, RemoteException
	{
		return buildSet.getDefaultValue(attribute);
	}

	/**
	 * Replaces the held build with cmBuild. When the owner is a model, cmBuild must be a
	 * PlusACMBuildRemote or the cast fails, and its LCN suffix is split using the owner's
	 * lcnstructure.
	 */
	public void updateSelectedBuild (MboRemote cmBuild)
                                                       throws RemoteException,
	                                                          MXException
	{                                             //separate lcnstructure
		if ((null != ownerMbo) && (ownerMbo instanceof PlusACMModelRemote))
			((PlusACMBuildRemote) cmBuild)
					.separateLCNSuffix(ownerMbo
							.getString("lcnstructure"));
		// Clearing first keeps the set at exactly one record, so index 0 is always the selected
		// build.
		mboVec.clear();
		mboVec.add(0, cmBuild);

		moveTo(0);

	}

}
