/*
 * Lets a label's default-for-position value be picked from the non-null positions of PLUSACMBUILD,
 * copying the chosen position into defaultforpos, and gives position to the distinct base class as
 * its attribute.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboValue;
import psdi.plusa.app.common.PlusAMAXTableDistinctDomain;

public class PlusAFldCMLabelDefaultForPos extends PlusAMAXTableDistinctDomain
{
    public PlusAFldCMLabelDefaultForPos(MboValue mbv)
    {
        super(mbv);

        setRelationship("PLUSACMBUILD", "position = :defaultforpos");
        setListCriteria("position is not null");
        setLookupKeyMapInOrder(new String[]{"defaultforpos"},
                               new String[]{"position"});
    }
    
    public String getDistinctAttribute()
    {
        return "position";
    }
}
