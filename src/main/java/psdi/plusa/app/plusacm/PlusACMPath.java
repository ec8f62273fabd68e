/*
 * Manages a configuration-management path record, and the same object also serves as a node in a
 * tree built over one model's paths. As a record, add stamps the owning model's id and marks the
 * path active, while delete, undelete and save carry the change on to the path's steps and to its
 * apply rules of five types. As a tree node, a parent pushes nine values through
 * ReadChildrenNewChild and initNode reads them back in the same order. readChildren then builds
 * the next level according to the node's type letter. Nodes that resolve a companion path show a
 * checkbox whose state is read from and written to PlusACMApplicabilityJudge for the record at the
 * top of the tree.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.plusa.mbo.RapTreeNode;
import psdi.plusa.mbo.RapTreeSet;
import psdi.plusa.util.PlusACMApplicabilityJudge;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Path record whose instances also act as tree nodes; the tree state below is filled only through
 * initNode.
 */
public class PlusACMPath extends RapHierarchicalMbo implements PlusACMPathRemote {

    /**
     * Model this node belongs to, handed down from the parent as the second construction value and
     * used in every child query.
     */
    private MboRemote m_CMModel;
    /**
     * Path of m_CMModel that matches this node, found by ReadCMRPath; it stays null when nothing
     * matches or stepModelID is not the model's id, and it decides whether the checkbox is
     * visible.
     */
    private MboRemote m_CMPath;

    /**
     * Key handed down from the parent; child keys are built by appending to it, and key() returns
     * it only when the unique id cannot be read.
     */
    private String        key;
    private String        displayLine;

    public PlusACMPath(MboSet ms)
            throws RemoteException {
        super(ms);
    }

    public void init() throws MXException {
        try {
            if (getOwner() == null || getOwner().isBasedOn("PLUSASAONOFF")) {
                // no owner, or an on/off owner: skip the normal initialization
                return;
            }
    
            // Reached only for an owned record whose owner is not an on/off record; a
            // RemoteException from the owner checks or from super.init is printed rather than
            // rethrown.
            super.init();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void add() throws MXException, RemoteException {
    	super.add();
    	
        // a path added directly under a CM model takes that model's id
        MboRemote owner = getOwner();
        if (owner != null && owner instanceof PlusACMModelRemote) {
            // Set with modifier 11L, as active is below; a path with no owner or another kind of
            // owner keeps whatever modelid the inherited add left.
            setValue("modelid", owner.getUniqueIDValue(), 11L);
        }
    	
    	// Every new path starts active; save reacts only when active becomes false, so adding a
    	// path never touches apply rules.
    	setValue("active", true, 11L);
    }

    /* steps and apply rules of the path are purged manually */
    public void delete(long accessModifier) throws MXException, RemoteException {
        
        // The path itself is marked first, then its steps through the $PLUSACMSTEP relation keyed
        // on this path's id, with the same access modifier.
        super.delete(accessModifier);
        
        // delete its steps
        getMboSet("$PLUSACMSTEP", "PLUSACMSTEP", "pathid = :plusacmpathid").deleteAll(accessModifier);

        /* delete its apply rules, except if we're here as the
         * consequence of the path's model delete
         */
        MboRemote cmModel = getOwner();
        // Example: an owner that is a PLUSACMMODEL marked for deletion leaves the rules alone; no
        // owner, a non-model owner, or a model that stays all lead to deleteAppleRules.
        if (cmModel == null || !cmModel.isBasedOn("PLUSACMMODEL") || !cmModel.toBeDeleted()) {

            deleteAppleRules(accessModifier);
        }
    }

    public void undelete() throws MXException, RemoteException {

        super.undelete();

        // undelete its steps
        getMboSet("$PLUSACMSTEP", "PLUSACMSTEP", "pathid = :plusacmpathid").undeleteAll();

        // undelete its apply rules
        SqlFormat sqf = new SqlFormat(this, 
        		"appletype in (:1,:2,:3,:4,:5) and rx1 = :plusacmpathid");
        sqf.setObject(1,"PLUSACMAPPLE","APPLETYPE","X1");
        sqf.setObject(2,"PLUSACMAPPLE","APPLETYPE","X4");
        sqf.setObject(3,"PLUSACMAPPLE","APPLETYPE","H1");
        sqf.setObject(4,"PLUSACMAPPLE","APPLETYPE","C1");
        sqf.setObject(5,"PLUSACMAPPLE","APPLETYPE","C4");
        // Same filter as deleteAppleRules, but restored without the model-deletion check that
        // delete applies.
        getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format()).undeleteAll();
    }
    

    protected void save() throws MXException, RemoteException {
        super.save();

        // Runs after the inherited save and only when active was changed to false on a path that
        // stays; rules are deleted without an access check, and setting active back to true does
        // not restore them.
        if (!toBeDeleted() && isModified("active") && !getBoolean("active")) {
            // delete its apply rules
            deleteAppleRules(NOACCESSCHECK);
        }
    }

    /**
     * Deletes every apply rule whose rx1 is this path's id and whose appletype is one of the five
     * codes bound below, the same rows that undelete restores.
     */
    private void deleteAppleRules(long accessModifier) throws RemoteException, MXException {
        SqlFormat sqf = new SqlFormat(this, 
        		"appletype in (:1,:2,:3,:4,:5) and rx1 = :plusacmpathid");
        sqf.setObject(1,"PLUSACMAPPLE","APPLETYPE","X1");
        sqf.setObject(2,"PLUSACMAPPLE","APPLETYPE","X4");
        sqf.setObject(3,"PLUSACMAPPLE","APPLETYPE","H1");
        sqf.setObject(4,"PLUSACMAPPLE","APPLETYPE","C1");
        sqf.setObject(5,"PLUSACMAPPLE","APPLETYPE","C4");
        getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format()).deleteAll(accessModifier);
    }

    /* data setting when this MO is used as a tree node */
    private long stepModelID = 0;
    /**
     * Build id of this node's step; a value of 0 ends the chain that PathSteps builds.
     */
    private long stepBuildID = 0;

    /**
     * Node kind read by readChildren: 'R', 'S' and 'M' build children, while any other letter,
     * such as the standalone 'X' node, gets none.
     */
    private char type;
    /**
     * Tree depth; each child gets this value plus one, and ReadCMRPath and ReadChildren_M use it
     * as the step number.
     */
    private int indenture;
    /**
     * Copied unchanged to every child; when true, isCheckboxEnabled reports false.
     */
    private boolean readonly;

    /* cache stuff */
    private boolean checkboxInitialized;

    /**
     * Restores the state the parent pushed with ReadChildrenNewChild; p(0) to p(8) must be read in
     * the same order and with the same boxed types as they were set, or the casts fail. Without
     * construction values the fields keep their defaults, so the node has type 0 and no children.
     */
    public void initNode() throws MXException, RemoteException {
        super.initNode();

        RapTreeSet rts = (RapTreeSet)this.getThisMboSet();
        
        if( rts.params() != null ) {
        	
	        // order: as in ReadChildrenNewChild
	        m_Parent    = (RapTreeNode) rts.p(0);
	        m_CMModel   = (MboRemote)   rts.p(1);
	        key         = (String)      rts.p(2);
	        displayLine = (String)      rts.p(3);
	        stepModelID = (Long)        rts.p(4);
	        stepBuildID = (Long)        rts.p(5);
	        type        = (Character)   rts.p(6);
	        indenture   = (Integer)     rts.p(7);
	        readonly    = (Boolean)     rts.p(8);
			
			// get the companion object only if the node belongs to this model
	        if (stepModelID != 0 && stepModelID == m_CMModel.getUniqueIDValue()) {
	        	
				m_CMPath = ReadCMRPath();
			}
        }
        
        // Makes isCheckboxChecked ask the judge again on its next call for this node.
        checkboxInitialized = false;
    }

	/**
	 * Finds the path of m_CMModel this node stands for, in a new set owned by this record's owner,
	 * and returns the row at index 0 of the result.
	 */
	private MboRemote ReadCMRPath() throws RemoteException, MXException {

        SqlFormat sqf;
        // 'X' is the standalone node from ReadChildren_S, which maps to the model's path of length
        // 0.
        if (type == 'X') {
            sqf = new SqlFormat("modelid = :1 and length = :2");
            sqf.setLong(1,m_CMModel.getUniqueIDValue());
            sqf.setInt(2,0);
        } else {
            sqf = new SqlFormat("modelid = :1 and "  +
                                "plusacmpathid in (select pathid from plusacmstep "+
                                                   "where step = :2 and pathsteps = :3)");
            sqf.setLong(1,m_CMModel.getUniqueIDValue());
            // ReadChildren_M filtered on step equal to the parent's indenture, so this child looks
            // for step indenture - 1 whose pathsteps equals the build chain from PathSteps.
            sqf.setInt(2, indenture - 1);
            sqf.setObject(3,"PLUSACMSTEP","PATHSTEPS",PathSteps());
        }
            // the first match is taken
        MboSetRemote cmPathSet = MXServer.getMXServer()
                            .getMboSet("PLUSACMPATH", getUserInfo());
        cmPathSet.setWhere(sqf.format());
        cmPathSet.reset();
        cmPathSet.setOwner(getOwner());

		return cmPathSet.getMbo(0);
	}

    /**
     * Joins build ids from the highest ancestor with a nonzero build down to this node. Example:
     * builds 12 then 34 below an 'M' node with build 0 give "<12><34>" for the lower node. A node
     * with build 0 returns an empty string, so the walk stops there; m_Parent must be a
     * PlusACMPathRemote for the cast.
     */
    public String PathSteps() throws RemoteException {
        if (stepBuildID == 0) {
            return "";
        } else {
            String sPathSteps = "<" + stepBuildID + ">";
            if (m_Parent != null) {
                sPathSteps = ((PlusACMPathRemote)m_Parent).PathSteps() + sPathSteps;
            }
            return sPathSteps;
        }
    }
    
    /**
     * Prefers the record's unique id and falls back to the key from the parent on any exception.
     */
    public String key() {
    	try {
			return Long.toString(getUniqueIDValue());
		} catch (Exception e) {
			return key;
		}
    }

    public String displayLine() {
        return displayLine;
    }

    /**
     * Builds m_Children as a new PLUSACMPATH set; type 'X' or any unknown letter gets a set
     * filtered by 1=2, so that node shows no children.
     */
    public void readChildren() throws RemoteException, MXException {

        if (type == 'R') {
            ReadChildren_R();
        } else if (type == 'S') {
            ReadChildren_S();
        } else if (type == 'M') {
            ReadChildren_M();
        } else {
        	// empty child set
            MboSetRemote cmPathSet = MXServer.getMXServer()
                    .getMboSet("PLUSACMPATH", getUserInfo());
            cmPathSet.setWhere("1=2");
            cmPathSet.reset();
            cmPathSet.setOwner(getOwner());
            m_Children = (RapTreeSet) cmPathSet;
        }
    }

    /**
     * One child per model that either is m_CMModel with at least one path, or owns a build used in
     * a step of an active path of m_CMModel, sorted by model name.
     */
    private void ReadChildren_R() throws RemoteException, MXException {

        // list of cm_models used in the paths of this CM model
        SqlFormat sqf = new SqlFormat("plusacmmodelid in "  +
                "(select modelid from plusacmbuild where plusacmbuildid in "+
                    "(select buildid from plusacmstep where pathid in "+
                        "(select plusacmpathid from plusacmpath where active = :yes and modelid = :1)"+
                    ")"+
                ") "+
            "or plusacmmodelid in "+
                "(select modelid from plusacmpath where modelid = :2)");
        sqf.setLong(1,m_CMModel.getUniqueIDValue());
        sqf.setLong(2, m_CMModel.getUniqueIDValue());

        MboSetRemote cmModelSet = MXServer.getMXServer()
                .getMboSet("PLUSACMMODEL", getUserInfo());
        cmModelSet.setWhere(sqf.format());
        cmModelSet.setOrderBy("model");
        cmModelSet.reset();
        
        int node = 0;

        MboSetRemote cmPathSet = MXServer.getMXServer()
                .getMboSet("PLUSACMPATH", getUserInfo());
        cmPathSet.setWhere("1=2");
        cmPathSet.reset();
        cmPathSet.setOwner(getOwner());

        RapTreeSet rts = (RapTreeSet) cmPathSet;
        for (MboRemote cmModel = cmModelSet.moveFirst(); cmModel != null; cmModel = cmModelSet.moveNext()) {
            long modelID = cmModel.getUniqueIDValue();
            String sModel = cmModel.getString("model");

            // The counter is appended without a separator and starts at 1, e.g. key "K" gives
            // "K1", "K2".
            String sKey = key + ++node;
            String sDisplayLine = sModel;
            // The node's own model becomes an 'S' node with stepModelID 0, so it never resolves a
            // companion path; other models become 'M' nodes carrying their id, with build 0.
            if (modelID == m_CMModel.getUniqueIDValue()) {
                ReadChildrenNewChild(rts,sKey,sDisplayLine,0,0,'S');
            } else {
                ReadChildrenNewChild(rts,sKey,sDisplayLine,modelID,0,'M');
            }
            // Each add follows its own ReadChildrenNewChild call, pairing one set of nine values
            // with one new node.
            cmPathSet.add();
        }
        cmPathSet.setFlag(8L, true);
        m_Children = rts;
    }
 
    // single "standalone" child node
    private void ReadChildren_S() throws RemoteException, MXException {

        String sKey = key + ";S";
        String sDisplayLine = getMessage("plusacm","standalone");
        
        MboSetRemote cmPathSet = MXServer.getMXServer()
                .getMboSet("PLUSACMPATH", getUserInfo());
        cmPathSet.setWhere("1=2");
        cmPathSet.reset();
        cmPathSet.setOwner(getOwner());
        
        RapTreeSet rts = (RapTreeSet) cmPathSet;
        ReadChildrenNewChild(rts,sKey,sDisplayLine,m_CMModel.getUniqueIDValue(),0,'X');
        cmPathSet.add();
        cmPathSet.setFlag(8L, true);
        
        m_Children = (RapTreeSet) cmPathSet;        
    }

    // entries used for this model/indenture
    private void ReadChildren_M() throws RemoteException, MXException {
        // Selects view rows for paths of m_CMModel at the step equal to this node's indenture
        // whose build belongs to stepModelID, ordered by name then position.
        SqlFormat sqf = new SqlFormat("pathmodelid = :1 and "+
                                          "buildmodelid = :2 and "+
                                          "step = :3");
        sqf.setLong(1,m_CMModel.getUniqueIDValue());
        sqf.setLong(2,stepModelID);
        sqf.setInt(3,indenture);

        MboSetRemote vPathChildMSet = MXServer.getMXServer()
                .getMboSet("PLUSAVPATHCHILDM", getUserInfo());
        vPathChildMSet.setWhere(sqf.format());
        vPathChildMSet.setOrderBy("name, position");
        vPathChildMSet.reset();
        
        int node = 0;
        
        MboSetRemote cmPathSet = MXServer.getMXServer()
                .getMboSet("PLUSACMPATH", getUserInfo());
        cmPathSet.setWhere("1=2");
        cmPathSet.reset();
        cmPathSet.setOwner(getOwner());
        
        RapTreeSet rts = (RapTreeSet) cmPathSet;
        for (MboRemote vPathChildM = vPathChildMSet.moveFirst(); vPathChildM != null; vPathChildM = vPathChildMSet.moveNext()) {
        	
            long buildID = vPathChildM.getLong("buildid");
            String name = vPathChildM.getString("name");
            String position = vPathChildM.getString("position");
            long modelID = vPathChildM.getLong("plusacmmodelid");
            String model = vPathChildM.getString("model");

            // Example: key "K1" gives children "K1;1", "K1;2".
            String sKey = key + ";" + ++node;
            String sDisplayLine = name;
            // Example: name "A", position "2" and a row model "B" other than m_CMModel give "A 2
            // <- B"; a null position adds nothing.
            if (position != null) {
                sDisplayLine += " "+position;
            }
            if (modelID != m_CMModel.getUniqueIDValue()) {
                sDisplayLine += " <- "+model;
            }

            // Every child is an 'M' node carrying its row's model and build, so it can expand
            // further and resolves a companion path when its model is m_CMModel.
            ReadChildrenNewChild(rts,sKey,sDisplayLine,modelID,buildID,'M');
            cmPathSet.add();
        }
             
        cmPathSet.setFlag(8L, true);
        m_Children = (RapTreeSet) cmPathSet;
    }

    /**
     * Pushes the nine construction values for one child: this node as parent, the shared model,
     * the key, the label, the step model and build ids, the type letter, indenture plus one and
     * the inherited readonly flag. Their order and boxed types must match the p(0) to p(8) reads
     * in initNode.
     */
    protected void ReadChildrenNewChild(RapTreeSet rts, String key, String line, long stepModelID, long stepBuildID, char c)
            throws RemoteException, MXException {
        rts.initConstruction();
        rts.set(this);
        rts.set(m_CMModel);
        rts.set(key);
        rts.set(line);
        rts.set(new Long(stepModelID));
        rts.set(new Long(stepBuildID));
        rts.set(new Character(c));
        rts.set(new Integer(indenture + 1));
        rts.set(new Boolean(readonly));
    }
    
    /**
     * A readonly node is never enabled; otherwise the inherited rule decides.
     */
    public boolean isCheckboxEnabled() throws RemoteException, MXException {
        if (readonly) {
            return false;
        } else {
            return super.isCheckboxEnabled();
        }
    }
    
    /**
     * Visible only when initNode found a companion path.
     */
    public boolean isCheckboxVisible() {
        return m_CMPath != null;
    }
    
    /**
     * Asks the judge, once per initNode, for the stored applicability of m_CMPath under the top
     * record's relation, then returns the inherited state. The owner chain is walked upward and
     * checked type by type. An unknown relation or a link of another type leaves the flag as it
     * was but still marks it initialized. An exception leaves checkboxInitialized false, so the
     * lookup runs again on the next call.
     */
    public boolean isCheckboxChecked() {
        if (isCheckboxVisible() && !checkboxInitialized) {
            try {
                String relationName = ((MboRemote)(top())).getThisMboSet().getRelationName();
                if (relationName != null) {
                    PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(getUserInfo());
                    MboRemote owner = getOwner();
                    // Position paths: the owner is the build itself, which supplies the revision
                    // context and the build id.
                    if (relationName.equals("PLUSACMPOSITIONPATH")) {
                        if (owner != null && owner.isBasedOn("PLUSACMBUILD")) {
                            m_bCheckboxChecked = judge.CheckX1(
                                    owner.getInt("revisioncontext"),
                                    m_CMPath.getUniqueIDValue(),
                                    owner.getUniqueIDValue());
                        }
                    } else if (relationName.equals("PLUSACMITEMPATH")) {
                        // Item paths: the owner is a category row owned by the build, and its
                        // catid is passed too.
                        if (owner != null && owner.isBasedOn("PLUSACMXCAT")) {
                            MboRemote cmBuild = owner.getOwner();
                            if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                                m_bCheckboxChecked = judge.CheckH1(
                                        cmBuild.getInt("revisioncontext"),
                                        m_CMPath.getUniqueIDValue(),
                                        cmBuild.getUniqueIDValue(),
                                        owner.getLong("catid"));
                            }
                        }                        
                    } else if (relationName.equals("PLUSACMPMPATH")) {
                        // PM paths walk master PM, then category, then build, passing catid and
                        // masterpmid.
                        if (owner != null && owner.isBasedOn("PLUSACAXMASTERPM")) {
                            MboRemote cmXCat= owner.getOwner();
                            if (cmXCat != null && cmXCat.isBasedOn("PLUSACMXCAT")) {
                                MboRemote cmBuild = cmXCat.getOwner();
                                if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                                    m_bCheckboxChecked = judge.CheckC1(
                                            cmBuild.getInt("revisioncontext"),
                                            m_CMPath.getUniqueIDValue(),
                                            cmBuild.getUniqueIDValue(),
                                            cmXCat.getLong("catid"),
                                            owner.getLong("masterpmid"));
                                }
                            }
                        }
                    } else if (relationName.equals("PLUSACMFORMULAPATH")) {
                        // Formula paths walk formula, then meter, then build, passing the meter
                        // and formula ids.
                        if (owner != null && owner.isBasedOn("PLUSACMFORMULA")) {
                            MboRemote meter = owner.getOwner();
                            if (meter != null && meter.isBasedOn("METER")) {
                                MboRemote cmBuild = meter.getOwner();
                                if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                                    m_bCheckboxChecked = judge.CheckC4(
                                            cmBuild.getInt("revisioncontext"),
                                            m_CMPath.getUniqueIDValue(),
                                            cmBuild.getUniqueIDValue(),
                                            meter.getUniqueIDValue(),
                                            owner.getUniqueIDValue());
                                }
                            }
                        }
                    } else if (relationName.equals("PLUSACMLABELPATH")) {
                        // Label paths: a label owned directly by the build.
                        if (owner != null && owner.isBasedOn("PLUSACMLABEL")) {
                            MboRemote cmBuild = owner.getOwner();
                            if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                                m_bCheckboxChecked = judge.CheckX4(
                                        cmBuild.getInt("revisioncontext"),
                                        m_CMPath.getUniqueIDValue(),
                                        cmBuild.getUniqueIDValue(),
                                        owner.getUniqueIDValue());
                            }
                        }
                    }
                }
                checkboxInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Returned whether or not the judge was asked, so a hidden checkbox reports the inherited
        // value.
        return super.isCheckboxChecked();
    }
    
    /**
     * Writes the checkbox state back through the judge, using the same relation names and owner
     * chains as isCheckboxChecked. The inherited handling runs first, so each Make call receives
     * m_bCheckboxChecked as it stands afterwards; a hidden or disabled node writes nothing and
     * refreshes its values instead.
     */
    public void checkBoxChanged() throws MXException, RemoteException {
        if (isCheckboxVisible() && isCheckboxEnabled()) {
            super.checkBoxChanged();
        
            String relationName = ((MboRemote)(top())).getThisMboSet().getRelationName();
            if (relationName != null) {
                PlusACMApplicabilityJudge judge = new PlusACMApplicabilityJudge(getUserInfo());
                MboRemote owner = getOwner();
                if (relationName.equals("PLUSACMPOSITIONPATH")) {
                    if (owner != null && owner.isBasedOn("PLUSACMBUILD")) {
                        judge.MakeX1(
                                owner.getInt("revisioncontext"),
                                m_CMPath.getUniqueIDValue(),
                                owner.getUniqueIDValue(),
                                m_bCheckboxChecked);
                    }
                } else if (relationName.equals("PLUSACMITEMPATH")) {
                    if (owner != null && owner.isBasedOn("PLUSACMXCAT")) {
                        MboRemote cmBuild = owner.getOwner();
                        if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                            judge.MakeH1(
                                    cmBuild.getInt("revisioncontext"),
                                    m_CMPath.getUniqueIDValue(),
                                    cmBuild.getUniqueIDValue(),
                                    owner.getLong("catid"),
                                    m_bCheckboxChecked);
                        }
                    }                        
                } else if (relationName.equals("PLUSACMPMPATH")) {
                    if (owner != null && owner.isBasedOn("PLUSACAXMASTERPM")) {
                        MboRemote cmXCat= owner.getOwner();
                        if (cmXCat != null && cmXCat.isBasedOn("PLUSACMXCAT")) {
                            MboRemote cmBuild = cmXCat.getOwner();
                            if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                                judge.MakeC1(
                                        cmBuild.getInt("revisioncontext"),
                                        m_CMPath.getUniqueIDValue(),
                                        cmBuild.getUniqueIDValue(),
                                        cmXCat.getLong("catid"),
                                        owner.getLong("masterpmid"),
                                        m_bCheckboxChecked);
                            }
                        }
                    }
                } else if (relationName.equals("PLUSACMFORMULAPATH")) {
                    if (owner != null && owner.isBasedOn("PLUSACMFORMULA")) {
                        MboRemote meter = owner.getOwner();
                        if (meter != null && meter.isBasedOn("METER")) {
                            MboRemote cmBuild = meter.getOwner();
                            if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                                judge.MakeC4(
                                        cmBuild.getInt("revisioncontext"),
                                        m_CMPath.getUniqueIDValue(),
                                        cmBuild.getUniqueIDValue(),
                                        meter.getUniqueIDValue(),
                                        owner.getUniqueIDValue(),
                                        m_bCheckboxChecked);
                            }
                        }
                    }
                } else if (relationName.equals("PLUSACMLABELPATH")) {
                    if (owner != null && owner.isBasedOn("PLUSACMLABEL")) {
                        MboRemote cmBuild = owner.getOwner();
                        if (cmBuild != null && cmBuild.isBasedOn("PLUSACMBUILD")) {
                            judge.MakeX4(
                                    cmBuild.getInt("revisioncontext"),
                                    m_CMPath.getUniqueIDValue(),
                                    cmBuild.getUniqueIDValue(),
                                    owner.getUniqueIDValue(),
                                    m_bCheckboxChecked);
                        }
                    }
                }
            }
        } else {
            refreshValues();
       }
    }
}
