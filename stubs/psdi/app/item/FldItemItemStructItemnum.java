/*
 * Stand-in for the host framework's class FldItemItemStructItemnum: an item number in an item
 * structure, which must name an ITEM row; it always offers a list.
 */
package psdi.app.item;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldItemItemStructItemnum extends MAXTableDomain
{
	public FldItemItemStructItemnum(MboValue mbv) throws MXException
	{
		super(mbv);
		setRelationship("ITEM", "itemnum = :" + getMboValue().getName());
	}

	public boolean hasList()
	{
		return true;
	}
}
