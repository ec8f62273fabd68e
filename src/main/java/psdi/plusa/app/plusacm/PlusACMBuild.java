/*
 * Represents one build in a hierarchical configuration model. Each build has an indenture level (1
 * is the root) and an LCN string, which is split into a higher LCN and a suffix using the model's
 * lcnstructure digits. Children are found by querying rows of the same model one indenture deeper
 * whose LCN starts with this build's LCN; readChildren, numberOfChildren and the DB2 branch of
 * getMboSet all rely on that rule. changePosition renumbers suffixes and cascades to siblings and
 * descendants, recording old LCNs through setOldLCN so that rollBackLCN can restore them. When a
 * save touches an installed indicator, a post-commit listener is registered that rebuilds other
 * models sharing catalogs with this one.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.mbo.RapHierarchicalMbo;
import psdi.plusa.mbo.RapTreeNode;
import psdi.plusa.mbo.RapTreeSet;
import psdi.plusa.util.PlusACMLabelUtil;
import psdi.plusa.util.PlusARap;
import psdi.server.MXServer;
import psdi.server.event.EventListener;
import psdi.server.event.EventMessage;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusACMBuild extends RapHierarchicalMbo implements PlusACMBuildRemote { 

	public PlusACMBuild(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void add() throws MXException, RemoteException {

		super.add();

		setValue("alc","00",11L);
		// set default indicator in the attribute value domain
		setValue("indicator",getTranslator().toExternalDefaultValue("PLUSACMINDICATOR","S",this),11L);
        // A build added under a model takes that model's id, so the modelid = :modelid child
        // queries below can find it.
        MboRemote owner = getOwner();
        if (owner !=  null && owner instanceof PlusACMModelRemote) {
            setValue("modelid", owner.getLong("plusacmmodelid"), NOACCESSCHECK);
        }
	}

    /**
     * flag to indicate if a new point is installed: set in init, Tested in save
     */
    private boolean installPoint = false;
	/**
	 * Old LCN identifier, higher LCN and suffix : Set in setOldLCN(), used in rollBackLCN
	 */
	private String oldLCN, oldHigherLCN, oldLCNSuffix;
	
	/**
	 * Initialisation of field flags
	 *
	 */
	public void init() throws MXException {
		// super.init runs only when an owner exists and it is neither a label nor an on/off owner;
		// with a null owner it is skipped as well.
		try {
    MboRemote owner = getOwner();
    if (owner != null &&
      ((!owner.isBasedOn("PLUSACMLABEL")) && (!owner.isBasedOn("PLUSASAONOFF")))) {
        super.init();
    }
	if (!toBeAdded()) 
    {      
    // For a stored build whose owner is not a model, the model is fetched through the PLUSACMMODEL
    // relationship, taking its first record.
    if (owner == null || !owner.isBasedOn("PLUSACMMODEL")) 
      owner = getMboSet("PLUSACMMODEL").getMbo(0); 
    
    // The split only uses a structure that is not being edited, so higherlcn and lcnsuffix always
    // follow the saved lcnstructure.
    if ((owner != null) && (owner.isBasedOn("PLUSACMMODEL")) && (!owner.isModified("lcnstructure"))) 
      this.separateLCNSuffix(owner.getString("lcnstructure"));
		// Remembers whether the indicator was installed ("I") at load time, so save can still
		// trigger a rebuild after the indicator has been changed away from installed.
		installPoint = getTranslator().toInternalString("PLUSACMINDICATOR",getString("indicator"),this).equals("I");
	}

    if(getInt("indenture") == 1)
				
		{
			// root build item : lcn, position, indicator, build item, nonserialized and quantities are read-only
			setFieldFlag(new String[] {"lcnsuffix","builditemid","builditem","position","indicator","lcn","nonserialized","minqty", "maxqty"},READONLY,true);
		} 
		else 
		{	
			// Quantities stay editable only on an existing build that is nonserialized; new builds
			// and serialized ones get them read-only.
			if (toBeAdded() || !getBoolean("nonserialized"))
			{
				setFieldFlag(new String[] {"minqty","maxqty"},READONLY,true);
			}		
		}
		} catch (RemoteException e){ 
			// A RemoteException is printed and swallowed, so any flag setting after the failing
			// call is skipped.
			e.printStackTrace();
		}
	}

	protected void save() throws MXException, RemoteException
	{
		super.save();
		// Rebuilds when the build was installed at load or is installed now, which covers both
		// installing and uninstalling a position.
		if (installPoint || getTranslator().toInternalString("PLUSACMINDICATOR",getString("indicator"),this).equals("I")) {
            // Constructing the listener is enough to register it, because the field initializers
            // call register before the constructor body runs.
            new PostCommitRebuildModel(this);
		}
	}
    
    /**
     * When a new position is installed or an existing one is set to non installed,
     * the model structure is rebuilt and therefore any model that uses catalogs that 
     * are assigned to the build item need to be rebuilt
     *
     */
    class PostCommitRebuildModel implements EventListener
    {
        /**
         * The ids returned by register are kept so that cancel can unregister exactly these three
         * subscriptions.
         */
        private int changeIDAdd_PLUSACMBUILD = MXServer.getEventTopicTree().register(listenedForEventAdd_PLUSACMBUILD, this);
        private int changeIDUpdate_PLUSACMBUILD = MXServer.getEventTopicTree().register(listenedForEventUpdate_PLUSACMBUILD, this);
        private int changeIDDelete_PLUSACMBUILD = MXServer.getEventTopicTree().register(listenedForEventDelete_PLUSACMBUILD, this);

        /**
         * Compared by identity with each event object, so only events for this same object
         * instance trigger the rebuild.
         */
        private MboRemote cmBuild;
        
        private static final String listenedForEventAdd_PLUSACMBUILD = "maximo.plusacmbuild.add";
        private static final String listenedForEventUpdate_PLUSACMBUILD = "maximo.plusacmbuild.update";
        private static final String listenedForEventDelete_PLUSACMBUILD = "maximo.plusacmbuild.delete";
        
        public PostCommitRebuildModel(MboRemote cmBuild) throws MXException, RemoteException 
        {
            this.cmBuild = cmBuild;
        }
        
        public void cancel() throws MXException 
        {
            // All three subscriptions are removed together, so after the first matching event no
            // further add, update or delete events reach this listener.
            MXServer.getEventTopicTree().unregister(PostCommitRebuildModel.listenedForEventAdd_PLUSACMBUILD,changeIDAdd_PLUSACMBUILD);
            MXServer.getEventTopicTree().unregister(listenedForEventUpdate_PLUSACMBUILD,changeIDUpdate_PLUSACMBUILD);
            MXServer.getEventTopicTree().unregister(listenedForEventDelete_PLUSACMBUILD,changeIDDelete_PLUSACMBUILD);
        }
        
        public boolean eventValidate (EventMessage em) throws MXException 
        { 
            // Accepts every event; the filtering happens in postCommitEventAction.
            return true; 
        }

        /**
         * Nothing is done before save or during the event; the rebuild runs only after commit.
         */
        public void preSaveEventAction (EventMessage em) throws MXException {}
        
        public void eventAction (EventMessage em) throws MXException {}
        
        public void postCommitEventAction (EventMessage em) throws MXException 
        {
            try 
            {
                Object eventObject = em.getEventObject();
                // Every add, update or delete of a build fires this listener, so only the event
                // for the saved build triggers the rebuild, and only once: the listener cancels
                // itself first, so a failed rebuild does not leave it registered.
                if (eventObject == cmBuild) 
                {
                    cancel();
                    // Selects models other than this build's model that contain a build item
                    // linked through plusacmxcat to a catalog which is also linked to some build
                    // item of this build's model.
                    SqlFormat sqf = new SqlFormat("plusacmmodelid != :1 " +
                            "and exists (select 1 from plusacmbuilditem " +
                                        "where modelid = plusacmmodelid and plusacmbuilditemid in " +
                                            "(select builditemid from plusacmxcat " +
                                            "where catid in " +
                                                "(select catid from plusacmxcat " +
                                                "where builditemid in " +
                                                    "(select plusacmbuilditemid from plusacmbuilditem where modelid = :2" +
                                                ")" +
                                            ")" +
                                        ")" +
                            ")");
                    // Both parameters take the same model id: :1 excludes the model itself and :2
                    // gathers its build items.
                    sqf.setLong(1,cmBuild.getLong("modelid"));
                    sqf.setLong(2,cmBuild.getLong("modelid"));
                    // A fresh set under the build's user context, separate from the set the build
                    // was saved in.
                    MboSetRemote cmModelSet = MXServer.getMXServer().getMboSet("PLUSACMMODEL",cmBuild.getUserInfo());
                    cmModelSet.setWhere(sqf.format());
                    cmModelSet.reset();
                    for (MboRemote mbo = cmModelSet.moveFirst(); mbo != null; mbo = cmModelSet.moveNext()) 
                    {
                        // Each matching model is rebuilt, and the whole set is saved once after
                        // the loop.
                        PlusACMPathCompiler.rebuildModel(mbo);
                    }
                    cmModelSet.save();
                }
            }
            catch (RemoteException re)
            {
                // Since cancel already ran, a failure here is only printed and the rebuild is not
                // attempted again.
                re.printStackTrace();     
            }
        }   
    }
		
	/**
	 * Custom deletion rules : non deletion of root build
	 */
	public void canDelete() throws MXException, RemoteException
	{
		super.canDelete();
		
		// Indenture 1 marks the root build, which must always remain in the model.
		if(getInt("indenture")==1)
			throw new MXApplicationException("plusacm","cannotDeleteBaseBuild");
	}	
		
	/**
	 * Cascade delete for revision, configuration, apples and flags
	 */	
	public void delete(long accessModifier) throws MXException, RemoteException
	{
		super.delete(accessModifier);
		
		// The "$"-prefixed names define ad hoc relationships keyed on this build's id; the config
		// rows are deleted with NOACCESSCHECK added to the caller's modifier.
		getMboSet("$PLUSACMREVISION",
                  "PLUSACMREVISION", 
                  "buildid = :plusacmbuildid").deleteAll(accessModifier);
		
		getMboSet("$PLUSACMCONFIG",
                  "PLUSACMCONFIG", 
                  "buildid = :plusacmbuildid").deleteAll(NOACCESSCHECK | accessModifier);

        // Apples are removed when their type is H2 or H3 and rx1 is this build, or when ry1 is
        // this build whatever the type.
        SqlFormat sqf = new SqlFormat(this,"(appletype in (:1,:2) and rx1 = :plusacmbuildid) or ry1 = :plusacmbuildid");
        // setObject formats each literal according to the APPLETYPE attribute, so the same where
        // clause is rebuilt the same way for undelete.
        sqf.setObject(1,"PLUSACMAPPLE","APPLETYPE","H2");
        sqf.setObject(2,"PLUSACMAPPLE","APPLETYPE","H3");
		getMboSet("$PLUSACMAPPLE",
                  "PLUSACMAPPLE", 
                  sqf.format()).deleteAll(accessModifier);

        getMboSet("$PLUSACMFLAG",
                  "PLUSACMFLAG", 
                  "buildid = :plusacmbuildid").deleteAll(accessModifier);
	}
	
	/**
	 * Cascade undelete for revision, step, configuration, apples and flags
	 */	
	public void undelete() throws MXException, RemoteException
	{
		// Restores the build first, then undeletes each related set through the same relationship
		// names and where clauses.
		super.undelete();
		
		getMboSet("$PLUSACMREVISION",
                  "PLUSACMREVISION", 
                  "buildid = :plusacmbuildid").undeleteAll();
		
		getMboSet("$PLUSACMSTEP",
                  "PLUSACMSTEP", 
                  "buildid = :plusacmbuildid").undeleteAll();
		
		getMboSet("$PLUSACMCONFIG",
                  "PLUSACMCONFIG", 
                  "buildid = :plusacmbuildid").undeleteAll();

        SqlFormat sqf = new SqlFormat(this,"(appletype in (:1,:2) and rx1 = :plusacmbuildid) or ry1 = :plusacmbuildid");
        sqf.setObject(1,"PLUSACMAPPLE","APPLETYPE","H2");
        sqf.setObject(2,"PLUSACMAPPLE","APPLETYPE","H3");
		getMboSet("$PLUSACMAPPLE",
                  "PLUSACMAPPLE", 
                  sqf.format()).undeleteAll();

        getMboSet("$PLUSACMFLAG",
                  "PLUSACMFLAG", 
                  "buildid = :plusacmbuildid").undeleteAll();
	}

	/**
	 * Override of the getMboSet method to implement the DB2 specific hierarchical search
	 * 
	 */
	public MboSetRemote getMboSet(String name) throws MXException, RemoteException
	{
		// Only the PLUSAVHIGHERPART relationship on a DB2 database takes this path; every other
		// name, and any case that yields no ancestors, falls through to the standard lookup.
		if (name.equals("PLUSAVHIGHERPART") && 
            MXServer.getMXServer().getDatabaseProductName().toUpperCase().indexOf("DB2") != -1) 
        {
            MboRemote cmModel = getOwner();
            if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL")) 
            {
                MboSetRemote cmBuildSet = cmModel.getMboSet("PLUSACMPARENTBUILD");
                // Looks up this build's counterpart in the model's parent-build set by unique id,
                // so the tree's parent() chain can be walked.
                PlusACMBuildRemote cmBuild = (PlusACMBuildRemote)cmBuildSet.getMboForUniqueId(this.getUniqueIDValue());
                if (cmBuild != null) 
                {
                    StringBuffer sb = new StringBuffer("");
                    // Collects the id of each ancestor up to the root; for example, a build whose
                    // parent is 20 and whose root is 10 gives "20,10," before the trailing comma
                    // is removed.
                    while (cmBuild.hasParent()) 
                    {
                        cmBuild = (PlusACMBuildRemote)cmBuild.parent();
                        sb.append((cmBuild.getUniqueIDValue()) + ",");
                    }
                    // A root build has no ancestors, leaves the buffer empty and uses the default
                    // relationship.
                    if (sb.length() > 0) 
                    {
                        sb.deleteCharAt(sb.length()-1);
                        MboSetRemote retSet = getMboSet(  "$PLUSAVHIGHERPART", 
                                                    "PLUSAVHIGHERPART", 
                                                    "modelid = :modelid and plusacmbuildid in (" + sb.toString() + ")");
                        // The ad hoc set is renamed to the requested relationship so callers see
                        // it under the name they asked for.
                        retSet.setRelationName(name);
                        return retSet;
                    }
                }
            }
        }
		return super.getMboSet(name);
	}
	
	/**
	 * 
	 * Split the lcn into the higher lcn and the lcn suffix
	 */
	public void separateLCNSuffix (String lcnStructure) throws RemoteException, MXException {
		
		// The last step becomes the suffix and all earlier steps are joined into the higher LCN;
		// for example, structure "22" and lcn "0102" give higher "01" and suffix "02".
		List lcnSteps = splitLCN(lcnStructure);
		Iterator it = lcnSteps.iterator();
		
		StringBuffer higherLCN = new StringBuffer("");
		
		for (int i=0; i<lcnSteps.size()-1; i++){
			higherLCN.append(it.next());
		}
		setValue("higherlcn",higherLCN.toString(),11L);
		setValue("lcnsuffix",(String)it.next(),11L);
	}
	
	/**
	 * 
	 * Split the lcn into an array list of separate LCN steps
	 */
	public List splitLCN (String lcnStructure) throws RemoteException, MXException 	{
		List lcnSteps = new ArrayList();
		// Steps are cut from this build's own lcn; the structure passed in only supplies the step
		// lengths.
		String lcn = getString("lcn");
		int lcnLength = lcn.length();
		int step,count,i;
		// Each structure digit is the length of one step, and steps beyond the structure are 4
		// long; for example, structure "23" and lcn "010010001" give "01", "001", "0001".
		for (count=0, i=0; count < lcnLength; i++){
			if (i < lcnStructure.length())
				step = Integer.parseInt(lcnStructure.charAt(i)+"");
			else
				step = 4; // steps beyond the lcn structure have a fixed length
			// A step that would run past the end of the lcn raises invalidLCN, so an lcn has to
			// end exactly on a step boundary.
			if (count+step > lcnLength){
				throw new MXApplicationException("plusacm","invalidLCN");
			}
			lcnSteps.add(lcn.substring(count,count+step));
			count += step;
		}
		return lcnSteps;
	}
	/**
	 * 
	 *Rollback the LCN if needed
	 */
	public void rollBackLCN() throws RemoteException, MXException {
		// Acts only after setOldLCN; clearing oldLCN afterwards makes a second call do nothing.
		if(isModifiedLCN()) {
			setValue("lcn",oldLCN,11L);
			setValue("higherlcn",oldHigherLCN,11L);
			setValue("lcnsuffix",oldLCNSuffix,11L);
			oldLCN = null;
		}
	}
	
	/**
	 * 
	 * Store the old lcn
	 */
	public void setOldLCN () throws RemoteException, MXException 
	{
		// Snapshots all three LCN fields, and the non-null oldLCN then marks this build as already
		// moved.
		oldLCN = getString("lcn");
		oldHigherLCN = getString("higherlcn");
		oldLCNSuffix = getString("lcnsuffix");
	}
	
	
	/**
	 * 
	 * Test if the lcn has been modified (an old lcn is stored)
	 */	
	public boolean isModifiedLCN() throws RemoteException {
		// Only oldLCN is tested, so the marker depends on setOldLCN having stored a non-null lcn.
		return oldLCN != null;
	}
	
	/**
	 * 
	 * Forget the stored old lcn
	 */	
	public void resetOldLCN() throws RemoteException {
		// Drops the marker without restoring the values, which keeps the current LCN as it is.
		oldLCN = null;
	}

	/**
	 * Change a position of a node
	 *
	 * @param up true to move the node up, false to move it down
	 * @param push if we have to push the other nodes in the same direction
	 */
	public void changePosition(boolean up, boolean push) throws MXException, RemoteException
	{
		// Moving up lowers the suffix and moving down raises it. A sibling already holding the
		// target LCN is moved too: in the same direction when push is set, which shifts a chain,
		// or in the opposite direction otherwise, which swaps the two.
		int indenture = getInt("indenture");
		//if the build is the root build, it should not be moved !
		if(indenture==1)
			throw new MXApplicationException("plusacm","cannotMoveRootBuild");

		// The set containing this build, scanned by index for siblings and descendants.
		MboSetRemote thisSet = getThisMboSet();
		//change the lcn of this node
		setOldLCN();
		// This local shadows the field and holds the same suffix that setOldLCN has just stored.
		String oldLCNSuffix = getString("lcnsuffix");

		int intSuffix = Integer.parseInt(oldLCNSuffix);
		if(up)
		{
			// Suffix 1 is the first position, so moving it up is refused.
			if(intSuffix==1)
			{
				throw new MXApplicationException("plusacm","cannotMoveUpFirstLCN",new Object[] {getString("lcnsuffix")});
			}
			intSuffix--;
		}
		else
		{
			intSuffix++;
		}
				
		// Padding keeps the original suffix width; for example, "05" moved up becomes 4 and then
		// "04".
		String newLCNSuffix = PlusARap.LPad(String.valueOf(intSuffix),'0',oldLCNSuffix.length());
		String newLCN = getString("higherlcn") + newLCNSuffix;
		setValue("lcn", newLCN,11L);
		setValue("lcnsuffix", newLCNSuffix,11L);

		//the siblings and children of this node are changed
		int count=0;
		// Walks every record by index until getMbo returns null.
		for(MboRemote cmBuild = thisSet.getMbo(count); cmBuild != null;cmBuild = thisSet.getMbo(count))
		{
			// Builds already moved in this pass are skipped, this build included. That stops two
			// swapped siblings from calling each other again and keeps renamed descendants from
			// being taken for the sibling's children.
			if(!((PlusACMBuildRemote)cmBuild).isModifiedLCN())
			{
				int currentIndenture = cmBuild.getInt("indenture");
				String currentLCN = cmBuild.getString("lcn");
				//if the indenture is the same
				if(currentIndenture==indenture)
				{
					//we have to find the build item that is at the same position
					if (cmBuild.getUniqueIDValue()!=getUniqueIDValue()&&
						currentLCN.equals(newLCN))
					{
						// For example, moving "0103" up without push sends the sibling at "0102"
						// down to "0103"; the sibling's own scan then skips this build because it
						// is already marked.
						if(push)
							((PlusACMBuildRemote)cmBuild).changePosition(up,push);
						else
							((PlusACMBuildRemote)cmBuild).changePosition(!up,push);
					}
				}
				// A deeper build whose lcn starts with the old LCN is a descendant, and its prefix
				// is replaced; for example, "010301" becomes "010201" when "0103" moves to "0102".
				if(currentIndenture>indenture)
				{
					if(currentLCN.startsWith(oldLCN))
					{
						((PlusACMBuildRemote)cmBuild).setOldLCN();						
						cmBuild.setValue("lcn",newLCN + cmBuild.getString("lcn").substring(oldLCN.length()),11L);
						cmBuild.setValue("higherlcn",newLCN + cmBuild.getString("higherlcn").substring(oldLCN.length()),11L);
					}
				}
			}
			count++;
		}
	}

	/**
	 * update flags
	 */
	public void updateFlags(MboRemote cmConfig) throws MXException, RemoteException
	{
		// Refreshes the four flag attributes from the revision-level flag records of the given
		// config.
		updateFlag(cmConfig,getMboValue("mandatory").getAttributeName());
		updateFlag(cmConfig,getMboValue("mel").getAttributeName());
		updateFlag(cmConfig,getMboValue("allowanypart").getAttributeName());
		updateFlag(cmConfig,getMboValue("eventsinactive").getAttributeName());
	}

	/**
	 * update flag of a revision level
	 */
	public void updateFlag(MboRemote cmConfig, String attributeName) throws RemoteException, MXException
	{
        // Matches the flag records of this build for one config and flag type whose revision is at
        // or below the build's revision context.
        SqlFormat sqf = new SqlFormat(this,"foreignentity = :1 and foreignkey = :2 and flagtype = :3 and buildid = :plusacmbuildid and revision <= :revisioncontext");
        sqf.setObject(1,"PLUSACMFLAG","foreignentity",cmConfig.getName());
        sqf.setObject(2,"PLUSACMFLAG","foreignkey",cmConfig.getString("plusacmconfigid"));
        sqf.setObject(3,"PLUSACMFLAG","flagtype",attributeName);
        // The relationship name includes the revision context, attribute and config id, so each
        // combination gets its own set and does not reuse a cached one with another where clause.
        MboSetRemote cmFlagSet = getMboSet("$PLUSACMFLAG_" +
                                            getInt("revisioncontext") +
                                            attributeName +
                                            cmConfig.getUniqueIDValue(),
                                            "PLUSACMFLAG",
                                            sqf.format());

		
		// Newest revision first, so record 0 is the latest flag in effect; for example, flags at
		// revisions 1 and 3 with context 2 give the revision 1 flag.
		cmFlagSet.setOrderBy("revision desc");
		cmFlagSet.reset();
		MboRemote cmFlag = cmFlagSet.getMbo(0);
		// With no flag record up to the context, the attribute defaults to false.
		if(cmFlag==null)
		{
			//no flag equivalent on the revision
			setValue(attributeName, false, 11L);
		}
		else
		{
			//latest flag up to the revision context -> we inherit the flag from the revision
			setValue(attributeName, cmFlag.getBoolean("flag"),11L);
		}
	}

	/**
	 * Lazy read (no setOwner for instance really needed through a node)
	 */
	public void initNode() throws MXException
	{
		// The parent is taken from the containing tree set only when that set has parameters;
		// otherwise m_Parent is left as it is.
		if(((RapTreeSet)getThisMboSet()).params()!=null)
		{
			m_Parent = (RapTreeNode)((RapTreeSet)getThisMboSet()).p(1);
		}
	}

	/**
	 * Count the direct children of this build
	 */
	public int numberOfChildren() throws RemoteException,MXException
	{
		// Direct children are rows of the same model one indenture deeper whose lcn starts with
		// this build's lcn; for example, indenture 2 with lcn "01" counts indenture 3 rows
		// matching "01%".
		String indenture = Integer.toString(getInt("indenture")+1);
        SqlFormat sqf = new SqlFormat(this,"modelid = :modelid and indenture = :1 and lcn like :2");
        sqf.setObject(1,"PLUSACMBUILD","INDENTURE",indenture);
        sqf.setObject(2,"PLUSACMBUILD","LCN",getString("lcn") + "%");
		// Counted with a direct SQL query, so no child records are loaded.
		int total = selectCount("select count(*) from plusacmbuild where " + sqf.format());
		return total;
	}

	/**
	 * Count the direct children of this build matching the given qbe values
	 */
	public int numberOfChildren(String[] attributes, String[] qbevals)
			throws RemoteException,MXException
	{
		String indenture = Integer.toString(getInt("indenture")+1);
        SqlFormat sqf = new SqlFormat(this,"modelid = :modelid and indenture = :1 and lcn like :2");
        sqf.setObject(1,"PLUSACMBUILD","INDENTURE",indenture);
        sqf.setObject(2,"PLUSACMBUILD","LCN",getString("lcn") + "%");
        // The set is built like the one in readChildren so that the qbe values can be applied
        // before the count is taken.
        MboSetRemote ms = MXServer.getMXServer().getMboSet("PlusACMBuild",getUserInfo());
        RapTreeSet rts = (RapTreeSet)ms;
        rts.initConstruction();
        rts.set("Sub");
        rts.set(this);
        ms.setWhere(sqf.format());

		for (int i = 0; i < attributes.length; i++)
		{
			// Null or empty qbe values are ignored, so only the filled-in filters narrow the
			// count.
			if(qbevals[i]!=null && !qbevals[i].equals(""))
			{
				ms.setQbe(attributes[i],qbevals[i]);
			}
		}
		// getCompleteWhere combines the child condition with the qbe filters, and the count runs
		// without fetching the set.
		int total = selectCount("select count(*) from plusacmbuild where " + ms.getCompleteWhere());
		return total;
	}


	private int selectCount(String selectStatement) throws MXException,RemoteException
    {
    	Connection con = null;
		int total = 0;
		try
		{
			// Uses the connection tied to the user's connection key and returns it in the finally
			// block.
			con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
			Statement s = con.createStatement();
			ResultSet rs = s.executeQuery(new SqlFormat(getUserInfo(), selectStatement).format());
   			// A count(*) query always returns exactly one row, so the first column is read without
   			// checking next().
   			rs.next();
			total = rs.getInt(1);
			rs.close();
			s.close();
		}
        catch (SQLException e)
        {
            // SQL failures are rethrown as a system error that carries the database error code.
            Object [] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        }
        catch(RemoteException re)
        {
            throw re;
        }
		finally
		{
			if(con != null)
    			getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
		}
		return total;
    }

	/**
	 * Read the direct children of this build ordered by lcn
	 */
	protected void readChildren() throws MXException,RemoteException
	{
		// Builds the child set with the same conditions as numberOfChildren, ordered by lcn so
		// that siblings appear in position order.
		String indenture = Integer.toString(getInt("indenture")+1);
        SqlFormat sqf = new SqlFormat(this,"modelid = :modelid and indenture = :1 and lcn like :2");
        sqf.setObject(1,"PLUSACMBUILD","INDENTURE",indenture);
        sqf.setObject(2,"PLUSACMBUILD","LCN",getString("lcn") + "%");
        MboSetRemote ms = MXServer.getMXServer().getMboSet("PlusACMBuild",getUserInfo());
        RapTreeSet rts = (RapTreeSet)ms;
        rts.initConstruction();
        rts.set("Sub");
        rts.set(this);
        ms.setWhere(sqf.format());
        ms.setOrderBy("lcn");
		ms.reset();
		// The model is made the owner so that code reading getOwner on a child, such as add and
		// init, sees the model.
		ms.setOwner(getOwner()); //owner is the Model
        m_Children = (RapTreeSet)ms;
	}

	/**
	 * Read the direct children of this build matching the given qbe values, in the given order
	 */
	public void readChildren(String[] attributes, String[] qbevals, String sortField, boolean sortAsc)
			throws MXException, RemoteException
	{
		String indenture = Integer.toString(getInt("indenture")+1);
        SqlFormat sqf = new SqlFormat(this,"modelid = :modelid and indenture = :1 and lcn like :2");
        sqf.setObject(1,"PLUSACMBUILD","INDENTURE",indenture);
        sqf.setObject(2,"PLUSACMBUILD","LCN",getString("lcn") + "%");
        MboSetRemote ms = MXServer.getMXServer().getMboSet("PlusACMBuild",getUserInfo());
        RapTreeSet rts = (RapTreeSet)ms;
        rts.initConstruction();
        rts.set("Sub");
        rts.set(this);
        ms.setWhere(sqf.format());
		// An ascending sort uses the bare field name, and a descending one appends " desc".
		ms.setOrderBy(sortField+(sortAsc?"":" desc"));

		for (int i = 0; i < attributes.length; i++)
		{
			if(qbevals[i]!=null && !qbevals[i].equals(""))
			{
				ms.setQbe(attributes[i],qbevals[i]);
			}
		}
		ms.reset();
		ms.setOwner(getOwner()); //owner is the Model
        m_Children = (RapTreeSet)ms;
	}

	/**
	 * the display line is the build label, position code, build item name and lcn
	 */
	public String displayLine()
	{
		try
		{
            // Fixed-width columns: label padded to PLUSALABELWIDTH, position padded to
            // PLUSAPOSCODEWIDTH, then build item name and lcn padded to 30 each. Each column is
            // followed by a space, and "-" stands in for a missing value.
            StringBuffer line = new StringBuffer("");
			//build Label (with width)
    		int width = getMboServer().getMaxVar().getInt("PLUSALABELWIDTH",getOrgSiteForMaxvar("PLUSALABELWIDTH"));
            String labelSystem = null;
            MboRemote model = getMboSet("PLUSACMMODEL").getMbo(0);
            if (model != null) labelSystem = model.getString("labelsystem");
            PlusACMLabelUtil cmLabelUtil = new PlusACMLabelUtil(   getUserInfo(),
                                                            getLong("plusacmbuildid"),
                                                            getLong("builditemid"),
                                                            labelSystem, 
                                                            getString("position"));
            
            if (cmLabelUtil.getLabel() != null) 
                line.append(PlusARap.RPad(cmLabelUtil.getLabel(),width) + " ");
            else
                line.append(PlusARap.RPad("-",width) + " ");        
			//position code
			width = getMboServer().getMaxVar().getInt("PLUSAPOSCODEWIDTH",getOrgSiteForMaxvar("PLUSAPOSCODEWIDTH"));
			if(!isNull("position"))
				line.append(PlusARap.RPad(getString("position"),width) + " ");
			else
				line.append(PlusARap.RPad("-",width) + " ");
			//build item label
			MboRemote buildPosition = getMboSet("PLUSACMBUILDITEM").getMbo(0);
            if (buildPosition != null)
                line.append(PlusARap.RPad(buildPosition.getString("name"),30) + " ");
            else
                line.append(PlusARap.RPad("-",30) + " ");
            line.append(PlusARap.RPad(getString("lcn"),30) + " ");
            
            return line.toString();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
        catch(MXException e)
        {
            e.printStackTrace();
        }
		// Reached only after an exception was printed; callers then get null instead of a line.
		return null;
	}

	public String displayImage()
	{
		try
		{
			// The icon comes from the linked build item; null when there is no item or its icon is
			// empty.
			MboRemote cmBuildItem = getMboSet("PLUSACMBUILDITEM").getMbo(0);
			if(cmBuildItem==null||cmBuildItem.isNull("icon"))
				return null;
			return cmBuildItem.getString("icon");
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
		catch(MXException e)
		{
			e.printStackTrace();
		}
		return null;
	}
} // public class
