/*
 * Stand-in for the host framework's class SynonymDomain: a field class whose values are the
 * external values (VALUE) of a synonym domain (rows of SYNONYMDOMAIN).
 */
package psdi.mbo;

public class SynonymDomain extends MAXTableDomain
{
    public SynonymDomain(MboValue mbv)
    {
        super(mbv);
    }

    public void setDomainId(String domainId)
    {
        String id = SqlFormat.quote(domainId.toUpperCase(java.util.Locale.ROOT));
        setRelationship("SYNONYMDOMAIN", "domainid = " + id + " and value = :" + getMboValue().getName());
        setListCriteria("domainid = " + id);
    }
}
