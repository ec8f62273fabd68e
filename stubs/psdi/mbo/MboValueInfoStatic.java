/*
 * Stand-in for the host framework's class MboValueInfoStatic: the description of an attribute
 * (name, title). The stand-in keeps no titles apart from the name, so the title is the name.
 */
package psdi.mbo;

public class MboValueInfoStatic
{
    private final String name;

    public MboValueInfoStatic(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getAttributeName()
    {
        return name;
    }

    public String getTitle()
    {
        return name;
    }
}
