/*
 * Lookup field on a build that links it to a build item of its model. It shows the item's name,
 * writes the chosen item's id and name back onto the build, clears the id when the text is
 * cleared, and narrows the lookup list. getList builds a comma-separated exclusion list from the
 * helpers: filterBuildItems drops items used by other builds of the model according to the
 * indicator, mapCatBuildItems maps each category id to the model's build items, and getCatIDs
 * finds categories used by builds of other models with a given indicator. getBuildItemList turns
 * those category ids into build item ids.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The CMBuild build item lookup excludes build items of the cm model 
 * that conflict with the indicator of this build. 
 */
public class PlusAFldCMBuildBuildItem extends MAXTableDomain
{
	
	public PlusAFldCMBuildBuildItem(MboValue mbv) 
	{
		super(mbv);
		// The relationship resolves the stored builditemid to its build item; the key map pairs
		// builditemid with plusacmbuilditemid and this text field with the item's name when a
		// value is picked.
		setRelationship("PLUSACMBUILDITEM", "plusacmbuilditemid = :builditemid");
		String targetAttrs[] = { "builditemid", "builditem"};
        String sourceAttrs[] = { "plusacmbuilditemid", "name" };
        setLookupKeyMapInOrder(targetAttrs, sourceAttrs);
	}
	
	/**
     * If there is a build item set, set the build item text based upon
     * that
     */
	public void initValue() throws MXException, RemoteException
	{
		super.initValue();
		Mbo build = getMboValue().getMbo();
		
		// With no builditemid the displayed text keeps its initial value.
		if(!build.isNull("builditemid"))
		{
			MboSetRemote buildItemSet = build.getMboSet("$PLUSACMBUILDITEM", "PLUSACMBUILDITEM", "plusacmbuilditemid = :builditemid");
			MboRemote buildItem = buildItemSet.getMbo(0);
			if(buildItem != null)
			{
				// NOACCESSCHECK lets the name be written regardless of field access flags.
				this.getMboValue().setValue(buildItem.getString("name"), MboConstants.NOACCESSCHECK); 
			}
		}
	}
	
	/**
     * If build item text set to null, set builditemid to null as well
     */
	public void action() throws MXException, RemoteException
    {
        super.action();									
		if(getMboValue().isNull())
		{
			Mbo mbo = getMboValue().getMbo();
			// Clearing the id along with the text keeps the build from pointing at an item the
			// user removed.
			mbo.setValueNull("builditemid", 11L);
		}	
    }
	
	public void setValueFromLookup(MboRemote sourceMbo) throws MXException, RemoteException 
    {
		try {
			super.setValueFromLookup(sourceMbo);
		} catch (MXException e1) {
			MXException e = e1;
            // An access-field error is rebuilt with this column's title as its parameter; every
            // other error is rethrown unchanged.
            if (e.getErrorGroup().equals("access") && e.getErrorKey().equals("field")) {
                e = new MXApplicationException("access", "field", new Object[] {
                    getMboValue().getColumnTitle()
                });
            }
            throw e;
		}		
    }
	
	/**
     * Returns the build items of the model, without those that
     * can't be used for this build
     *
     * @return	the list of valid build items
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
		Mbo cmBuild = getMboValue().getMbo();
		// The list always starts from the build items of the build's own model; exclusions apply
		// only when the owner is a model.
		StringBuffer criteria = new StringBuffer("modelid = :modelid");
		
		MboRemote cmModel = cmBuild.getOwner();
		if ((cmModel != null)&&(cmModel.isBasedOn("PLUSACMMODEL"))) 
		{
			StringBuffer invalidBuildItems = new StringBuffer(filterBuildItems(cmBuild, cmModel));
			//now append buildItems based on the type (indicator) of CMBuild
			Map catBuildItems = mapCatBuildItems(cmModel);
			String allCats = (String)catBuildItems.get(ALLCATS);
			// allCats is absent when no build item of the model has a category, so only the
			// indicator filter from filterBuildItems applies.
			if (allCats != null) 
			{				
				Translate tr = cmBuild.getTranslator();	
				String indicator = tr.toInternalString("PLUSACMINDICATOR", cmBuild.getString("indicator"), cmBuild).toUpperCase();
				List endItemCatIds = getCatIDs(cmBuild, allCats, "E");
				List installPointCatIds = getCatIDs(cmBuild, allCats, "I");					
				List subAssemblyCatIds = getCatIDs(cmBuild, allCats, "S");					
				
				if (indicator.equals("E")) 
				{
					//exclude all buildItems from endItems and subassemblies
					invalidBuildItems.append(getBuildItemList(catBuildItems, endItemCatIds));
					invalidBuildItems.append(getBuildItemList(catBuildItems, subAssemblyCatIds));
				} 
				else if (indicator.equals("I")) 
				{
					//exclude all buildItems from subassemblies
					invalidBuildItems.append(getBuildItemList(catBuildItems, subAssemblyCatIds));
				} 
				else if (indicator.equals("S")) 
				{				
					//exclude all buildItems from installPoints and endItems
					invalidBuildItems.append(getBuildItemList(catBuildItems, endItemCatIds));
					invalidBuildItems.append(getBuildItemList(catBuildItems, installPointCatIds));
				}		
			}
		
			if (invalidBuildItems.length() > 0)
			{
				// Each fragment ends with a comma, so only the final trailing comma is removed;
				// for example "12,15," becomes not in (12,15).
				criteria.append(" and plusacmbuilditemid not in (" + invalidBuildItems.deleteCharAt(invalidBuildItems.length()-1).toString() + ")");
			}
		}
	
		setListCriteria(criteria.toString());		
		return super.getList();        
    }
    
    private String filterBuildItems(Mbo thisCMBuild, MboRemote cmModel) throws RemoteException, MXException 
    {
    	MboSetRemote cmBuildSet;
    	// A new model's builds are read through PLUSACMPARENTBUILD, a stored model's through
    	// PLUSACMBUILD.
    	if (cmModel.toBeAdded())
    	{
			cmBuildSet = cmModel.getMboSet("PLUSACMPARENTBUILD");
    	} 
    	else 
    	{
    		cmBuildSet = cmModel.getMboSet("PLUSACMBUILD");
    	}
		Translate tr = thisCMBuild.getTranslator();
		
		//filter build items based on the indicator of this build
		String indicator = tr.toInternalString("PLUSACMINDICATOR", thisCMBuild.getString("indicator"), thisCMBuild).toUpperCase();
		boolean endItem = indicator.equals("E");
		boolean installPoint = indicator.equals("I");
		boolean subAssembly = indicator.equals("S");
		
		StringBuffer buildItems = new StringBuffer("");
		int count = 0;
		for (MboRemote cmBuild = cmBuildSet.getMbo(count); cmBuild != null; cmBuild = cmBuildSet.getMbo(count)) 
		{
			//exclude self and exclude depending on `indicator'
			if ((thisCMBuild.getUniqueIDValue() != cmBuild.getUniqueIDValue()) &&
				(endItem || 
					(installPoint && !tr.toInternalString("PLUSACMINDICATOR", cmBuild.getString("indicator"), cmBuild).equalsIgnoreCase("I")) ||
					(subAssembly && !tr.toInternalString("PLUSACMINDICATOR", cmBuild.getString("indicator"), cmBuild).equalsIgnoreCase("S"))))
			{
				// Each id is followed by a comma, matching the trailing comma getList trims.
				buildItems.append(cmBuild.getLong("builditemid") + ",");
			}
			count++;
		}
		
		return buildItems.toString();
	}
	
	private List getCatIDs(Mbo cmBuild, String allCats, String indicator) throws RemoteException, MXException 
	{
		List catIDs = new ArrayList();
		
		// allCats is placed into the SQL text as a comma-separated id list; only the indicator is
		// bound, after conversion to its external value.
		SqlFormat sqf = new SqlFormat(cmBuild, "catid in (" + allCats + ") and " +
				"builditemid in (select builditemid from plusacmbuild where modelid != :modelid and indicator = :1)");
		sqf.setObject(1, "PLUSACMBUILD", "INDICATOR", cmBuild.getTranslator().toExternalDefaultValue("PLUSACMINDICATOR", indicator, cmBuild));
		MboSetRemote cmXCatSet = cmBuild.getMboSet("$PLUSACMXCAT", "PLUSACMXCAT", sqf.format());
		
		for(MboRemote cmXCat = cmXCatSet.moveFirst(); cmXCat != null; cmXCat = cmXCatSet.moveNext()) 
		{
			// A category found on several matching rows is added once per row, so ids can repeat
			// in the result.
			catIDs.add(new Long(cmXCat.getLong("catid")));
		}
		
		return catIDs;
	}
	
	private String getBuildItemList(Map catBuildItems, List catIDs) 
	{
		StringBuffer buildItemList = new StringBuffer("");
		for (Iterator iter = catIDs.iterator(); iter.hasNext(); )
		{
			Long catID = (Long)iter.next();
			// Each category's map value may already hold several comma-joined ids, and a comma
			// follows each one; for example, map {7 -> "3,4"} with ids [7] gives "3,4,".
			buildItemList.append(catBuildItems.get(catID) + ",");
		}
		
		return buildItemList.toString();
	}
	
	//maps catID to a comma separated list of build item ids
	//the Long ZERO is used as a marker to hold all cat ids
	private final Long ALLCATS = new Long(0);

	private Map mapCatBuildItems(MboRemote cmModel) throws RemoteException, MXException 
	{
		Map catXBuildItems = new HashMap();
		StringBuffer allCats = new StringBuffer("");
		
		MboSetRemote cmBuildItemSet = cmModel.getMboSet("PLUSACMBUILDITEM");
		// Loops until getMbo returns null. For example, item 3 with categories 7 and 8 and item 4
		// with category 7 give {7 -> "3,4", 8 -> "3", 0 -> "7,8,7"}; allCats keeps the duplicates.
		for (int i=0; true; i++)
		{
			MboRemote cmBuildItem = cmBuildItemSet.getMbo(i);
			if (cmBuildItem == null) break;
			
			String buildItemID = new Long(cmBuildItem.getUniqueIDValue()).toString();
			MboSetRemote cmXCatSet = cmBuildItem.getMboSet("PLUSACMXCAT");
			int j = 0;
			for (MboRemote cmXCat = cmXCatSet.getMbo(j); cmXCat != null; cmXCat = cmXCatSet.getMbo(j))
			{
				Long catID = new Long(cmXCat.getLong("catid"));
				String buildItems = (String)catXBuildItems.get(catID);
				if (buildItems == null)
				{
					catXBuildItems.put(catID, buildItemID);
				} 
				else 
				{					
					catXBuildItems.put(catID, buildItems + "," + buildItemID);
				}				
				allCats.append(catID.toString() + ",");
				
				j++;
			}
		}
		// The ALLCATS entry is added only when at least one category was found; getList tests for
		// it through a null check.
		if (allCats.length() > 0)
		{
			catXBuildItems.put(ALLCATS, allCats.deleteCharAt(allCats.length()-1).toString());
		}
		
		return catXBuildItems;
	}
}
