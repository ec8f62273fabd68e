/*
 * Stand-in for the host framework's class MXTransaction: the MboSets saved together in one
 * database transaction (see MboSet.save).
 */
package psdi.txn;

import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboSet;

public class MXTransaction
{
    private final List<MboSet> sets = new ArrayList<>();
    private boolean saving;

    /** Adds a set to the transaction, once. */
    public void add(MboSet set)
    {
        if (!sets.contains(set))
            sets.add(set);
    }

    public List<MboSet> getSets()
    {
        return sets;
    }

    /** Whether the transaction is being written (between the start of the save and its commit). */
    public boolean isSaving()
    {
        return saving;
    }

    public void setSaving(boolean saving)
    {
        this.saving = saving;
    }
}
