package psdi.plusa.app.masterpm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.SynonymDomain;
import psdi.plusa.app.pm.PlusAPM;
import psdi.plusa.app.pm.PlusAPMIntervalStateUtil;
import psdi.util.MXException;

/**
 * Interval action domain; a change converts the meter intervals to the new mode.
 */
public class PlusAFldMasterPMIntAction extends SynonymDomain
{

    public PlusAFldMasterPMIntAction(MboValue mv)
    {
        super(mv);
    }

    @Override
    public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue mbv = getMboValue();
        Mbo mbo = mbv.getMbo();

        String relationship = "";
        // The meter relationship depends on whether this is a master PM or a PM; any other record
        // leaves it empty.
        if (mbo instanceof PlusAMasterPM)
        {
            relationship = "MASTERPMMETER";
        }
        else if (mbo instanceof PlusAPM)
        {
            relationship = "PMMETER";
        }

        String oldValue = mbv.getPreviousValue().asString();
        String newValue = mbv.getString();

        // if the interval action changes, the intervals in the meters table
        // are updated according to the transition

        if (oldValue == null || oldValue.equals("ABS"))
        {
            // Each call's change code names the from-to pair; changing to the same value does
            // nothing.
            if (newValue.equals("PERCENT"))
            {
                // from absolute to percent
                PlusAPMIntervalStateUtil.updateIntervals(PlusAPMIntervalStateUtil.ABS_TO_PERCENT, mbo, relationship);
            }
            // from absolute to 'issue on prior'
            else if (newValue.equals("PRIOR"))
            {
                PlusAPMIntervalStateUtil.updateIntervals(PlusAPMIntervalStateUtil.ABS_TO_PRIOR, mbo, relationship);
            }
        }
        else if (oldValue.equals("PERCENT"))
        {
            if (newValue.equals("ABS"))
            {
                // from percent to absolute
                PlusAPMIntervalStateUtil.updateIntervals(PlusAPMIntervalStateUtil.PERCENT_TO_ABS, mbo, relationship);
            }
            // from percent to 'issue on prior'
            else if (newValue.equals("PRIOR"))
            {
                PlusAPMIntervalStateUtil.updateIntervals(PlusAPMIntervalStateUtil.PERCENT_TO_PRIOR, mbo, relationship);
            }
        }
        else if (oldValue.equals("PRIOR"))
        {
            if (newValue.equals("ABS"))
            {
                // from 'issue on prior' to absolute
                PlusAPMIntervalStateUtil.updateIntervals(PlusAPMIntervalStateUtil.PRIOR_TO_ABS, mbo, relationship);
            }
            // from 'issue on prior' to percent
            else if (newValue.equals("PERCENT"))
            {
                PlusAPMIntervalStateUtil.updateIntervals(PlusAPMIntervalStateUtil.PRIOR_TO_PERCENT, mbo, relationship);
            }
        }
    }
}
