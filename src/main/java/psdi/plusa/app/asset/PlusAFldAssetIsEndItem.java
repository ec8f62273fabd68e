/*
 * Field class for the end-item flag; adds no behaviour to MboValueAdapter.
 */
package psdi.plusa.app.asset;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;

public class PlusAFldAssetIsEndItem extends MboValueAdapter
{
	public PlusAFldAssetIsEndItem(MboValue mbv)
	{
		super(mbv);
	}
}
