/*
 * A table-domain field for a location, related to LOCATIONS by LOCATION. On initialisation it
 * rewrites itself with the location code of the matching row, skipping access checks, and it is
 * left unchanged when no row matches.
 */
package psdi.plusa.app.plusanewas;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldLocation extends MAXTableDomain
{
  public PlusAFldLocation(MboValue mbv)
  {
    super(mbv);
    setRelationship("LOCATIONS", "LOCATION = :LOCATION");
  }

  public void initValue() throws MXException, RemoteException
  {
    super.initValue();
    Mbo newAsset = getMboValue().getMbo();
    if (!newAsset.isNull("location"))
    {
      MboRemote location = newAsset.getMboSet("LOCATIONS").getMbo(0);
      if (location != null)
        getMboValue().setValue(location.getString("location"), MboConstants.NOACCESSCHECK);
    }
  }
}
