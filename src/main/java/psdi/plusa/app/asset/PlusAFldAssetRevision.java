/*
 * Field class for the asset revision that uses the inherited table-domain lookup unchanged.
 */
package psdi.plusa.app.asset;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldAssetRevision extends MAXTableDomain
{

    public PlusAFldAssetRevision(MboValue mbv)
    {
        super(mbv);
    }
}
