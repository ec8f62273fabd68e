/*
 * Validates a field against MEASUREUNIT rows whose measureunitid equals the field's value, and
 * copies the chosen lookup value back into that field.
 */
package psdi.plusa.app.plusalogs;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldUnits extends MAXTableDomain {
	public PlusAFldUnits(MboValue mbv) throws MXException {
		super(mbv);
		String thisAttrName = getMboValue().getAttributeName();
		
		setRelationship("MEASUREUNIT", "measureunitid=:" + thisAttrName);
		setLookupKeyMapInOrder(new String[] { thisAttrName }, new String[] { "measureunitid" });
	}

}
