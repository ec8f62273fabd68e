/*
 * Stand-in for the host framework's class BitFlag: a set of bit flags held in a long.
 */
package psdi.util;

public class BitFlag
{
    private long flags;

    public BitFlag()
    {
    }

    public BitFlag(long flags)
    {
        this.flags = flags;
    }

    public boolean isFlagSet(long flag)
    {
        return (flags & flag) == flag;
    }

    public void setFlag(long flag, boolean state)
    {
        flags = state ? flags | flag : flags & ~flag;
    }

    public long getFlags()
    {
        return flags;
    }
}
