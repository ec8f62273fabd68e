package psdi.plusa.util;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * CM Label Utilities.
 * 
 * Each BuildItem may have multiple labels.
 * Labels on a build item have multiple label systems. Builds may have a
 * position - in which case the correct label for both system and position may
 * be found. The default label for a system may also be used.
 * 
 * PlusACMLabelUtil is used to find the applicable labels for a Build Item.
 * 
 */

public class PlusACMLabelUtil
{
	private UserInfo userInfo;

	// the label of interest
	private String m_sLabel;

	/**
	 * Get the Applicable Label for a build item, without config/path/revision.
	 * 
	 * @param userInfo
	 * @param buildID
	 * @param buildItemID
	 * @param labelSystem
	 * @param position
	 * @exception RemoteException RMI or DB errors
	 * @exception MXException
	 */
	public PlusACMLabelUtil(UserInfo userInfo,
			long buildID, long buildItemID, String labelSystem, String position)
			throws RemoteException, MXException
	{
		this.userInfo = userInfo;

		if (labelSystem == null)
		{
			labelSystem = MXServer.getMXServer().getMessage(
					"plusautil", "ata", userInfo.getLangCode());
		}

		// IDs 0 for rev, path and config are passed straight to the applicability judge.
		m_sLabel = findLabel (0, 0, 0, buildID, buildItemID, labelSystem, position);
	}
	
	/**
	 * Get the Applicable Label for a config/path/revision and its labels.
	 * 
	 */
	public PlusACMLabelUtil(UserInfo userInfo, int rev, long pathID, long configID,
			long buildID, long buildItemID, String labelSystem, String position)
			throws RemoteException, MXException
	{
		this.userInfo = userInfo;

		// A null label system falls back to the localized "ata" message, so the labelNullLS branch
		// in findLabel runs only if that message is itself null.
		if (labelSystem == null)
		{
			labelSystem = MXServer.getMXServer().getMessage(
					"plusautil", "ata", userInfo.getLangCode());
		}

		m_sLabel = findLabel (rev, pathID, configID, buildID, buildItemID, labelSystem, position);
	}

	/**
	 * Return the label value.
	 * 
	 */
	public String getLabel()
	{
		return m_sLabel;
	}

	/**
	 * Worker method for constructors.
	 * 
	 */
	private String findLabel (int rev, long pathID, long configID, long buildID,
			long buildItemID, String labelSystem, String position) throws RemoteException, MXException
	{
		if (buildItemID == 0)
		{
			return MXServer.getMXServer().getMessage(
					"plusautil", "labelNullBI", userInfo.getLangCode());
		}

		if (labelSystem == null)
		{
			return MXServer.getMXServer().getMessage(
					"plusautil", "labelNullLS", userInfo.getLangCode());
		}

		LabelsMap map = new LabelsMap (rev, pathID, configID, buildID,
				buildItemID, labelSystem, position);

		// A single label is returned without the system, position or applicability checks.
		if (map.size() == 1)
		{
			return map.firstLabel();
		}

		String label = null;
		if (position != null)
		{
			label = map.labelByPosition();
		}

		// Order: a label matching system and position, then one matching system only, then the
		// first label alphabetically. The last step ignores applicability, and an item with no
		// labels yields "".
		if (label == null)
		{
			label = map.labelBySystem();
		}

		if (label == null)
		{
			label = map.firstLabel();
		}
		return label;
	}

	/**
	 * Provide a map of all labels for a build item.
	 * 
	 */
	private class LabelsMap
	{
		private int m_rev;
		private long m_pathID;
		private long m_configID;
		private long m_buildID;
		private String m_labelSystem;
		private String m_position;

		// loaded by ctor, each entry is
		// "cmlabelid~labelsystem~label~defaultforpos"
		private ArrayList m_map = new ArrayList();

		// our Applicability judge
		//
		private PlusACMApplicabilityJudge m_CMApplicabilityJudge;

		public LabelsMap(int rev, long pathID, long configID, long buildID,
				long buildItemID, String labelSystem, String position) throws RemoteException, MXException
		{
			m_rev = rev;
			m_pathID = pathID;
			m_configID = configID;
			m_buildID = buildID;
			m_labelSystem = labelSystem;
			m_position = position;

			// Get the labels of the build item from the db
			//
			SqlFormat sqf = new SqlFormat("builditemid = :1");

			sqf.setLong(1, buildItemID);
			MboSetRemote cmLabelSet = MXServer.getMXServer().getMboSet("PLUSACMLABEL",userInfo);
			try
			{
				cmLabelSet.setWhere(sqf.format());
				cmLabelSet.setOrderBy("label");
				cmLabelSet.reset();

				// now save each label in the map

				for (MboRemote cmLabel = cmLabelSet.moveFirst(); cmLabel != null; cmLabel = cmLabelSet
						.moveNext())
				{
					// Fields are joined with "~", so a "~" inside a value would shift the split
					// indices used below.
					String s = cmLabel.getUniqueIDValue() + "~" + 
							cmLabel.getString("labelsystem") + "~" +
							cmLabel.getString("label") + "~" +
							cmLabel.getString("defaultforpos");
					m_map.add(s);
				}
			}
			finally
			{
				cmLabelSet.close();
			}
			return;
		}

		/**
		 * To find labels within a map, we just walk through the ArrayList
		 * selecting qualifying labels.
		 * 
		 */

		public int size()
		{
			return m_map.size();
		}

		public String firstLabel()
		{
			if (size() == 0)
			{
				return "";
			}
			// The -1 limit keeps trailing empty fields, so index 3 exists even when defaultforpos
			// is blank.
			return ((String) m_map.get(0)).split("~", -1)[2];
		}

		public String labelByPosition() throws RemoteException, MXException
		{
			return findValidLabel(true);
		}

		public String labelBySystem() throws RemoteException, MXException
		{
			return findValidLabel(false);
		}

		// Walk a label list, using candidate labels to check whether an
		// individual label is appropriate. A candidate label is in the correct
		// labelsystem and default position.
		private String findValidLabel(boolean byPosition) throws RemoteException, MXException
		{
			Iterator i = m_map.iterator();
			while (i.hasNext())
			{
				String[] s = ((String)i.next()).split("~", -1);
				// s values are: 0=cmlabelid 1=labelsystem 2=label 3=defaultforpos
				//
				if (isCandidateLabel(byPosition, s[1], s[3]) && checkLabel(s[0]))
				{
					return s[2];
				}
			}
			return null;
		}

		/**
		 * check the label system (and default position).
		 * 
		 * @param byPosition whether the position must match as well
		 * @param sLabelSystem the label system of the label
		 * @param sPosition the default position of the label
		 * @return boolean true if the label is a candidate, otherwise false.
		 */
		private boolean isCandidateLabel(boolean byPosition, String sLabelSystem,
				String sPosition)
		{
			if (sLabelSystem == null || !sLabelSystem.equals(m_labelSystem))
			{
				return false;
			}

			// && binds tighter than ||: position matching is required only when byPosition is
			// true.
			return !byPosition || sPosition != null && sPosition.equals(m_position);
		}

		/**
		 * Check the label with the applicability judge.
		 * 
		 */
		private boolean checkLabel(String sLabelID) throws RemoteException, MXException
		{
			return judgeCheckLabel(sLabelID);
		}

		/**
		 * IPDP on the Label system?
		 */
		private boolean IPDependency(String sLabelID) throws RemoteException, MXException
		{
			return PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACMLABEL",
					(m_buildID + "$" + sLabelID), "LAIPDP");
		}

		/**
		 * EIDP on the label?
		 */
		private boolean EIDependency(String sLabelID) throws RemoteException, MXException
		{
			return PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACMLABEL",
					(m_buildID + "$" + sLabelID), "LAEIDP");
		}

		/**
		 * Judge has the label been included in an applicability directive?
		 *   
		 * @param sLabelID
		 * @return  boolean
		 * 
		 */
		private boolean judgeCheckLabel(String sLabelID) throws RemoteException, MXException
		{
			createApplicabilityJudge();
			long labelID = 0;
			labelID = Long.parseLong(sLabelID);
			// A negative result from CheckLabel means not applicable; zero or more passes.
			return (m_CMApplicabilityJudge.CheckLabel(m_rev, m_pathID, m_configID, m_buildID, labelID) >= 0);
		}

		/**
		 * Create the applicability judge.
		 * 
		 */
		private void createApplicabilityJudge()
		{
            // The judge is created once per map but its directives are reset on every check.
            if (m_CMApplicabilityJudge == null)
            {
                m_CMApplicabilityJudge = new PlusACMApplicabilityJudge(userInfo);
            }
            m_CMApplicabilityJudge.SetApplicabilityDirectives(true, true, false, false);
		}
	}
}
