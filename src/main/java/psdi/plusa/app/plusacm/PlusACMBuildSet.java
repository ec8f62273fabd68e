/*
 * Manages the set of build records: it creates each row as a PlusACMBuild, rewrites one validation
 * error so that it names the build item field, and prepares new builds. setupNewBuild derives the
 * new record's indenture and parent LCN from the selected build. It then asks nextLCN for the
 * first free suffix among records already in this set at that level and parent, writes both
 * values, and has the new build separate its suffix. The remaining methods supply the field lists
 * and labels used to filter and sort the view.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfoStatic;
import psdi.plusa.mbo.RapHierarchicalMboSet;
import psdi.plusa.orapiranha.RapException;
import psdi.plusa.util.PlusARap;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACMBuildSet extends RapHierarchicalMboSet implements
    PlusACMBuildSetRemote
{
  public PlusACMBuildSet(MboServerInterface ms) throws RapException,
      RemoteException
  {
    super(ms);
    
  }

  protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
  {
    return new PlusACMBuild(ms);
  }

  /**
   * Only a system/null error whose first parameter equals the title of builditemid is replaced, by
   * the same error carrying the title of builditem; every other failure is rethrown unchanged.
   */
  public void validate() throws MXException, RemoteException
  {
    try
    {
      super.validate();
    }
    catch (MXException e)
    {
      if (((e.getErrorGroup()).equals("system"))
          && ((e.getErrorKey()).equals("null")))
      {
        // Both titles are read from the current record's field metadata.
        MboRemote mbo = getMbo();
        MboValueInfoStatic buildItemID = mbo
            .getMboValueInfoStatic("builditemid");

        Object[] params = e.getParameters();

        if ((params != null) && ((params.length) > 0)
            && (params[0].equals(buildItemID.getTitle())))
        {
          throw new psdi.util.MXApplicationException("system", "null",
              new Object[]
              { mbo.getMboValueInfoStatic("builditem").getTitle() });
        }
      }

      throw e;
    }
  } // end-method

  /**
   * newBuild must implement PlusACMBuildRemote, since it is cast for the final call. Example: a
   * selected build at indenture 2 with lcn A01 and higherlcn A gives a CHILD at indenture 3 under
   * A01, and a sibling at indenture 2 under A.
   */
  public void setupNewBuild(MboRemote selectedBuild,
      MboRemote newBuild, int type,
      String lcnStructure) throws MXException, RemoteException
  {
    int indenture = selectedBuild.getInt("indenture");
    String higherLCN = selectedBuild.getString("higherlcn");

    if (type == PlusACMBuildRemote.CHILD)
    {
      indenture++;
      higherLCN = selectedBuild.getString("lcn");
    }

    String nextLCN = nextLCN(indenture, lcnStructure, higherLCN);

    // separateLCNSuffix is called only once the new indenture and LCN are in place.
    newBuild.setValue("indenture", indenture, 11L);
    newBuild.setValue("lcn", nextLCN, 11L);
    ((PlusACMBuildRemote) newBuild).separateLCNSuffix(lcnStructure);
  } // end-method

  /**
   * lcnStructure holds one digit per indenture level, giving that level's suffix width; a level
   * beyond its length falls back to 4. Example: structure "1223" at indenture 2 gives width 2.
   */
  private String nextLCN(int indenture, String lcnStructure,
      String higherLCN) throws RemoteException, MXException
  {
    StringBuffer lcns = new StringBuffer("");
    int stepSize = 4; // Default step size

    if ((lcnStructure.length()) >= indenture)
    {
      // A non-digit character at this position makes parseInt throw NumberFormatException.
      stepSize = Integer.parseInt(new StringBuffer().append(
          lcnStructure.charAt(indenture - 1)).append("")
          .toString()); // Create a string from
                              // a char
    }

    // Only rows held in this set are scanned, so siblings not loaded into it are not counted as
    // used.
    MboSetEnumeration setEnum = new MboSetEnumeration(this);

    // Goes through records
    while (setEnum.hasMoreElements())
    {
      MboRemote cmBuild = setEnum
          .nextMbo();

      if ((cmBuild.getInt("indenture") == indenture)
          && (((cmBuild.getString("higherlcn")).equals(higherLCN))))
      {
        // Each sibling suffix is appended with a trailing comma, e.g. "01,02,".
        lcns.append(new StringBuffer().append(
            cmBuild.getString("lcnsuffix")).append(",").toString());
      }
    }

    // Find unused LCN number
    for (int i = 1; i < Math.pow(10, stepSize); i++)
    {
      // Candidates run from 1 up to 10^width − 1, left-padded with zeros, so zero is never
      // offered. With width 2 and used list "01,02,", the first miss is "03", giving higherLCN +
      // "03".
      String candidateLCNSuffix = PlusARap.LPad(String.valueOf(i), '0',
          stepSize);

      if ((lcns.indexOf(candidateLCNSuffix)) == -1)
        return new StringBuffer().append(higherLCN).append(
            candidateLCNSuffix).toString();
    }

    // When every candidate is taken, the suffix is width X characters, e.g. higherLCN + "XX" for
    // width 2.
    return new StringBuffer().append(higherLCN).append(
        PlusARap.LPad("", 'X', stepSize)).toString(); // All the LCN for the
                                                      // indenture are used
  } // end-method

  // **************************************************************************
  // Method: getFilterFields
  // Synopsis: Returns the fields offered for filtering.
  // **************************************************************************
  public String getFilterFields()
  {
    String filterFields = "plusacmbuilditem.name,lcn";

    return filterFields;
  }

  // **************************************************************************
  // Method : getSortFields()
  // Returns the fields used for sorting in the view.
  // **************************************************************************

  public String getSortFields() throws MXException, RemoteException
  {
    // Three sort fields are matched by the three presets that getSortPresets returns.
    return ("lcn,plusacmbuilditem.name,lcn");
  }

  public String getSortLabels() throws MXException, RemoteException
  {
    // Labels are the metadata titles of the two fields, joined with a comma.
    return (new StringBuffer().append(
        this.getMboValueInfoStatic("plusacmbuilditem.name").getTitle()).append(
        ",").append(
        this.getMboValueInfoStatic("lcn").getTitle()).toString()); 
  }

  public String getSortPresets() throws MXException, RemoteException
  {
    return ("true,true,true");
  }

} // end-class
