/*
 * Business object for one configuration node in a hierarchical tree, with a catalogue record
 * linked through catid and a checkbox that records applicability. add creates the catalogue and
 * sets defaults, and save swaps that catalogue for an existing one with the same part when one is
 * found. delete cascades to the catalogue, applicability rows and flags. The tree methods query
 * configurations whose nhconfigid equals this record's id. The checkbox state is read once through
 * the judge's Check methods and written back through its Make methods, with both choosing the
 * owner chain by the top set's relation name.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.plusa.mbo.RapTreeNode;
import psdi.plusa.mbo.RapTreeSet;
import psdi.plusa.util.PlusABoolean;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusACMConfig extends RapHierarchicalMbo implements PlusACMConfigRemote {
	/**
	 * Filled lazily by getMboSet and then reused, so add, save and delete all work on the same
	 * set, and save finds the catalogue that add created at index 0.
	 */
	private MboSetRemote caCatSet;
	/**
	 * Set by initNode. It is true only when some owner up the chain is based on PLUSACMMODEL, and
	 * false makes isCheckboxEnabled return false without asking the superclass.
	 */
	private boolean checkboxEnabled;

	public PlusACMConfig(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void init() throws MXException {
		try {
			// Superclass init is skipped when there is no owner or the owner is based on
			// PLUSASAONOFF. A RemoteException is printed and swallowed, so init never fails with
			// it.
			if (getOwner() == null || getOwner().isBasedOn("PLUSASAONOFF")) {
				return;
			}
			super.init();
		} catch (java.rmi.RemoteException e) {
			e.printStackTrace();
		}
	}

	public void add() throws MXException, RemoteException {
		super.add();
		// These flags skip access checks, validation and field actions while the defaults are set.
		long flags = NOACCESSCHECK | NOVALIDATION | NOACTION;
		setValue("base", false, flags);
		setValue("abstract", false, flags);
		// Status gets the external value that the PLUSACMCONFSTATUS domain maps to its internal
		// DRAFT value.
		setValue("status", getTranslator().toExternalDefaultValue("PLUSACMCONFSTATUS", "DRAFT", this), flags);
		// Create and link a new AC catalogue for this configuration.
		MboRemote caCat = getMboSet("PLUSACACAT").add();
		// Links this record to the new catalogue by its unique id; save may later relink it to an
		// existing catalogue.
		setValue("catid", caCat.getUniqueIDValue(), flags);
		MboRemote cmModel = getOwner();
		// buildid is copied only when the owner is a model; if the model's PLUSACMPARENTBUILD set
		// is empty, buildid stays unset.
		if (cmModel != null && cmModel instanceof PlusACMModelRemote) {
			MboSetRemote cmBuildSet = cmModel.getMboSet("PLUSACMPARENTBUILD");
			MboRemote cmBuild = cmBuildSet.getMbo(0);
			if (cmBuild != null) {
				setValue("buildid",cmBuild.getUniqueIDValue(),flags);
			}
		}
	}

	protected void save() throws MXException, RemoteException {
		// If an AC catalogue exists with the same part then link this configuration
		// to the existing catalogue and delete the AC catalogue we have just created.
		if (toBeAdded()) {
			// Only new records get here, and index 0 of the cached set is the catalogue that add
			// created.
			MboRemote caCat = getMboSet("PLUSACACAT").getMbo(0);
			// Looks for a catalogue with the same part and no company or revision; if none is
			// found, the new catalogue is kept.
			SqlFormat sqf = new SqlFormat("part = :1 and companiesid is null and rev is null");
			sqf.setObject(1, "PLUSACACAT", "PART", caCat.getString("part"));
			MboRemote existingCat = getMboSet("$PLUSACACAT_EXISTING", "PLUSACACAT", sqf.format()).getMbo(0);
			if (existingCat != null) {
				// In a new model, repoint the parent build item's catalogue references
				// from the catalogue about to be deleted to the existing one.
				MboRemote cmModel = getOwner();
				// Repointing happens only when the owner is a new model that has a parent build
				// record.
				if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL") && cmModel.toBeAdded()
						&& cmModel.getMboSet("PLUSACMPARENTBUILD").getMbo(0) != null) {
					long buildItemID = cmModel.getMboSet("PLUSACMPARENTBUILD").getMbo(0).getLong("builditemid");
					MboSetRemote cmBuildItemSet = cmModel.getMboSet("PLUSACMBUILDITEM");
					MboSetEnumeration setEnum = new MboSetEnumeration(cmBuildItemSet);
					MboRemote cmBuildItem;
					while (setEnum.hasMoreElements()) {
						cmBuildItem = setEnum.nextMbo();
						// Picks the build item whose id equals the parent build's builditemid; the
						// loop stops after the first match.
						if (buildItemID == cmBuildItem.getUniqueIDValue()) {
							MboSetRemote cmXCatSet = cmBuildItem.getMboSet("PLUSACMXCAT");
							MboSetEnumeration cmXCatEnum = new MboSetEnumeration(cmXCatSet);
							while (cmXCatEnum.hasMoreElements()) {
								MboRemote cmXCat = cmXCatEnum.nextMbo();
								// Every cross-catalogue row on that item that still points at the
								// new catalogue is moved to the existing one, because the new one
								// is deleted next.
								if (cmXCat.getLong("catid") == caCat.getUniqueIDValue()) {
									cmXCat.setValue("catid", existingCat.getLong("plusacacatid"), NOACCESSCHECK);
								}
							}
							break;
						}
					}
				}
				// The new catalogue is deleted and catid is relinked before super.save, so this
				// record is written pointing at the existing catalogue.
				caCat.delete(NOACCESSCHECK);
				setValue("catid", existingCat.getLong("plusacacatid"), NOACCESSCHECK);
			}
		}
		super.save();
	}

	public void canDelete() throws MXException, RemoteException {
		super.canDelete();
		// Should not be able to delete base configurations
		if (isNull("nhconfigid")) {
			throw new MXApplicationException("plusacm", "cannotDeleteBaseConfig");
		}
		// Should not be able to delete configs that are referenced as parents
		long id = getUniqueIDValue();
		MboSetRemote thisSet = getThisMboSet();
		// When owned by a model, search the model's configurations instead.
		MboRemote owner = getOwner();
		if (owner != null && owner.isBasedOn("PLUSACMMODEL")) {
			thisSet = owner.getMboSet("PLUSACMCONFIG");
		}
		// Search all other configs for parents
		MboSetEnumeration setEnum = new MboSetEnumeration(thisSet);
		MboRemote cmConfig;
		while (setEnum.hasMoreElements()) {
			cmConfig = setEnum.nextMbo();
			// Any config in the searched set whose nhconfigid equals this id is a child, and the
			// first one found blocks the delete. Only children loaded in that set are seen.
			if (cmConfig.getLong("nhconfigid") == id) {
				throw new MXApplicationException("plusacm", "cannotDeleteConfigParent");
			}
		}
	}

	public void delete(long accessModifier) throws MXException, RemoteException {
		// The superclass delete runs first, and the cascades below reuse the same access modifier.
		super.delete(accessModifier);
		// Delete the linked AC catalogue

		getMboSet("PLUSACACAT").deleteAll(accessModifier);

		// Delete applicability records and flags referencing this configuration.
		MboRemote owner = getOwner();
		// Applicability rows and flags are removed only when there is no owner or the owner is a
		// model; under any other owner only the catalogue is deleted.
		if (owner == null || owner.isBasedOn("PLUSACMMODEL")) {
			// :plusacmconfigid is bound from this record, so each of the five apple types whose
			// rx1 holds this config's id is removed.
			SqlFormat sqf = new SqlFormat(this, "appletype in (:1,:2,:3,:4,:5) and rx1 = :plusacmconfigid");
			sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "XF");
			sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "X5");
			sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "HO");
			sqf.setObject(4, "PLUSACMAPPLE", "APPLETYPE", "C2");
			sqf.setObject(5, "PLUSACMAPPLE", "APPLETYPE", "C5");
			getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format()).deleteAll(accessModifier);

			sqf = new SqlFormat(this, "foreignentity = :1 and foreignkey = :2");
			sqf.setObject(1, "PLUSACMFLAG", "foreignentity", getName());
			// foreignkey is compared as text, so the id is turned into a string, e.g. 42 becomes
			// "42". foreignentity is this object's name.
			sqf.setObject(2, "PLUSACMFLAG", "foreignkey", getUniqueIDValue() + "");
			getMboSet("$PLUSACMFLAG", "PLUSACMFLAG", sqf.format()).deleteAll(accessModifier);
		}
	}

	/**
	 * Caches the PLUSACACAT relation set.
	 */
	public MboSetRemote getMboSet(String name) throws MXException, RemoteException {
		// The name match is case-sensitive, and any other relation goes to the superclass without
		// caching.
		if (name.equals("PLUSACACAT")) {
			if (caCatSet == null) {
				// Built once per object with :catid bound from this record; later changes to
				// catid, as in save, do not rebuild it here.
				caCatSet = super.getMboSet(name, "PLUSACACAT", "plusacacatid = :catid");
			}
			return caCatSet;
		}
		return super.getMboSet(name);
	}

	/**
	 * Sets the parent node from the tree set parameters and enables the
	 * checkbox only when this configuration lies below a model.
	 */
	public void initNode() throws MXException {
		if (((RapTreeSet) getThisMboSet()).params() != null) {
			m_Parent = (RapTreeNode) ((RapTreeSet) getThisMboSet()).p(1);
		}
		// Resets the once-only guard, so the next isCheckboxChecked call asks the judge again.
		checkboxInitialized = false;
		try {
			MboRemote owner = getOwner();
			// Walks the whole owner chain, so a model at any level above enables the checkbox.
			while (owner != null && !owner.isBasedOn("PLUSACMMODEL")) {
				owner = owner.getOwner();
			}
			if (owner == null) {
				checkboxEnabled = false;
			} else {
				checkboxEnabled = true;
			}
			// Abstract configs are shown non-bold; new records keep their current style.
			if (!toBeAdded()) {
				setBold(!getBoolean("abstract"));
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			// The remote failure is rethrown as application error system/remoteexception.
			throw new MXApplicationException("system", "remoteexception");
		}
	}

	/**
	 *  Reads the Node's Children
	 *
	 */
	protected void readChildren() throws MXException, RemoteException {
		SqlFormat sqf = new SqlFormat("nhconfigid = :1");
		sqf.setLong(1, getUniqueIDValue());
		// Children come from a fresh server set, not a relation. The construction calls come
		// before setWhere and reset, and the owner is set after reset, so each child walks the
		// same owner chain as this node in initNode and the checkbox logic.
		MboSetRemote ms = MXServer.getMXServer().getMboSet("PlusACMConfig", getUserInfo());
		RapTreeSet rts = (RapTreeSet) ms;
		rts.initConstruction();
		rts.set("Sub");
		rts.set(this);
		ms.setWhere(sqf.format());
		// Children are ordered by variation.
		ms.setOrderBy("Variation");
		ms.reset();
		ms.setOwner(getOwner());
		m_Children = (RapTreeSet) ms;
	}

	/**
	 *  Reads the Node's Children
	 *
	 */
	public void readChildren(String[] attributes, String[] qbevals, String sortField, boolean sortAsc)
			throws MXException, RemoteException {
		SqlFormat sqf = new SqlFormat("nhconfigid = :1");
		sqf.setLong(1, getUniqueIDValue());
		MboSetRemote ms = MXServer.getMXServer().getMboSet("PlusACMConfig", getUserInfo());
		RapTreeSet rts = (RapTreeSet) ms;
		rts.initConstruction();
		rts.set("Sub");
		rts.set(this);
		// Filter
		ms.setWhere(sqf.format());
		// Sort
		ms.setOrderBy(sortField + (sortAsc ? "" : " desc"));
		// Qbe
		for (int i = 0; i < attributes.length; i++) {
			// Null or empty values are skipped. qbevals must be at least as long as attributes, or
			// the loop throws.
			if (qbevals[i] != null && !qbevals[i].equals("")) {
				ms.setQbe(attributes[i], qbevals[i]);
			}
		}
		ms.reset();
		ms.setOwner(getOwner());
		m_Children = (RapTreeSet) ms;
	}

	/**
	 *  Returns the Count of the Node's Children
	 *
	 */
	public int numberOfChildren() throws RemoteException, MXException {
		// NOTE: this method does not take into account the qbe/filtering
		// currently in effect and therefore will return the total number of
		// children, not the number of filtered children.
		SqlFormat sqf = new SqlFormat("nhconfigid = :1");
		sqf.setLong(1, getUniqueIDValue());
		// Counts rows in the database, so unsaved children are not included.
		int total = selectCount("select count(*) from plusacmconfig where " + sqf.format());
		return total;
	}

	/**
	 *  Returns the Count of the Node's Children
	 * In this method, we want to take into account the qbe.
	 */
	public int numberOfChildren(String[] attributes, String[] qbevals)
			throws RemoteException, MXException {
		SqlFormat sqf = new SqlFormat("nhconfigid = :1");
		sqf.setLong(1, getUniqueIDValue());
		// Same set construction as readChildren
		MboSetRemote ms = MXServer.getMXServer().getMboSet("PlusACMConfig", getUserInfo());
		RapTreeSet rts = (RapTreeSet) ms;
		rts.initConstruction();
		rts.set("Sub");
		rts.set(this);
		ms.setWhere(sqf.format());
		for (int i = 0; i < attributes.length; i++) {
			if (qbevals[i] != null && !qbevals[i].equals("")) {
				ms.setQbe(attributes[i], qbevals[i]);
			}
		}
		// The set is only used to build its complete where clause, which includes the qbe filters
		// set above, so it is never reset or fetched.
		int total = selectCount("select count(*) from plusacmconfig where " + ms.getCompleteWhere());
		return total;
	}

	/**
	 *  Selects and returns a Count
	 *
	 */
	private int selectCount(String selectStatement) throws MXException, RemoteException {
		Connection con = null;
		int total = 0;
		try {
			// The connection is borrowed under the user's connection key and returned in finally
			// only if it was obtained.
			con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
			Statement s = con.createStatement();
			// count(*) yields exactly one row, so the result of next is not checked.
			ResultSet rs = s.executeQuery(new SqlFormat(getUserInfo(), selectStatement).format());
			rs.next();
			total = rs.getInt(1);
			rs.close();
			s.close();
		} catch (SQLException e) {
			// The SQL error code becomes the message parameter of system/sql.
			Object[] params = { new Integer(e.getErrorCode()).toString() };
			throw new MXSystemException("system", "sql", params, e);
		} catch (java.rmi.RemoteException re) {
			throw re;
		} finally {
			if (con != null) {
				getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
			}
		}
		return total;
	}

	public String displayLine() {
		try {
			// With no description the label is just the variation; otherwise it is, e.g., "V1 -
			// Left". On error it returns null.
			if (isNull("description"))
				return getString("variation");

			else {
				return getString("variation") + " - " + getString("description");
			}
		} catch (java.rmi.RemoteException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isCheckboxEnabled() throws RemoteException, MXException {
		// A disabled flag overrides whatever the superclass would answer.
		if (!checkboxEnabled) {
			return false;
		} else {
			return super.isCheckboxEnabled();
		}
	}

	public boolean isCheckboxVisible() {
		try {
			// New records and abstract configs hide the checkbox; any error also hides it.
			if (toBeAdded())
				return false;
			boolean r = !getBoolean("abstract");
			return r;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (MXException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Once-only guard for isCheckboxChecked, cleared by initNode.
	 */
	private boolean checkboxInitialized = false;

	public boolean isCheckboxChecked() {
		// Evaluate this checkbox only once to prevent unnecessary hits on the db
		// and timeouts. Note that this will have to be reset when records are
		// modified.
		if (!checkboxInitialized) {
			String relationName;
			try {
				// The relation name of the top object's set chooses which owner chain is walked
				// and which judge check is used.
				relationName = ((MboRemote) top()).getThisMboSet().getRelationName();
				if (relationName != null) {
					PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(getUserInfo());
					MboRemote owner = getOwner();
					// Each branch climbs to a build record. If a link is missing or of the wrong
					// type, m_bCheckboxChecked keeps its earlier value.
					if (relationName.equals("PLUSACMPOSITIONCONFIG")) {
						if (owner != null) {
							if (owner.isBasedOn("PLUSACMBUILD")) {
								m_bCheckboxChecked = judge.CheckXF(owner.getInt("revisioncontext"), getUniqueIDValue(), owner.getUniqueIDValue());
							}
						}
					} else if (relationName.equals("PLUSACMITEMCONFIG")) {
						if (owner != null) {
							if (owner.isBasedOn("PLUSACMXCAT")) {
								MboRemote cmBuild = owner.getOwner();
								if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
									m_bCheckboxChecked = judge.CheckHO(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(),
											owner.getLong("catid"));
								}
							}
						}
					} else if (relationName.equals("PLUSACMPMCONFIG")) {
						if (owner != null) {
							if (owner.isBasedOn("PLUSACAXMASTERPM")) {
								MboRemote cmXCat = owner.getOwner();
								if (cmXCat != null && cmXCat.isBasedOn("PLUSACMXCAT")) {
									MboRemote cmBuild = cmXCat.getOwner();
									if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
										m_bCheckboxChecked = judge.CheckC2(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(),
												cmXCat.getLong("catid"), owner.getLong("masterpmid"));
									}
								}
							}
						}
					} else if (relationName.equals("PLUSACMFORMULACONFIG")) {
						if (owner != null) {
							if (owner.isBasedOn("PLUSACMFORMULA")) {
								MboRemote meter = owner.getOwner();
								if (meter != null && meter.isBasedOn("METER")) {
									MboRemote cmBuild = meter.getOwner();
									if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
										m_bCheckboxChecked = judge.CheckC5(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(),
												meter.getUniqueIDValue(), owner.getUniqueIDValue());
									}
								}
							}
						}
					} else if (relationName.equals("PLUSACMLABELCONFIG")) {
						if (owner != null) {
							if (owner.isBasedOn("PLUSACMLABEL")) {
								MboRemote cmBuild = owner.getOwner();
								if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
									m_bCheckboxChecked = judge.CheckX5(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(),
											owner.getUniqueIDValue());
								}
							}
						}
					}
				}
				// Set even when no branch matched, but not after an exception, so a failed check
				// is retried on the next call.
				checkboxInitialized = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A visible checkbox pushes its Y/N state to the tree set on every call, not only the
		// first one.
		if (this.isCheckboxVisible()) {
			String[] params = new String[] { PlusABoolean.YN(m_bCheckboxChecked) };
			try {
				treeSet().addUpdate(this, "SetCheckbox", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.isCheckboxChecked();
	}

	public void checkBoxChanged() throws MXException, RemoteException {
		// When the box is hidden or disabled, no applicability change is written and the values
		// are refreshed instead.
		if (!isCheckboxVisible() || !isCheckboxEnabled()) {
			refreshValues();
		} else {
			// The Make calls get m_bCheckboxChecked as it stands after the superclass call. The
			// branches mirror isCheckboxChecked, so a new relation must be added to both.
			super.checkBoxChanged();
			String relationName;
			// Unlike in isCheckboxChecked, exceptions here reach the caller.
			relationName = ((MboRemote) top()).getThisMboSet().getRelationName();
			if (relationName != null) {
				PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(getUserInfo());
				MboRemote owner = getOwner();
				if (relationName.equals("PLUSACMPOSITIONCONFIG")) {
					if (owner != null) {
						if (owner.isBasedOn("PLUSACMBUILD")) {
							judge.MakeXF(owner.getInt("revisioncontext"), getUniqueIDValue(), owner.getUniqueIDValue(), m_bCheckboxChecked);
						}
					}
				} else if (relationName.equals("PLUSACMITEMCONFIG")) {
					if (owner != null) {
						if (owner.isBasedOn("PLUSACMXCAT")) {
							MboRemote cmBuild = owner.getOwner();
							if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
								judge.MakeHO(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(), owner.getLong("catid"),
										m_bCheckboxChecked);
							}
						}
					}
				} else if (relationName.equals("PLUSACMPMCONFIG")) {
					if (owner != null) {
						if (owner.isBasedOn("PLUSACAXMASTERPM")) {
							MboRemote cmXCat = owner.getOwner();
							if (cmXCat != null && cmXCat.isBasedOn("PLUSACMXCAT")) {
								MboRemote cmBuild = cmXCat.getOwner();
								if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
									judge.MakeC2(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(), cmXCat.getLong("catid"),
											owner.getLong("masterpmid"), m_bCheckboxChecked);
								}
							}
						}
					}
				} else if (relationName.equals("PLUSACMFORMULACONFIG")) {
					if (owner != null) {
						if (owner.isBasedOn("PLUSACMFORMULA")) {
							MboRemote meter = owner.getOwner();
							if (meter != null && meter.isBasedOn("METER")) {
								MboRemote cmBuild = meter.getOwner();
								if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
									judge.MakeC5(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(), meter.getUniqueIDValue(),
											owner.getUniqueIDValue(), m_bCheckboxChecked);
								}
							}
						}
					}
				} else if (relationName.equals("PLUSACMLABELCONFIG")) {
					if (owner != null) {
						if (owner.isBasedOn("PLUSACMLABEL")) {
							MboRemote cmBuild = owner.getOwner();
							if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
								judge.MakeX5(cmBuild.getInt("revisioncontext"), getUniqueIDValue(), cmBuild.getUniqueIDValue(), owner.getUniqueIDValue(),
										m_bCheckboxChecked);
							}
						}
					}
				}
			}
		}
	}
}
