/*
 * Stand-in for the host framework's class ALNDomain: a field class over a list of values. The
 * stand-in keeps no attribute-to-domain dictionary, so the list is the relationship and list
 * criteria that a subclass sets (see MAXTableDomain).
 */
package psdi.mbo;

public class ALNDomain extends MAXTableDomain
{
    public ALNDomain(MboValue mbv)
    {
        super(mbv);
    }
}
