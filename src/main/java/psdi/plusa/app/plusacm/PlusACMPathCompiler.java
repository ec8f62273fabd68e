/*
 * Enumerates, for each configuration model, chains of builds in other models whose build items are
 * cross-referenced to categories configured under the current model's builds. Each chain is stored
 * as a PLUSACMPATH row with ordered PLUSACMSTEP rows. Constructing the class deletes every stored
 * path and then calls rebuild, which runs rebuildModel on each model and saves. rebuildModel marks
 * the model's old paths inactive, grows new paths recursively through build, numbers their steps
 * through calculateSteps, then drops each new path that equals an old one and reactivates the old
 * one. userPath renders a stored path as readable text.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusACMPathCompiler
{
	/**
	 * Holds the collection passed to the latest rebuildModel call, and build skips any build whose
	 * unique id, as a string, it contains; because it is static and shared, rebuildModel is
	 * synchronized.
	 */
	private static Collection deletedBuilds = null;

	public PlusACMPathCompiler(UserInfo userInfo)
	throws RemoteException, MXException
	{
		start(userInfo);
	}

	private void start(UserInfo userInfo)
	throws RemoteException, MXException
	{
		// Delete previously stored paths
		MboSetRemote cmPathSet = MXServer.getMXServer().getMboSet("PLUSACMPATH",userInfo);
		// "1=1" selects every row, so the following deleteAll clears the whole table before the
		// save.
		cmPathSet.setWhere("1=1");
		cmPathSet.reset();
		cmPathSet.deleteAll();
		cmPathSet.save();

		// Rebuild paths
		rebuild(userInfo);
	}

	public static void rebuild(UserInfo userInfo)
	throws RemoteException, MXException
	{
		MboSetRemote cmModelSet = MXServer.getMXServer().getMboSet("PLUSACMMODEL",userInfo);
		cmModelSet.setWhere("1=1");
		cmModelSet.reset();
		// The single save after the loop commits the path changes made through each model's
		// related sets.
		for(MboRemote cmModel = cmModelSet.moveFirst(); cmModel != null; cmModel = cmModelSet.moveNext())
		{
			rebuildModel(cmModel);
		}
		cmModelSet.save();
	}

	public static void rebuildModel(MboRemote cmModel)
	throws RemoteException, MXException
	{
		// An empty list excludes no builds.
		rebuildModel(cmModel, new ArrayList());
	}

	public static synchronized void rebuildModel(MboRemote cmModel, Collection builds)
	throws RemoteException, MXException
	{
		// This must be set before build runs, because build reads the static field rather than
		// taking a parameter.
		deletedBuilds = builds;

		// Mark the existing paths inactive and remember them
		Vector inactiveVector = new Vector();
		MboSetRemote cmPathSet = cmModel.getMboSet("$PLUSACMPATH","PLUSACMPATH","modelid = :plusacmmodelid");
		for(MboRemote cmPath = cmPathSet.moveFirst(); cmPath != null; cmPath = cmPathSet.moveNext())
		{
			// Rows already flagged for deletion are neither deactivated nor later compared or
			// reactivated.
			if(!cmPath.toBeDeleted())
			{
				cmPath.setValue("active", false, 11L);
				inactiveVector.add(cmPath);
			}
		}

		// Build path
		build(cmPathSet, cmPathSet.addAtEnd(), 0, cmModel.getUniqueIDValue());

		// Eval path-steps
		((PlusACMPathSetRemote)cmPathSet).calculateSteps();

		// Drop new paths that match an existing path and reactivate that existing path
		for (MboRemote cmPath = cmPathSet.moveFirst(); cmPath != null; cmPath = cmPathSet.moveNext())
		{
			// Only rows created in this run are candidates; the remembered old rows are what they
			// are compared against.
			if (cmPath.toBeAdded())
			{
				int cmPathLength = cmPath.getInt("length");
				for (Iterator iter = inactiveVector.iterator(); iter.hasNext();)
				{
					MboRemote inactiveCMPath = (MboRemote) iter.next();
					int inactiveCMPathLength = inactiveCMPath.getInt("length");
					if (cmPathLength == inactiveCMPathLength)
					{
						// The root path, built with buildID 0, gets no step and so has length 0;
						// it matches the first old zero-length path, and skipping the step lookup
						// avoids the index -1.
						if (cmPathLength == 0)
						{
							cmPath.delete();
							inactiveCMPath.setValue("active", true, 11L);
							iter.remove();
							break;
						}
						// get last PlusACMStep in cmPath
						MboRemote lastCMStep = cmPath.getMboSet(
								"$PLUSACMSTEP",
								"PLUSACMSTEP",
								"pathid = :plusacmpathid").getMbo(cmPathLength - 1);
						// get last PlusACMStep in inactiveCMPath
						MboRemote lastInactiveCMStep = inactiveCMPath.getMboSet(
								"$PLUSACMSTEP",
								"PLUSACMSTEP",
								"pathid = :plusacmpathid").getMbo(cmPathLength - 1);
						// Each step's pathsteps string accumulates every build id up to that step,
						// so equal last-step strings mean equal paths; for example, builds 12 then
						// 40 give "<12><40>".
						if (lastInactiveCMStep != null &&
								lastCMStep.getString("pathsteps").equals(lastInactiveCMStep.getString("pathsteps")))
						{
							// cmPath is the same as inactiveCMPath so drop cmPath and keep inactiveCMPath
							cmPath.delete();
							inactiveCMPath.setValue("active", true, 11L);
							iter.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the step for buildID to cmPath, then for each qualifying build clones cmPath's steps
	 * into a new path and recurses with that build and its model. Every prefix is kept as its own
	 * row: a chain B then C leaves the root path with no steps, a path [B], and a path [B, C].
	 */
	private static void build(MboSetRemote cmPathSet, MboRemote cmPath, long buildID, long modelID)
	throws RemoteException, MXException
	{
		MboSetRemote cmStepSet =
			cmPath.getMboSet(
				"$PLUSACMSTEP",
				"PLUSACMSTEP",
				"pathid = :plusacmpathid");

		// The root call passes 0 so the starting path gets no step.
		if(buildID > 0)
		{
			MboRemote cmStep = cmStepSet.add();
			cmStep.setValue("buildid", buildID, 11L);
		}

		// Finds builds of models other than the path's own, with the given indicator, whose build
		// item is linked to a category configured in some build of model :2.
		SqlFormat sqf = new SqlFormat(cmPath, "modelid != :modelid and indicator = :1 and builditemid in (select builditemid from plusacmxcat where catid in (select catid from plusacmconfig where buildid in(select plusacmbuildid from plusacmbuild where modelid = :2)))");
		// Binds the default external value of internal code "I" so the comparison matches stored
		// indicator values.
		sqf.setObject(1, "PLUSACMBUILD", "INDICATOR", MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("PLUSACMINDICATOR", "I", cmPath));
		sqf.setLong(2, modelID);

		MboSetRemote cmBuildSet =
			cmPath.getMboSet(
				"$PLUSACMBUILD",
				"PLUSACMBUILD",
				sqf.format());
		for(MboRemote cmBuild = cmBuildSet.moveFirst(); cmBuild != null; cmBuild = cmBuildSet.moveNext())
		{
			// Repeats the model check in memory and skips excluded builds; deletedBuilds holds ids
			// as strings, hence the "" + conversion.
			if(cmBuild.getLong("modelid") != modelID && !deletedBuilds.contains("" + cmBuild.getUniqueIDValue()))
			{
				MboRemote cloneCMPath = cmPathSet.addAtEnd();
				// Copies the steps gathered so far into the clone, so the clone's new step lands
				// after its parent's.
				cmStepSet.copy(
					cloneCMPath.getMboSet(
						"$PLUSACMSTEP",
						"PLUSACMSTEP",
						"pathid = :plusacmpathid"));
				// The found build's model becomes the model searched at the next level.
				build(cmPathSet, cloneCMPath, cmBuild.getUniqueIDValue(), cmBuild.getLong("modelid"));
			}
		}
	}

	/**
	 * Reads steps in descending step order and joins "model:lcn:alc" per step with "->", so the
	 * last step comes first: steps 1 in M1 and 2 in M2 give "M2:…->M1:…". Steps whose build or
	 * model is not found are skipped.
	 */
	public static String userPath(long pathID, UserInfo userInfo)
	throws RemoteException, MXException
	{
		SqlFormat sqf = new SqlFormat("pathid = :1");
		sqf.setLong(1, pathID);
		MboSetRemote cmStepSet = MXServer.getMXServer().getMboSet("PLUSACMSTEP",userInfo);
		cmStepSet.setWhere(sqf.format());
		cmStepSet.setOrderBy("step desc");
		cmStepSet.reset();
		StringBuffer userPath = new StringBuffer("");
		for (MboRemote cmStep = cmStepSet.moveFirst();cmStep != null; cmStep = cmStepSet.moveNext())
		{
			MboRemote cmBuild = cmStep.getMboSet("$PLUSACMBUILD_USERPATH", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
			if (cmBuild != null)
			{
				MboRemote cmModel = cmBuild.getMboSet("$PLUSACMMODEL", "PLUSACMMODEL", "plusacmmodelid = :modelid").getMbo(0);
				if (cmModel != null)
				{
					if (userPath.length() != 0) userPath.append("->");
					userPath.append(cmModel.getString("model") + ":" + cmBuild.getString("lcn") + ":" + cmBuild.getString("alc"));
				}
			}
		}

		// A path with no readable steps, such as a root path, falls back to its own model name.
		if (userPath.length() == 0) return userPathEndItem(pathID, userInfo);

		return userPath.toString();
	}

	/**
	 * Returns the model name of the model that owns the path, or "" when none is found.
	 */
	public static String userPathEndItem(long pathID, UserInfo userInfo)
	throws RemoteException, MXException
	{
		SqlFormat sqf = new SqlFormat("plusacmmodelid in (select modelid from plusacmpath where plusacmpathid = :1)");
		sqf.setLong(1, pathID);
		MboSetRemote cmModelSet = MXServer.getMXServer().getMboSet("PLUSACMMODEL",userInfo);
		cmModelSet.setWhere(sqf.format());
		cmModelSet.reset();
		MboRemote cmModel = cmModelSet.getMbo(0);
		if (cmModel != null) return cmModel.getString("model");

		return "";
	}
}
