/*
 * Holds the record passed at construction so each status subclass can change field flags on it
 * through getMbo.
 */
package psdi.plusa.app.plusanewas.virtual.status;

import psdi.mbo.MboRemote;
import psdi.plusa.app.plusanewas.virtual.PlusNAFldAccess;

public abstract class PlusANAFldAccessAbstract
    implements PlusNAFldAccess
{

    public PlusANAFldAccessAbstract(MboRemote mbo)
    {
        this.mbo = mbo;
    }

    protected MboRemote getMbo()
    {
        return mbo;
    }

    private MboRemote mbo;
}
