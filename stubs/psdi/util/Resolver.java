/*
 * Stand-in for the host framework's class Resolver: resolves a message group and key to its text.
 * No message catalogue is kept, so the text is "group/key".
 */
package psdi.util;

public class Resolver
{
    private static final Resolver RESOLVER = new Resolver();

    public static Resolver getResolver()
    {
        return RESOLVER;
    }

    public MXApplicationException getMessage(String group, String key)
    {
        return new MXApplicationException(group, key);
    }
}
