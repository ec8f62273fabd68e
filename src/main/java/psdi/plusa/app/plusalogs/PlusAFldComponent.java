/*
 * Lookup field that matches its value to the label column of the plusacmlabel relationship and
 * maps the chosen label back into this attribute.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MboValue;

public class PlusAFldComponent extends psdi.mbo.MAXTableDomain
{
    public PlusAFldComponent(MboValue mbv)
    {
        super(mbv);
        String attribute = getMboValue().getAttributeName();
        setRelationship("plusacmlabel", "label = :" + getMboValue().getAttributeName());
        setLookupKeyMapInOrder(new String[] { attribute }, new String[] { "label" });      
    }
}
