/*
 * Domain for a cross-reference item field, looked up through PLUSACACAT. initValue fills the item
 * from the related category, validate rejects a second record with the same catid in the set, and
 * action clears catid whenever the item is cleared. getList narrows the lookup to exclude
 * categories already used by other build items, depending on whether this build item is an end
 * item, install point or sub-assembly. The flags and buffers are reset at the start of each
 * getList call and filled by initCatsForModel before they are read.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMXCatItem extends MAXTableDomain {
    /**
     * Set by initCatsForModel when a build row of the model points at this record's own build item
     * with that indicator.
     */
    private boolean endItem, installPoint, subAssembly;
    /**
     * Comma-terminated catid lists, one per indicator, gathered from the other build items; the
     * last comma is removed before use in SQL.
     */
    private StringBuffer endItemCats, installPointCats, subAssemblyCats;

    public PlusAFldCMXCatItem(MboValue mbv) {
        super(mbv);
        // The relationship binds :catid from this record to the category's plusacacatid.
        setRelationship("PLUSACACAT", "plusacacatid = :catid");
        // With no filter here, getList replaces these criteria only when a model is found.
        setListCriteria("1=1");

        String[] target = { "catid", "item" };
        String[] source = { "plusacacatid", "item" };
        // Picking a category copies plusacacatid into catid and item into item.
        setLookupKeyMapInOrder( target, source );
    }

    @Override
    public void initValue() throws MXException, RemoteException {
        super.initValue();

        Mbo cmXCat = getMboValue().getMbo();
        if (!cmXCat.isNull("catid")) {
            // Only the first related category row supplies the item.
            MboRemote cat = cmXCat.getMboSet("PLUSACACAT").getMbo(0);
            if (cat != null) {
                getMboValue().setValue(cat.getString("item"), 11L);
            }
        }
    }


    @Override
    public void validate() throws MXException, RemoteException {
        super.validate();

        MboValue mbv = getMboValue();
        if (mbv.isNull()) {
            return;
        }

        // make sure it's not the same as any other item.
        Mbo thisCMXCat = mbv.getMbo();

        MboSetRemote cmXCatSet = thisCMXCat.getThisMboSet();
        int i = 0;
        for (MboRemote tmpCMXCat = cmXCatSet.getMbo(i); tmpCMXCat != null; tmpCMXCat = cmXCatSet.getMbo(i)) {
            // Duplicates are found by catid, not by item text, and the unique-ID test keeps the
            // record from matching itself.
            if (tmpCMXCat.getLong("catid") == thisCMXCat.getLong("catid")) {
                if (tmpCMXCat.getUniqueIDValue() != thisCMXCat.getUniqueIDValue()) {
                    throw new MXApplicationException("plusacm", "duplicateCMItem",
                            new Object[] { mbv.getString() });
                }
            }
            i++;
        }
    }


    @Override
    public void action() throws MXException, RemoteException {
        super.action();

        if ( getMboValue().isNull() ) {
            Mbo mbo = getMboValue().getMbo();
            // Keeps catid empty whenever the item is empty.
            mbo.setValueNull("catid", 11L);
        }
    }


    @Override
    public MboSetRemote getList() throws MXException, RemoteException {
        Mbo cmXCat = getMboValue().getMbo();

        // These are fields, so they must be cleared on each call or values from an earlier lookup
        // would leak in.
        endItem = false;
        installPoint = false;
        subAssembly = false;

        endItemCats = new StringBuffer("");
        installPointCats = new StringBuffer("");
        subAssemblyCats = new StringBuffer("");
        MboRemote cmModel = null;
        // Ownership runs from this record up to the build item, and from there to the model.
        MboRemote cmBuildItem = cmXCat.getOwner();
        if (cmBuildItem != null && cmBuildItem.isBasedOn("PLUSACMBUILDITEM")) {
            cmModel = cmBuildItem.getOwner();
            initCatsForModel(cmModel, cmBuildItem);
        }

        if (cmModel != null) {
            StringBuffer sql = new StringBuffer("");
            StringBuffer memoryCats = null;
            String indicator = null;

            // An end item excludes all three local lists. The SQL also drops categories used in
            // other models whose build indicator differs from the one bound to :2.
            if (endItem) {
                // append changes endItemCats in place, so memoryCats is the same buffer. For
                // example, "5," with "7," gives "5,7,", and the trailing comma is later trimmed to
                // "5,7".
                memoryCats = endItemCats.append(installPointCats).append(subAssemblyCats);
                sql.append("plusacacatid not in (select catid from plusacmxcat where " +
                        "builditemid in (select builditemid from plusacmbuild where " +
                        "modelid != :1 and indicator != :2))");
                indicator = "I";
            }
            else if (installPoint) {
                memoryCats = endItemCats.append(subAssemblyCats);
                sql.append("plusacacatid not in (select catid from plusacmxcat where " +
                        "builditemid in (select builditemid from plusacmbuild where " +
                        "modelid != :1 and indicator = :2))");
                indicator = "S";
            }
            else if (subAssembly) {
                memoryCats = endItemCats.append(installPointCats);
                sql.append("plusacacatid not in (select catid from plusacmxcat where " +
                        "builditemid in (select builditemid from plusacmbuild where " +
                        "modelid != :1 and indicator != :2))");
                indicator = "S";
            }

            // When no flag was set, only other end items' categories are excluded; if there are
            // none, the criteria set earlier remain.
            if (memoryCats == null) {
                if (endItemCats.length() > 0) {
                    setListCriteria(new StringBuffer().append("plusacacatid not in (")
                            .append(endItemCats.deleteCharAt(endItemCats.length()-1).toString())
                            .append(")").toString());
                }
            } else {
                if (memoryCats.length() > 0) {
                    sql.append(new StringBuffer().append(" and plusacacatid not in (")
                            .append(memoryCats.deleteCharAt(memoryCats.length()-1).toString())
                            .append(")").toString());
                }

                SqlFormat sqf = new SqlFormat(sql.toString());
                // :1 is the model's unique ID, and :2 is the external value that maps to the
                // chosen internal indicator.
                sqf.setLong(1, cmModel.getUniqueIDValue());
                sqf.setObject(2, "PLUSACMBUILD", "INDICATOR", getTranslator().toExternalDefaultValue("PLUSACMINDICATOR",
                        indicator, getMboValue().getMbo()));
                setListCriteria(sqf.format());
            }
        }

        return super.getList();
    }


    private void initCatsForModel(MboRemote cmModel, MboRemote cmBuildItem) throws MXException, RemoteException {
        if (cmModel != null && cmModel.isBasedOn("PLUSACMMODEL")) {
            Map buildItems = mapBuildItems(cmModel);
            MboSetRemote cmBuildSet;
            if (cmModel.toBeAdded()) {
                cmBuildSet = cmModel.getMboSet("PLUSACMPARENTBUILD");
            } else {
                cmBuildSet = cmModel.getMboSet("PLUSACMBUILD");
            }
            int i = 0;
            for (MboRemote cmBuild = cmBuildSet.getMbo(i); cmBuild != null; cmBuild = cmBuildSet.getMbo(i)) {
                String indicator =
                    getMboValue().getMbo().getTranslator().toInternalString("PLUSACMINDICATOR",
                            cmBuild.getString("indicator"), cmBuild);
                if (indicator.equalsIgnoreCase("E")) {
                    // A build row whose builditemid equals this build item's unique ID marks the
                    // role of the current item instead of adding categories.
                    if (cmBuildItem.getUniqueIDValue() ==  cmBuild.getLong("builditemid")) {
                        endItem = true;
                    } else {
                        extractCats(buildItems, cmBuild, endItemCats);
                    }
                } else if (indicator.equalsIgnoreCase("I")) {
                    if (cmBuildItem.getUniqueIDValue() ==  cmBuild.getLong("builditemid")) {
                        installPoint = true;
                    } else {
                        extractCats(buildItems, cmBuild, installPointCats);
                    }
                } else {
                    if (cmBuildItem.getUniqueIDValue() ==  cmBuild.getLong("builditemid")) {
                        subAssembly = true;
                    } else {
                        extractCats(buildItems, cmBuild, subAssemblyCats);
                    }
                }
                i++;
            }
        }
    }


    private void extractCats(Map buildItems, MboRemote cmBuild, StringBuffer sb) throws RemoteException, MXException {
        // The Long key must match the keys written by mapBuildItems.
        MboRemote buildItem = (MboRemote)buildItems.get(new Long(cmBuild.getLong("builditemid")));
        MboSetRemote cmXCatSet = buildItem.getMboSet("PLUSACMXCAT");
        int j = 0;
        for (MboRemote cmXCat = cmXCatSet.getMbo(j); cmXCat != null; cmXCat = cmXCatSet.getMbo(j)) {
            // Every catid is followed by a comma, which is why callers trim the last character.
            sb.append(new StringBuffer().append(cmXCat.getLong("catid")).append(",").toString());
            j++;
        }
    }


    /**
     * Indexes the model's build items by unique ID so that extractCats can find each build's item
     * without a query.
     */
    private Map mapBuildItems(MboRemote cmModel) throws RemoteException, MXException {
        Map buildItems = new HashMap();
        MboSetRemote cmBuildItemSet = cmModel.getMboSet("PLUSACMBUILDITEM");
        int i = 0;
        for (MboRemote cmBuildItem = cmBuildItemSet.getMbo(i); cmBuildItem != null; cmBuildItem = cmBuildItemSet.getMbo(i)) {
            buildItems.put(new Long(cmBuildItem.getUniqueIDValue()), cmBuildItem);
            i++;
        }
        return buildItems;
    }

}
