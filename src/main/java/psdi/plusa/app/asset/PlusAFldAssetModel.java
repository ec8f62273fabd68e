/*
 * Field class for the asset model that adds nothing to the inherited table-domain lookup.
 */
package psdi.plusa.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldAssetModel extends MAXTableDomain
{
    public PlusAFldAssetModel(MboValue mbv)
    {
        super(mbv);
    }
}
