/*
 * When the boolean value this adapter watches is set to true on a configuration that already
 * exists, it deletes the PLUSACMAPPLE records of five fixed apple types whose rx1 points at this
 * configuration. Setting the value to false changes nothing, and so does setting it on a
 * configuration that is still being added.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldCMConfigAbstract extends MboValueAdapter
{
    public PlusAFldCMConfigAbstract(MboValue mbv)
    {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        super.action();

        MboValue mbv = getMboValue();
        Mbo cmConfig = mbv.getMbo();

        if ((!cmConfig.toBeAdded()) && (mbv.getBoolean() == true))
        {
            // Each code is bound through setObject against PLUSACMAPPLE.APPLETYPE so it is
            // formatted for that column, and :plusacmconfigid is resolved from the configuration
            // record itself.
            SqlFormat sqf = new SqlFormat(cmConfig, "appletype in (:1,:2,:3,:4,:5) and rx1 = :plusacmconfigid");
            sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", "XF");
            sqf.setObject(2, "PLUSACMAPPLE", "APPLETYPE", "X5");
            sqf.setObject(3, "PLUSACMAPPLE", "APPLETYPE", "HO");
            sqf.setObject(4, "PLUSACMAPPLE", "APPLETYPE", "C2");
            sqf.setObject(5, "PLUSACMAPPLE", "APPLETYPE", "C5");
            // The relationship is built on the fly from the formatted clause, and deleteAll acts
            // on every record it selects.
            MboSetRemote plusaCmApples = cmConfig.getMboSet("$PLUSACMAPPLE", "PLUSACMAPPLE", sqf.format());
            plusaCmApples.deleteAll();
        }
    }
}
