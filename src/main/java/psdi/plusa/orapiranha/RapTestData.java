package psdi.plusa.orapiranha;

/**
 * Writes a fixed set of linked test rows (categories, model, build, assets, installs, meters,
 * readings, dispositions) straight into the tables. Every ID starts at 3000, and related rows are
 * tied together by those shared values.
 */
public class RapTestData extends RapLogic
{
    /**
     * Constructor.
     * Note - this deletes any existing rows that use the test IDs and
     *        replaces them with test data.
     */
    public RapTestData(Rap rap)
    {
        // Construction has the side effect of deleting and re-inserting every test row, so build
        // this only against a database where rows with IDs from 3000 upward may be lost.
        super(rap);
        
        try
        {
            createData();
        }
        catch (Exception e)
        {
            // Any failure is only printed, so the constructor still returns normally; rows written
            // before the failure stay in place and nothing is committed here.
            System.out.println(e);
        }
    }

    private void createData() throws Exception
    {
        // Create the RAP test data directly in the database tables.
        
        // All the data we are creating is given ID values in the 3000 range
        // to keep clear of predefined objects. Even so, it may still collide
        // with existing data.

        // Sets up the Component Category:
        createCACat(iCatID,   "TOMAHAWK", "TOMAHAWK");              // Airframe
        // The +1 and +2 offsets on each base ID pair up across tables: catalog entry 3001 is the
        // CPU, build 3001 is the CPU build, and asset 3001 is the CPU asset.
        createCACat(iCatID+1, "CPU",      "CENTRAL PROCESSING UNIT");
        createCACat(iCatID+2, "BATTERY",  "BATTERY PACK");

        // Sets up the AirCraft's Component Master data:
        createCMModel(iModelID, "TOMAHAWK");
        // Build 3000 is used as build item, build, config and revision ID all at once, so each of
        // these rows points at the others through the same number.
        createCMBuildItem(iBuildID,   iModelID, "AIRFRAME", iCatID,
                                                            "0000");
        // Indenture 1 marks the airframe as the top of the structure, and the CPU and battery
        // builds below use indenture 2.
        createCMBuild(iBuildID, iModelID, "L", "E", 1, iBuildID, "");
        createCMConfig(iBuildID, iBuildID, iCatID, "TOMAHAWK");
        createCMRevision(iBuildID, iBuildID, 1, "REV-1");
        // These calls write nothing, because createCMFLag has an empty body.
        createCMFLag(iBuildID, 0, iBuildID, iBuildID, "MEL", 1);
        createCMFLag(iBuildID, 3, iBuildID, iBuildID, "MEL", 0);
        createCMFLag(iBuildID, 6, iBuildID, iBuildID, "MEL", 1);

        createCMBuildItem(iBuildID+1, iModelID, "CPU",
                                                iCatID+1, "1000");
        createCMBuild(iBuildID+1, iModelID, "L0001", "S", 2, iBuildID+1, "");

        createCMBuildItem(iBuildID+2, iModelID, "BATTERY",
                                                iCatID+2, "2000");
        createCMBuild(iBuildID+2, iModelID, "L0002", "S", 2, iBuildID+2, "");

        // Sets up a new airframe (asset and asset serial number):
        createAsset(iAssetID, iCatID, "TOMAHAWK");
        // The end item is registered as "R3000" against asset 3000, with config and revision both
        // set to build 3000.
        createAssetEndItem(iEIConfigID, iModelID, iBuildID, iBuildID, 
                                                                iAssetID);

        // Sets up a component asset and its serial number (ie CPU):
        createAsset(iAssetID+1, iCatID+1, "CPU");

        // Sets up a second component asset (a battery):
        createAsset(iAssetID+2, iCatID+2, "BATTERY");

        // Setup another component (that never gets installed):
        createAsset(iAssetID+3, iCatID+2, "BATTERY");

        // Sets up a Service Assembly Node for this new airframe (and ci):
        createSAOnOff(iOnOffID,   "0000", "", "TOMAHAWK", "L",     
                                            "01-JAN-85", "", iAssetID,    0);
        // Parent asset 3000 installs the CPU and the first battery under the airframe. The roots,
        // the airframe and the spare battery 3003, use 0 as "no parent".
        createSAOnOff(iOnOffID+1, "1000", "", "CPU",      "L0001", 
                                            "01-JAN-85", "", iAssetID+1, iAssetID);
        createSAOnOff(iOnOffID+2, "2000", "", "BATTERY",  "L0002", 
                                            "01-JAN-85", "", iAssetID+2, iAssetID);

        // Setup one more dis-connected battery:
        createSAOnOff(iOnOffID+3, "2000", "", "BATTERY",  "L0002", 
                                            "01-JAN-85", "", iAssetID+3, 0);

        // Sets up a Flight Hours meter for the airframe, the CPU and the battery
        createMeter(iMeterID, "FH", "CM FLIGHT HOURS");
        // Only assets 3000 to 3002 get a meter, so the uninstalled battery 3003 has none.
        createAssetMeter(iMeterID,   iAssetID,    "FH", "05-JAN-85", 10);
        createAssetMeter(iMeterID+1, iAssetID+1,  "FH", "05-JAN-85", 10);
        createAssetMeter(iMeterID+2, iAssetID+2,  "FH", "05-JAN-85", 10);

        // Creates a history of meter readings
        createMeterReading(iMeterReadingID, iAssetID,   "FH", "05-JAN-86", 11);
        // The airframe deltas alternate between small and large (11, 120, 13, 140 and so on)
        // across yearly dates, so any roll-up over this history gives distinct totals.
        createMeterReading(iMeterReadingID+1, iAssetID, "FH", "06-JAN-87", 120);
        createMeterReading(iMeterReadingID+2, iAssetID, "FH", "06-JAN-88", 13);
        createMeterReading(iMeterReadingID+3, iAssetID, "FH", "06-JAN-89", 140);
        createMeterReading(iMeterReadingID+4, iAssetID, "FH", "06-JAN-90", 15);
        createMeterReading(iMeterReadingID+5, iAssetID, "FH", "06-JAN-91", 160);
        createMeterReading(iMeterReadingID+6, iAssetID, "FH", "06-JAN-92", 17);
        // This is the only reading for the CPU, dated while the CPU is installed under the
        // airframe.
        createMeterReading(iMeterReadingID+7, iAssetID+1, "FH", "06-JAN-88",2);

        // Sets up a disposition structure and values:
        createDisposition(iCMAttrID, "DISPOSITION");
        // Value 3000 (SERVICEABLE) is flagged as the default value with 1, and 3001 is not.
        createDispositionValue(iCMAttrVID,   iCMAttrID, "SERVICEABLE", 1);
        createDispositionValue(iCMAttrVID+1, iCMAttrID, "UNSERVICEABLE", 0);

        // Sets up an actual disposition for the composite
        createDispositionStatus(iSAAttrID, iAssetID, iCMAttrID, iCMAttrVID+1, "10-FEB-90");
        // Sets up a later disposition for the composite
        createDispositionStatus(iSAAttrID+1, iAssetID, iCMAttrID, iCMAttrVID, "10-MAR-90");

        // Commit work so far...
        rap().commit();
        
        // This is reached only if every insert succeeded and the commit ran.
        System.out.println("Test data created.");
    }

    /**
     * Each create helper first deletes by primary key, so running it again replaces rows rather
     * than failing on duplicates. Values are concatenated into the SQL text, so a quote inside an
     * argument changes the statement.
     */
    private void createCACat(long catID,
                             String part,
                             String description)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACACAT where PLUSACACATID = " +
                       catID);
        // Now create the new:
        String SQL =
          "insert into PLUSACACAT " +
          "(PLUSACACATID, ITEM, PART, DESCRIPTION, HASLD, LANGCODE, " +
              "ITEMSETID) " +
          "values " +
          "('" + catID + "', '" + part + "', '" + part + "', '" +
            description + "', " + "'0', '0', '0')";
        // The part name is written to both the ITEM and PART columns.
        rap().update(SQL);
    }
    
    private void createCMModel(long modelID,
                               String model)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMMODEL where PLUSACMMODELID = " +
                       modelID);
        // Now create the new:
        String SQL =
          "insert into PLUSACMMODEL " +
          "(PLUSACMMODELID, MODEL, LCNSTRUCTURE, TOPLCN, INSTALLABLE, " +
              "LABELSYSTEM, DESCRIPTION, HASLD, LANGCODE) " +
          "values " +
          "('" + modelID + "', '" + model + "', '1', 'L', '0', " +
            "'ATA', '" + model + "', " + "'0', 'EN')";
        // The model row always uses the ATA label system and TOPLCN 'L', which matches the LCN
        // passed for the airframe build.
        rap().update(SQL);
    }
    
    private void createCMConfig(long configID,
                                long buildID,
                                long catID,
                                String model)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMCONFIG where PLUSACMCONFIGID = " +
                       configID);
        // Now create the new:
        String SQL =
          "insert into PLUSACMCONFIG " +
          "(PLUSACMCONFIGID, BUILDID, CATID, VARIATION, BASE, ABSTRACT, " +
                "DESCRIPTION, STATUS) " +
          "values " +
          "('" + configID + "', '" + buildID + "', '" + catID +
            "', '" + model + "', '1', '1', 'Base Variation', 'DRAFT')";
        // The config is written as an abstract base variation in DRAFT status.
        rap().update(SQL);
    }

    private void createCMRevision(long revisionID,
                                  long buildID,
                                  int revision,
                                  String description)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMREVISION " +
                        "where PLUSACMREVISIONID = " +
                    revisionID);
        // Now create the new:
        String SQL =
          "insert into PLUSACMREVISION " +
          "(PLUSACMREVISIONID, BUILDID, REVISION, DESCRIPTION, " +
               "AUTOUPGRADE, AUTOUPGRADEOPTOUT, HASLD, LANGCODE, DRAFT) " +
          "values " +
          "('" + revisionID + "', '" + buildID + "', '" + revision +
            "', '" + description + "', " + "'0', '0', '0', 'EN', '1')";
        // The revision is inserted with DRAFT set to '1'.
        rap().update(SQL);
    }

    private void createCMFLag(long flagID,
                              int revision,
                              long buildID,
                              long configID,
                              String flagType,
                              int value)
    throws RapException
    {
        // Flags are not created by the test data.
    }

    /**
     * Three rows share buildItemID as their key: the build item, its catalog link and its ATA
     * label.
     */
    private void createCMBuildItem(long buildItemID,
                                   long modelID,
                                   String name,
                                   long catID,
                                   String label)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMBUILDITEM " +
                        "where PLUSACMBUILDITEMID = " +
                     buildItemID);
        // Now create the new:
        String SQL =
          "insert into PLUSACMBUILDITEM " +
          "(PLUSACMBUILDITEMID, MODELID, NAME) " +
          "values " +
          "('" + buildItemID + "', '" + modelID + "', '" + name + "')";
        rap().update(SQL);

        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMXCAT " +
                        "where PLUSACMXCATID = " +
                     buildItemID);
        // Now create the new:
        String SQL2 =
          "insert into PLUSACMXCAT " +
          "(PLUSACMXCATID, BUILDITEMID, CATID, ISDEFAULT) " +
          "values " +
          "('" + buildItemID + "', '" + buildItemID + "', '" + catID +
            "', '1')";
        // ISDEFAULT '1' makes this catalog entry the default for the build item.
        rap().update(SQL2);

        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMLABEL " +
                        "where PLUSACMLABELID = " +
                     buildItemID);
        // Now create the new:
        String SQL3 =
          "insert into PLUSACMLABEL " +
          "(PLUSACMLABELID, BUILDITEMID, LABELSYSTEM, LABEL, DEFAULTFORPOS) " +
          "values " +
          "('" + buildItemID + "', '" + buildItemID + "', " +
                 "'ATA', '" + label + "', '')";
        rap().update(SQL3);
    }

    private void createCMBuild(long buildID,
                               long modelID,
                               String LCN,
                               String indicator,
                               int indenture,
                               long buildItemID,
                               String position)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMBUILD where PLUSACMBUILDID = " +
                       buildID);
        // Now create the new:
        String SQL =
          "insert into PLUSACMBUILD " +
          "(PLUSACMBUILDID, MODELID, LCN, ALC, INDICATOR, INDENTURE, " +
              "BUILDITEMID, POSITION, NONSERIALIZED) " +
          "values " +
          "('" + buildID + "', '" + modelID + "', '" + LCN + "', '00', " +
            "'" + indicator + "', '" + indenture + "', '" + buildItemID +
            "', '" + position + "', '0')";
        // ALC is fixed at '00', matching the ALC used by createSAOnOff.
        rap().update(SQL);
    }

    /**
     * The asset ID is reused as ASSETUID, ASSETNUM and the key of the serial and category history
     * rows, and it builds the serial as "SN" plus the ID, so asset 3001 gets "SN3001".
     */
    private void createAsset(long assetID,
                             long catID,
                             String description)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from ASSET where ASSETID = " +assetID);
        // Now create the new:
        String SQL =
          "insert into ASSET " +
          "(ASSETID, ASSETUID, ASSETNUM, PLUSACATID, SERIALNUM, DESCRIPTION, " +
              "REPLACECOST, TOTALCOST, YTDCOST, BUDGETCOST, ISRUNNING, " +
              "UNCHARGEDCOST, TOTUNCHARGEDCOST, TOTDOWNTIME, CHANGEDATE, " +
              "CHANGEBY, INVCOST, CHILDREN, DISABLED, SITEID, ORGID, " +
              "AUTOWOGEN, MAINTHIERCHY, MOVED, LANGCODE, HASLD, " +
              "PURCHASEPRICE) " +
          "values " +
          "('" + assetID + "', '" + assetID + "', '" + assetID +
            "', '" + catID + "', 'SN" + +assetID + "', '" + description + "', " +
            "'0', '0', '0', '0', '0', '0', " +
            "'0', '0', '01-JAN-80', '0', '0', '0', '0', '0', '0', " +
            "'0', '0', '0', 'EN', '0', '0')";
        // CHANGEDATE and the other date literals use the DD-MON-YY form; how they parse depends on
        // the database date settings.
        rap().update(SQL);

        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSASAASSETSN " +
                        "where PLUSASAASSETSNID = " +
                assetID);
        // Now create the new:
        String SQL2 =
          "insert into PLUSASAASSETSN " +
          "(PLUSASAASSETSNID, SERIAL, TRANSTIME, ASSETID, PERSONID) " +
          "values " +
          "('" + assetID + "', 'SN" + assetID + "', " +
            rap().systimestamp() + ", '" + assetID + "', 'RAP')";
        // The transaction times come from rap().systimestamp(), which is spliced in unquoted as an
        // SQL expression.
        rap().update(SQL2);

        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSASAASSETCAT " +
                        "where PLUSASAASSETCATID = " +
                        assetID);
        // Now create the new:
        String SQL3 =
          "insert into PLUSASAASSETCAT " +
          "(PLUSASAASSETCATID, CATID, TRANSTIME, ASSETID, PERSONID) " +
          "values " +
          "('" + assetID + "', '" + catID + "', " +
            rap().systimestamp() + ", '" + assetID + "', 'RAP')";
        rap().update(SQL3);
    }

    private void createAssetEndItem(long eiConfigID,
                                    long modelID,
                                    long configID,
                                    long revisionID,
                                    long assetID)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSASAEICONFIG " +
                        "where PLUSASAEICONFIGID = " +
                     eiConfigID);
        // Now create the new:
        String SQL =
          "insert into PLUSASAEICONFIG " +
          "(PLUSASAEICONFIGID, MODELID, CONFIGID, REVISIONID, " +
              "TRANSTIME, ASSETID, PERSONID) " +
          "values " +
          "('" + eiConfigID + "', '" + modelID + "', '" + configID + "', '" +
            revisionID + "', " + rap().systimestamp() + ", " +
            "'" + assetID + "', 'RAP')";
        rap().update(SQL);

        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSASAEIREG " +
                        "where PLUSASAEIREGID = " +
                     eiConfigID);
        // Now create the new:
        String SQL2 =
          "insert into PLUSASAEIREG " +
          "(PLUSASAEIREGID, REGISTRATION, TRANSTIME, ASSETID, PERSONID) " +
          "values " +
          "('" + eiConfigID + "', 'R" + assetID + "', " +
             rap().systimestamp() + ", '" + assetID + "', 'RAP')";
        // The registration is "R" plus the asset ID, for example "R3000".
        rap().update(SQL2);
    }
 
    private void createSAOnOff(long onOffID,
                               String label,
                               String position,
                               String name,
                               String LCN,
                               String on,
                               String off,
                               long assetID,
                               long parentAssetID)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSASAONOFF where PLUSASAONOFFID = " +
                       onOffID);
        // Now create the new:
        String SQL =
          "insert into PLUSASAONOFF " +
          "(PLUSASAONOFFID, LABEL, POSITION, NAME, LCN, ALC, ONTIME, OFFTIME, " +
              "ASSETID, PARENTASSETID, NONSERIALIZED) " +
          "values " +
          "('" + onOffID + "', '" + label + "', '" + position +
            "', '" + name + "', '" + LCN + "', '00', " +
            "'" + on + "', '" + off + "', " +
            "'" + assetID + "', '" + parentAssetID + "', " +  "'0')";
        // The on and off times are stored as quoted text, and an empty off time means the install
        // has not been ended.
        rap().update(SQL);
    }

    private void createMeter(long meterID,
                             String name,
                             String description)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from METER where METERID = " +
                       meterID);
        // Now create the new:
        String SQL =
          "insert into METER " +
          "(METERNAME, METERTYPE, DESCRIPTION, READINGTYPE, MEASUREUNITID, " +
              "METERID, LANGCODE, HASLD) " +
          "values " +
          "('" + name + "', 'CONTINUOUS', '" + description + "', " +
            "'DELTA', '" + name + "', '" + meterID + "', " +
            "'EN', '0')";
        // The meter name also serves as its measure unit ID.
        rap().update(SQL);
    }
    
    private void createAssetMeter(long assetMeterID,
                                  long assetID,
                                  String name,
                                  String anchorDate,
                                  int anchorCount)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from ASSETMETER where ASSETMETERID = " +
                     assetMeterID);
        // Now create the new:
        String SQL =
        "insert into ASSETMETER " +
        "(ASSETNUM, METERNAME, ACTIVE, MEASUREUNITID, SINCELASTREPAIR, " +
             "SINCELASTOVERHAUL, SINCELASTINSPECT, SINCEINSTALL, LIFETODATE, " +
             "CHANGEBY, CHANGEDATE, SITEID, ORGID, READINGTYPE, ASSETMETERID, " +
             "PLUSAANCHORDATE, PLUSAANCHORCOUNT, PLUSAISESTIMATED, " +
             "PLUSAISDEFAULT, " +
             "LANGCODE, HASLD) " +
        "values " +
        "('" + assetID + "', '" + name + "', '1', '" + name + "', " +
           "'0', '0', '0', '0', '0', 'RAP', '01-JAN-80', 'BEDFORD', 'EAGLENA', " +
             "'DELTA', '" + assetMeterID + "', " +
            "'" + anchorDate + "', '" + anchorCount + "', '0', '0', " +
             "'EN', '0')";
        // The site and org values are fixed for every asset meter. ASSETNUM is given the asset ID,
        // which matches createAsset's ASSETNUM.
        rap().update(SQL);
    }

    private void createMeterReading(long meterReadingID,
                                    long assetID,
                                    String name,
                                    String readingDate,
                                    double count)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from METERREADING " +
                        "where METERREADINGID = " +
                     meterReadingID);
        // Now create the new:
        String SQL =
          "insert into METERREADING " +
          "(METERREADINGID, ASSETNUM, METERNAME, READINGTYPE, DELTA, " +
              "READINGDATE, INSPECTOR, ENTERBY, ENTERDATE, SITEID, ORGID, " +
              "MODIFIED, ASSETID, DIDROLLOVER) " +
          "values " +
          "('" + meterReadingID + "', '" + assetID + "', '" + name + "', " +
            "'DELTA', '" + count + "', '" + readingDate + "', 'RAP', " +
            "'RAP', '" + readingDate + "', 'BEDFORD', 'EAGLENA', " +
            "'0', '" + assetID + "', '0')";
        // The count is a double, so its text is written, for example "11.0".
        rap().update(SQL);
    }

    private void createDisposition(long CMAttrID, 
                                   String name)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMATTR " +
                        "where PLUSACMATTRID = " +
                     CMAttrID);
        // Now create the new:
        String SQL =
         "insert into PLUSACMATTR " +
         "(PLUSACMATTRID, NAME, DESCRIPTION, OVERWRITESUBS, SITECHANGE, " +
              "OFFSET, ASSETCOLUMN, RECONCILED, LANGCODE, HASLD) " +
         "values " +
         "('" + CMAttrID + "', '" + name + "', '', 1, 0, 0, " +
              "'', '', " +
              "'EN', '0')";
        rap().update(SQL);
    }
    
    private void createDispositionValue(long CMAttrVID,
		                        long CMAttrID,
		                        String value,
                                        int defaultValue)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSACMATTRV " +
                        "where PLUSACMATTRVID = " +
                     CMAttrVID);
        // Now create the new:
        String SQL =
         "insert into PLUSACMATTRV " +
         "(PLUSACMATTRVID, PLUSACMATTRID, VALUE, DEFAULTVALUE) " +
         "values " +
         "('" + CMAttrVID + "', '" + CMAttrID + "', '" + value + "', " +
                        defaultValue + ")";
        // defaultValue is left unquoted so that it is stored as a number.
        rap().update(SQL);
    }

    private void createDispositionStatus(long SAAttrID,
                                         long assetID,
                                         long CMAttrID,
                                         long CMAttrVID,
                                         String dispDate)
    throws RapException
    {
        // Kill the old data (if any), before creating the new:
        rap().update("delete from PLUSASAATTR " +
                        "where PLUSASAATTRID = " +
                     SAAttrID);
        // Now create the new:
        String SQL =
          "insert into PLUSASAATTR " +
          "(PLUSASAATTRID, ASSETID, ATTRID, ATTRVID, " +
              "TRANSDATE, COMMENTS, PERSONID, ORGID, SITEID) " +
          "values " +
          "('" + SAAttrID + "', '" + assetID + "', '" + CMAttrID + "', '" +
            "" + CMAttrVID + "', '" + dispDate + "', '', " +
            "0, 0, 0" +
            ")";
        // The person, org and site columns are set to 0, and the later transaction date
        // (10-MAR-90) is the serviceable one.
        rap().update(SQL);
    }

    private long iCatID     = 3000;
    private long iModelID   = 3000;
    private long iBuildID   = 3000;
    private long iAssetID   = 3000;
    private long iOnOffID   = 3000;
    private long iEIConfigID = 3000;
    private long iMeterID   = 3000;
    private long iMeterReadingID   = 3000;
    private long iCMAttrID  = 3000;
    private long iCMAttrVID = 3000;
    private long iSAAttrID = 3000;
}
