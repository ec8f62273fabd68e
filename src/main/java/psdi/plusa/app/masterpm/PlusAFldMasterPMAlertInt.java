/*
 * Field rules for an alert interval on PM-style records. initValue locks the field when frequency
 * is zero. validate checks a non-null value against the interval action, against frequency, and
 * against the warning interval. The action is ABS by default, or is read from the record itself
 * or, for a meter row, from its PM owner. The ordering rule here is the same one the
 * warning-interval field enforces, seen from the alert's side.
 */
package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldMasterPMAlertInt extends MboValueAdapter
{

    public PlusAFldMasterPMAlertInt(MboValue mbv)
    {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        double frequency = mbv.getMbo().getDouble("frequency");
        // With no frequency the alert interval has no meaning, so the field gets READONLY.
        if (frequency == 0)
        {
            mbv.setFlag(MboConstants.READONLY, true);
        }
    }

    @Override
    public void validate() throws MXException, RemoteException
    {
        super.validate();
        MboValue mbv = getMboValue();
        if (!mbv.isNull())
        {
            double alertInt = mbv.getDouble();
            if (alertInt <= 0)
            {
                throw new MXApplicationException("plusamaspm", "intervalGreaterThanZero");
            }
            Mbo mbo = mbv.getMbo();
            // ABS stays in force when neither the record nor, for a meter, its owner has a
            // plusaintaction value.
            String intAction = "ABS";
            if ((mbo.isBasedOn("MasterPM") || mbo.isBasedOn("PM")) && !mbo.isNull("plusaintaction"))
            {
                intAction = mbo.getString("plusaintaction");
            }
            else if ((mbo.isBasedOn("MasterPMMeter") || mbo.isBasedOn("PMMeter")))
            {
                MboRemote owner = mbo.getOwner();
                if (owner != null && (owner.isBasedOn("MasterPM") || owner.isBasedOn("PM")) && !owner.isNull("plusaintaction"))
                {
                    intAction = owner.getString("plusaintaction");
                }
            }
            double frequency = mbo.getDouble("frequency");
            // In PERCENT mode the value must lie strictly below 100: 99.5 passes and 100 fails.
            if (intAction.equals("PERCENT") && (alertInt <= 0 || alertInt >= 100))
            {
                throw new MXApplicationException("plusamaspm", "alertPercent");
            }
            else if (!intAction.equals("PERCENT") && (alertInt >= frequency))
            {
                throw new MXApplicationException("plusamaspm", "intervalLessThanFrequency");
            }
            else if (!mbo.isNull("plusawarnint"))
            {
                double warnInt = mbo.getDouble("plusawarnint");
                // In ABS and PERCENT the alert may not exceed the warning: with a warning of 10,
                // an alert of 12 fails.
                if ((intAction.equals("ABS") || intAction.equals("PERCENT"))
                            && alertInt > warnInt)
                {
                    throw new MXApplicationException("plusamaspm", "alertBeforeWarning");
                }
                // In PRIOR the order is reversed: with a warning of 10, an alert of 5 fails. An
                // action outside the three named ones skips both ordering checks.
                if (intAction.equals("PRIOR") && alertInt < warnInt)
                {
                    throw new MXApplicationException("plusamaspm", "alertBeforeWarning");
                }
            }
        }
    }
}
