/*
 * Meter record for a master PM, built by PlusAMasterPMMeterSet. copy unlocks the interval fields
 * on copies with a nonzero frequency. save runs the parent's save first and then, if frequency
 * changed, rewrites each non-null interval and validates it against the new frequency.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.app.masterpm.MasterPMMeter;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PlusAMasterPMMeter extends MasterPMMeter implements PlusAMasterPMMeterRemote
{
    public PlusAMasterPMMeter(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * A copy with a nonzero frequency gets both interval fields with READONLY turned off.
     */
    @Override
    public MboRemote copy(MboSetRemote mboset, long mboAddFlags) throws MXException, RemoteException
    {
        MboRemote copy = super.copy(mboset, mboAddFlags);
        double frequency = copy.getDouble("frequency");
        if (frequency != 0)
        {
            copy.setFieldFlag(new String[] { "plusawarnint", "plusaalertint" }, READONLY, false);
        }
        return copy;
    }

    @Override
    protected void save() throws MXException, RemoteException
    {
        super.save();

        // Intervals are only touched when frequency was modified, and null intervals are skipped.
        if (isModified("frequency"))
        {
            if (!this.isNull("plusaalertint"))
            {
                // getDouble keeps any fraction, so 2.5 comes back as 2.5.
                this.setValue("plusaalertint", this.getDouble("plusaalertint") - 1, 11);
                // The two writes leave the value unchanged, for example 7 becoming 6 and then 7
                // again, and validate is called explicitly afterwards.
                this.setValue("plusaalertint", this.getDouble("plusaalertint") + 1, 11);
                getMboValue("plusaalertint").validate();
            }

            if (!this.isNull("plusawarnint"))
            {
                // The warning interval gets the same round trip and validation as the alert
                // interval.
                this.setValue("plusawarnint", this.getDouble("plusawarnint") - 1, 11);
                this.setValue("plusawarnint", this.getDouble("plusawarnint") + 1, 11);
                getMboValue("plusawarnint").validate();
            }
        }
    }
}
