/*
 * Field class for the asset variation that adds nothing to the inherited table-domain lookup.
 */
package psdi.plusa.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldAssetVariation extends MAXTableDomain
{

    public PlusAFldAssetVariation(MboValue mbv)
    {
        super(mbv);
    }
}
