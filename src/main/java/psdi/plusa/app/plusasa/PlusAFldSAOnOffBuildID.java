/*
 * Derives the build ID of an on-off record that is not an end item by trying up to four
 * PLUSACMBUILD searches, from most to least specific, and stores the unique ID of the first build
 * found. The first two searches need the record returned by parentSAOnOff() and start from that
 * record's build, read through its buildid. The last two need a catid and search the record's
 * model by category, first with position and then without. A result of 0 means nothing was found
 * and leaves the field as it was.
 */
package psdi.plusa.app.plusasa;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldSAOnOffBuildID extends MboValueAdapter
{

    public PlusAFldSAOnOffBuildID(MboValue mbv)
    {
        super(mbv);
    }

    @Override
	public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        PlusASAOnOff saOnOff = (PlusASAOnOff)getMboValue().getMbo();
        // An end item keeps whatever the superclass initValue left in the field.
        if(saOnOff.getBoolean("isenditem"))
            return;
        // Try the lookups from most to least specific until one finds a build
        long buildID = 0L;
        // buildID starts at 0, so this first test only checks for a parent; each later test also
        // skips its search once an earlier one has succeeded.
        if(buildID == 0L && saOnOff.parentSAOnOff() != null)
            buildID = findBuildIDWithNHandPosition(saOnOff);
        if(buildID == 0L && saOnOff.parentSAOnOff() != null)
            buildID = findBuildIDWithNHandLCN(saOnOff);
        if(buildID == 0L && !saOnOff.isNull("catid"))
            buildID = findBuildIDWithCatIDandPosition(saOnOff);
        if(buildID == 0L && !saOnOff.isNull("catid"))
            buildID = findBuildIDWithCatID(saOnOff);
        if(buildID != 0L)
            getMboValue().setValue(buildID, 11L);
    }

    private long findBuildIDWithNHandPosition(PlusASAOnOff saOnOff)
        throws RemoteException, MXException
    {
        MboRemote cmBuild = saOnOff.parentSAOnOff().getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
        if(cmBuild == null)
            return 0L;
        String positionSQL;
        // A null position matches only null-position builds, and it is accepted only when catid
        // narrows the search; with both position and catid null, the method returns 0.
        if(saOnOff.isNull("position"))
        {
            if(saOnOff.isNull("catid"))
                return 0L;
            positionSQL = " and position is null";
        } else
        {
            positionSQL = " and position = :position";
        }
        String mainSQL;
        if(saOnOff.isNull("catid"))
            mainSQL = "modelid = :modelid and lcn like :1 and indenture = :2";
        else
            mainSQL = "modelid = :modelid and lcn like :1 and indenture = :2 and builditemid in (select builditemid from plusacmxcat where catid = :catid)";
        String labelSQL = "";
        if(!saOnOff.isNull("label"))
            labelSQL = " and exists (select 1 from plusacmlabel where plusacmlabel.builditemid = plusacmbuild.builditemid and label = :3)";
        // Bind :1 is the parent build's LCN plus a wildcard, and :2 is one indenture level deeper.
        // For a parent build with lcn P-10 and indenture 2, the query asks for lcn like 'P-10%'
        // and indenture 3.
        SqlFormat sqf = new SqlFormat(saOnOff, (new StringBuilder()).append(mainSQL).append(positionSQL).append(labelSQL).toString());
        sqf.setObject(1, "PLUSACMBUILD", "LCN", (new StringBuilder()).append(cmBuild.getString("lcn")).append("%").toString());
        sqf.setInt(2, cmBuild.getInt("indenture") + 1);
        if(!saOnOff.isNull("label"))
            sqf.setObject(3, "PLUSACMLABEL", "LABEL", saOnOff.getString("label"));
        MboSetRemote cmBuildSet = saOnOff.getMboSet("$PLUSACMBUILD_LABEL", "PLUSACMBUILD", sqf.format());
        MboRemote candidateBuild = cmBuildSet.getMbo(0);
        // Nothing matched with the label, retry without it
        if(candidateBuild == null && !saOnOff.isNull("label"))
        {
            // The retry rebuilds the SQL without the label clause, so it binds only :1 and :2, and
            // it reads into a separately named set.
            sqf = new SqlFormat(saOnOff, (new StringBuilder()).append(mainSQL).append(positionSQL).toString());
            sqf.setObject(1, "PLUSACMBUILD", "LCN", (new StringBuilder()).append(cmBuild.getString("lcn")).append("%").toString());
            sqf.setInt(2, cmBuild.getInt("indenture") + 1);
            cmBuildSet = saOnOff.getMboSet("$PLUSACMBUILD_POSITION", "PLUSACMBUILD", sqf.format());
            candidateBuild = cmBuildSet.getMbo(0);
        }
        if(candidateBuild != null)
        {
            // Prefer a candidate whose LCN matches exactly
            if(!candidateBuild.getString("lcn").equals(saOnOff.getString("lcn")))
            {
                int count = 1;
                // Scans rows from index 1 until getMbo returns null; if no row has the record's
                // exact LCN, the first row is kept. For example, with rows P-10-1 and P-10-2 and a
                // record LCN of P-10-2, the second row wins.
                for(MboRemote tmpBuild = cmBuildSet.getMbo(count); tmpBuild != null; tmpBuild = cmBuildSet.getMbo(count))
                {
                    if(tmpBuild.getString("lcn").equals(saOnOff.getString("lcn")))
                    {
                        candidateBuild = tmpBuild;
                        break;
                    }
                    count++;
                }

            }
            return candidateBuild.getUniqueIDValue();
        } else
        {
            return 0L;
        }
    }

    private long findBuildIDWithNHandLCN(PlusASAOnOff saOnOff)
        throws RemoteException, MXException
    {
        MboRemote cmBuild = saOnOff.parentSAOnOff().getMboSet("$PLUSACMBUILD", "PLUSACMBUILD", "plusacmbuildid = :buildid").getMbo(0);
        if(cmBuild == null)
            return 0L;
        // The record's LCN must begin with the parent build's LCN, or the method returns 0; with a
        // parent of P-10, P-10-2 continues and Q-1 stops.
        if(!saOnOff.getString("lcn").startsWith(cmBuild.getString("lcn")))
            return 0L;
        SqlFormat sqf = null;
        // Without a catid, an exact LCN within the model is enough; with one, the build item must
        // also be linked to that category in plusacmxcat.
        if(saOnOff.isNull("catid"))
            sqf = new SqlFormat(saOnOff, "modelid = :modelid and lcn = :1");
        else
            sqf = new SqlFormat(saOnOff, "modelid = :modelid and lcn = :1 and builditemid in (select builditemid from plusacmxcat where catid = :catid)");
        sqf.setObject(1, "PLUSACMBUILD", "LCN", saOnOff.getString("lcn"));
        cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_LCN", "PLUSACMBUILD", sqf.format()).getMbo(0);
        if(cmBuild != null)
            return cmBuild.getUniqueIDValue();
        else
            return 0L;
    }

    private long findBuildIDWithCatIDandPosition(Mbo saOnOff)
        throws RemoteException, MXException
    {
        MboRemote cmBuild;
        // A null position is matched as null rather than ignored; the catid-only search below
        // drops position altogether.
        if(saOnOff.isNull("position"))
            cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_CATNOPOS", "PLUSACMBUILD", "modelid = :modelid and builditemid in (select builditemid from plusacmxcat where catid = :catid) and position is null").getMbo(0);
        else
            cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_CATPOS", "PLUSACMBUILD", "modelid = :modelid and builditemid in (select builditemid from plusacmxcat where catid = :catid) and position = :position").getMbo(0);
        if(cmBuild != null)
            return cmBuild.getUniqueIDValue();
        else
            return 0L;
    }

    private long findBuildIDWithCatID(Mbo saOnOff)
        throws RemoteException, MXException
    {
        // The last resort is the first build of the model linked to the category, whatever its
        // position or LCN.
        MboRemote cmBuild = saOnOff.getMboSet("$PLUSACMBUILD_CAT", "PLUSACMBUILD", "modelid = :modelid and builditemid in (select builditemid from plusacmxcat where catid = :catid)").getMbo(0);
        if(cmBuild != null)
            return cmBuild.getUniqueIDValue();
        else
            return 0L;
    }
}
