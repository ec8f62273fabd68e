/*
 * Standard work order number field, but when its record's owner implements PlusASAOnOffRemote, the
 * lookup is pointed at WORKORDER.
 */
package psdi.plusa.app.workorder;

import psdi.app.workorder.FldWOWONum;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.plusa.app.plusasa.PlusASAOnOffRemote;
import psdi.util.MXException;

public class PlusAFldWOWONum extends FldWOWONum
{

	public PlusAFldWOWONum(MboValue mbv) throws MXException
	{
		super(mbv);
		MboRemote owner = mbv.getMbo().getOwner();
		if( owner != null && owner instanceof PlusASAOnOffRemote )
		{
			// The match on wonum, orgid and siteid binds values from the current record; the key
			// map then copies the chosen wonum back into wonum.
			setRelationship( "WORKORDER", "wonum = :wonum and orgid = :orgid and siteid = :siteid" );
			setLookupKeyMapInOrder( new String[] { "wonum" }, new String[] { "wonum" } );
		}
	}

}
