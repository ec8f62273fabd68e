/*
 * Validates the follow-on work type against WORKTYPE. The lookup lists only work types whose class
 * is a synonym of WORKORDER, narrowed to the record's organisation, and copies the chosen worktype
 * into followonworktype.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldSAOnOffFollowOnWorkType extends MAXTableDomain
{
	
	public PlusAFldSAOnOffFollowOnWorkType(MboValue mbv)
	{
		super(mbv);
		setRelationship("WORKTYPE", "worktype = :followonworktype");
		setListCriteria("(woclass in (select value from synonymdomain where domainid ='WOCLASS' and maxvalue ='WORKORDER'))");
		addConditionalListWhere("orgid", "1", "orgid = :orgid");
		setLookupKeyMapInOrder(
			new String[]{
				"followonworktype"
			}, 
			new String[]{
				"worktype"
			}
		);
		
	}
	
}
