/*
 * Field rules for a warning interval, the counterpart of the alert-interval field in this package.
 * initValue locks the field when frequency is zero. validate first rejects non-positive values and
 * finds the interval action: ABS, unless the record or a meter row's PM owner sets plusaintaction.
 * It then bounds the value by 100 in PERCENT mode or by frequency otherwise, and orders it against
 * the alert interval.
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

public class PlusAFldMasterPMWarnInt extends MboValueAdapter
{

    public PlusAFldMasterPMWarnInt(MboValue mbv)
    {
        super(mbv);
    }

    @Override
    public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        MboValue mbv = getMboValue();
        double frequency = mbv.getMbo().getDouble("frequency");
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
            double warnInt = mbv.getDouble();
            if (warnInt <= 0)
            {
                throw new MXApplicationException("plusamaspm", "intervalGreaterThanZero");
            }
            Mbo mbo = mbv.getMbo();
            // ABS is kept when no plusaintaction is found on the record or, for a meter, its
            // owner.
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
            // In PERCENT mode the value must be below 100: 100 fails and 60 passes.
            if (intAction.equals("PERCENT") && (warnInt <= 0 || warnInt >= 100))
            {
                throw new MXApplicationException("plusamaspm", "warningPercent");
            }
            else if (!intAction.equals("PERCENT") && (warnInt >= frequency))
            {
                throw new MXApplicationException("plusamaspm", "intervalLessThanFrequency");
            }
            else if (!mbo.isNull("plusaalertint"))
            {
                double alertInt = mbo.getDouble("plusaalertint");
                // In ABS and PERCENT the warning may not be smaller than the alert: with an alert
                // of 10, a warning of 8 fails.
                if ((intAction.equals("ABS") || intAction.equals("PERCENT"))
                            && warnInt < alertInt)
                {
                    throw new MXApplicationException("plusamaspm", "warningLessThanAlert");
                }
                // In PRIOR the warning may not exceed the alert: with an alert of 10, a warning of
                // 12 fails.
                if (intAction.equals("PRIOR") && warnInt > alertInt)
                {
                    throw new MXApplicationException("plusamaspm", "warningLessThanAlert");
                }
            }
        }
    }
}
