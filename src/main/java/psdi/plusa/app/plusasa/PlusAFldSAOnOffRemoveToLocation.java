/*
 * Validates the remove-to location against LOCATIONS by location code. When removetosite is set,
 * the lookup list is narrowed to that site, and a chosen location is copied into removetolocation.
 */
package psdi.plusa.app.plusasa;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusAFldSAOnOffRemoveToLocation extends MAXTableDomain
{
	public PlusAFldSAOnOffRemoveToLocation(MboValue mbv)
	{
		super(mbv);
		setRelationship("LOCATIONS", "location = :removetolocation");
		addConditionalListWhere("removetosite", "1", "siteid = :removetosite");
		setLookupKeyMapInOrder(
			new String[]{
				"removetolocation"
			}, 
			new String[]{
				"location"
			}
		);
	}
	
}
