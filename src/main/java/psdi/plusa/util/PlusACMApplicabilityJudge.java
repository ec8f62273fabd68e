package psdi.plusa.util;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

// **************************** ACM Applicability Verification Toolkit ****************************

/** <P>Checks positions, part numbers, events, formulas and meter labels against the applicability
    rules (PLUSACMAPPLE) for an install path, configuration and serial range.</P>
    <P>SetApplicabilityDirectives must be called before each Check call.</P>
    @see #CheckPosition
    @see #CheckPart
    @see #CheckEvent
    @see #CheckFormula
    @see #CheckLabel
 */
public class PlusACMApplicabilityJudge  
{

	/**
	    Constructor for a primary judge
	 */
	public PlusACMApplicabilityJudge(UserInfo ui)
	{
	    // A primary judge has no parent and owns its own dependent part checker.
	    userInfo = ui;
	}

/**
    Constructor for a secondary judge used to evaluate secondary clauses of a rule
 */
public PlusACMApplicabilityJudge(UserInfo ui, PlusACMApplicabilityJudge p)
/*************************************************************************/
{
    userInfo = ui;
    // The parent is the judge whose secondary clause is being evaluated. Dependent part state is
    // shared through it.
    m_ParentJudge = p;
}
   //                                     Private Variables
   private UserInfo userInfo;
   /**
    * This flag is set by SetApplicabilityDirectives and cleared by each public Check call.
    */
   private boolean m_bApplicabilityDirectivesSet = false;
   private boolean m_bInstallPathDir;
   private boolean m_bConfigurationDir;
   private boolean m_bSerialEffectivityDir;
   private boolean m_bDependentPartDir;
   private PlusACMApplicabilityJudge m_ParentJudge;
   private PlusACMDependentPart m_CMDependentPart;
   private int m_iRev;
   private long m_rxPathID                  = 0L;
   private long m_rxConfigID                = 0L;
   private long m_rxCatID                   = 0L;
   private String m_sRXSerial;
   private long m_ryBuildID                 = 0L;
   private long m_ryCatID                   = 0L;
   private long m_ryMasterPMID              = 0L;
   private long m_ryMeterID                 = 0L;
   private long m_ryFormulaID               = 0L;
   private long m_ryLabelID                 = 0L;
   /**
    * This holds the ID of the rule found by the last ReadRule or made by the last CreateRule, or 0
    * if there is none. The Make, GetFlag and SetFlag methods depend on it being current.
    */
   private long m_sAppleID                  = 0L;

   /**
      Sets directives for deciding which applicability rules are considered.  
       Must be called before each call to a public Check method (CheckPosition, CheckPart, CheckEvent, CheckFormula, CheckLabel).
      @param bInstallPath Consider install path rules?
      @param bConfiguration Consider configuration rules?
      @param bSerialEffectivity Consider serial range rules?
      @param bDependentPart Consider dependent part checks?
    */
   public void SetApplicabilityDirectives(boolean bInstallPath, boolean bConfiguration, boolean bSerialEffectivity, boolean bDependentPart)
   /******************************************************************************************************************************/
   {
      m_bApplicabilityDirectivesSet = true;
      m_bInstallPathDir = bInstallPath;
      m_bConfigurationDir = bConfiguration;
      m_bSerialEffectivityDir = bSerialEffectivity;
      m_bDependentPartDir = bDependentPart;
   }

  /**
     @return The parent judge, if this one is a secondary judge, or else null.
    */
   public PlusACMApplicabilityJudge Parent()
   /***************************************/
   {
      return m_ParentJudge;
   }

  /**
     @return True if this judge has no parent.
    */
   private boolean Primary()
   /***********************/
   {
      // A judge made with the one-argument constructor is primary. Secondary judges always carry a
      // parent.
      return Parent() == null;
   }



/**
    Determines whether a position is applicable.  Directives must be set 
    before this method is called. 
    @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param rxConfigID Configuration
    @param rxCatID Category
    @param rxSerial Serial Number
    @param ryBuildID Build
    @return Zero if valid check, negative message code if invalid.
 */
public int CheckPosition(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ryBuildID)
/********************************************************************************************************/
throws RemoteException, MXException
{
   // Directives are single use. They are cleared on entry, so each Check call needs its own
   // SetApplicabilityDirectives call, or it returns -99 without checking anything.
   if (!m_bApplicabilityDirectivesSet)
      return -99;
   m_bApplicabilityDirectivesSet = false;
   // The context is stored before checking so that secondary clauses met during this check can run
   // their own checks with the same keys.
   m_iRev        = iRev;
   m_rxPathID    = rxPathID;
   m_rxConfigID  = rxConfigID;
   m_rxCatID     = rxCatID;
   m_sRXSerial   = rxSerial;
   m_ryBuildID   = ryBuildID;
   return CheckPO(iRev, rxPathID, rxConfigID, rxCatID, rxSerial, ryBuildID);
}

/**
    Determines whether a position and part number are applicable.
   Directives must be set before this method is called. 
   @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param rxConfigID Configuration
   @param rxCatID Category
    @param rxSerial Serial Number
   @param ryBuildID Build
   @param ryCatID Part Number Category
    @return Zero or 1 (dependent part checks pending) if valid check, negative message code if invalid.
 */
public int CheckPart(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ryBuildID, long ryCatID)
/***************************************************************************************************************/
throws RemoteException, MXException
{
   if (!m_bApplicabilityDirectivesSet)
      return -99;
   m_bApplicabilityDirectivesSet = false;
   m_iRev        = iRev;
   m_rxPathID    = rxPathID;
   m_rxConfigID  = rxConfigID;
   m_rxCatID     = rxCatID;
   m_sRXSerial   = rxSerial;
   m_ryBuildID   = ryBuildID;
   m_ryCatID     = ryCatID;
   return CheckPA(iRev, rxPathID, rxConfigID, rxCatID, rxSerial, ryBuildID, ryCatID);
}

/**
   Performs the dependent part checks that are still pending.
   @param bdiCheckID Check ID passed on to the dependent part checker
   @return The dependent part checker's result, or null if there is no dependent part checker
 */
public String PerformPendingPartChecks(long bdiCheckID)
/*****************************************************/
throws RemoteException, MXException
{
   // On a primary judge this call creates the checker if needed, so null is only possible through
   // a parent chain.
   if (CMDependentPart() == null)
      return null;
   return CMDependentPart().PerformPendingPartChecks(bdiCheckID);
}

/**
    Determines whether a position, part number and event are applicable,
   including the part number check.  Directives must be set before this method
   is called. 
   @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param rxConfigID Configuration
   @param rxCatID Category
    @param rxSerial Serial Number
   @param ryBuildID Build
   @param ryCatID Part Number Category
   @param ryEventID Master PM
    @return Zero if valid check, negative message code if invalid.
 */
public int CheckEvent(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ryBuildID, long ryCatID, long ryEventID)
/*****************************************************************************************************************************/
throws RemoteException, MXException
{
   if (!m_bApplicabilityDirectivesSet)
      return -99;
   m_bApplicabilityDirectivesSet = false;
   m_iRev        = iRev;
   m_rxPathID    = rxPathID;
   m_rxConfigID  = rxConfigID;
   m_rxCatID     = rxCatID;
   m_sRXSerial   = rxSerial;
   m_ryBuildID      = ryBuildID;
   m_ryCatID        = ryCatID;
   m_ryMasterPMID   = ryEventID;
   // This overload always includes the part number check.
   return CheckEV(iRev, rxPathID, rxConfigID, rxCatID, rxSerial, ryBuildID, ryCatID, ryEventID, true);
}

/**
    Determines whether a position, part number and event are applicable.
   Directives must be set before this method is called. 
   @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param rxConfigID Configuration
   @param rxCatID Category
    @param rxSerial Serial Number
   @param ryBuildID Build
   @param ryCatID Part Number Category
   @param ryEventID Master PM
   @param bCheckPA Also check the part number?
    @return Zero if valid check, negative message code if invalid.
 */
public int CheckEvent(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ryBuildID, long ryCatID, long ryEventID, boolean bCheckPA)
/*****************************************************************************************************************************/
throws RemoteException, MXException
{
   if (!m_bApplicabilityDirectivesSet)
      return -99;
   m_bApplicabilityDirectivesSet = false;
   m_iRev        = iRev;
   m_rxPathID    = rxPathID;
   m_rxConfigID  = rxConfigID;
   m_rxCatID     = rxCatID;
   m_sRXSerial   = rxSerial;
   m_ryBuildID      = ryBuildID;
   m_ryCatID        = ryCatID;
   m_ryMasterPMID   = ryEventID;
   return CheckEV(iRev, rxPathID, rxConfigID, rxCatID, rxSerial, ryBuildID, ryCatID, ryEventID, bCheckPA);
}

/**
    Determines whether a formula is applicable.  Directives must be set before this method
   is called. 
   @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param rxConfigID Configuration
   @param rxCatID Category
    @param rxSerial Serial Number
   @param ryBuildID Build
   @param ryMeterID Meter
   @param ryFormulaID Formula
    @return Zero if valid check, negative message code if invalid.
 */
public int CheckFormula(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ryBuildID, long ryMeterID, long ryFormulaID)
/****************************************************************************************************************************/
throws RemoteException, MXException
{
   if (!m_bApplicabilityDirectivesSet)
      return -99;
   m_bApplicabilityDirectivesSet = false;
   m_iRev        = iRev;
   m_rxPathID    = rxPathID;
   m_rxConfigID  = rxConfigID;
   m_rxCatID     = rxCatID;
   m_sRXSerial   = rxSerial;
   m_ryBuildID    = ryBuildID;
   m_ryMeterID    = ryMeterID;
   m_ryFormulaID  = ryFormulaID;
   return CheckFM(iRev, rxPathID, rxConfigID, rxCatID, rxSerial, ryBuildID, ryMeterID, ryFormulaID);
}

/**
   Determines whether a meter label is applicable.  Directives must be set before
   this method is called.
   @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param rxConfigID Configuration
   @param ryBuildID Build
   @param ryLabelID Meter Label
    @return Zero if valid check, negative message code if invalid.
 */
public int CheckLabel(int iRev, long rxPathID, long rxConfigID, long ryBuildID, long ryLabelID)
/*********************************************************************************/
throws RemoteException, MXException
{
   if (!m_bApplicabilityDirectivesSet)
      return -99;
   m_bApplicabilityDirectivesSet = false;
   m_iRev        = iRev;
   m_rxPathID     = rxPathID;
   m_rxConfigID   = rxConfigID;
   m_ryBuildID    = ryBuildID;
   m_ryLabelID    = ryLabelID;
   return CheckLA(iRev, rxPathID, rxConfigID, ryBuildID, ryLabelID);
}



/**
    Position check: install path (X1), configuration (XF) and serial range (XE)
    rules, each only if enabled by the directives and the build flags.
    @return Zero if valid check, negative message code if invalid.
 */
private int CheckPO(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ry1)
/*********************************************************************************************************/
throws RemoteException, MXException
{
   // Each rule type is consulted only when its directive is on and the matching build flag is set.
   // When either is off, the check is skipped and counts as passing.
   if (m_bInstallPathDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD", Long.toString(ry1), "POIPDP")
         &&  !CheckX1(iRev, rxPathID, ry1))
      return -1; // PO

   if (m_bConfigurationDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD", Long.toString(ry1), "POEIDP")
         &&  !CheckXF(iRev, rxConfigID, ry1))
      return -2; // PO

   if (m_bSerialEffectivityDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD", Long.toString(ry1), "POEISE")
         &&  !CheckSE("XE", iRev, ry1, rxCatID, rxSerial, ry1, 0L, 0L, 0L, 0L))
      return -3; // PO

   return 0;
}

/**
    Part number check: the position check, then install path (H1), configuration (HO)
   and serial range (HN) rules, and dependent part checks.
    @return Zero or 1 (dependent part checks pending) if valid check, negative message code if invalid.
 */
private int CheckPA(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ry1, long ry2)
/**************************************************************************************************************/
throws RemoteException, MXException
{
   int iCheck = CheckPO(iRev, rxPathID, rxConfigID, rxCatID, rxSerial, ry1);
   if (iCheck < 0)
      return iCheck;

   // Part-level flags are keyed on build and part number category joined by '$', matching the
   // compound table name.
   if (m_bInstallPathDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT", ry1 + "$" + ry2, "PAIPDP"))
   {
      if (!CheckH1(iRev, rxPathID, ry1, ry2))
         return -4; // PA

      // An H1 rule flagged ABS makes the part applicable as soon as the path rule passes.
      // Configuration, serial range and dependent part checks are skipped, and the result is 0
      // even when dependent checks are already pending.
      if (GetFlagH1(iRev, rxPathID, ry1, ry2, "ABS"))
         return 0;
   }

   if (m_bConfigurationDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT", ry1+"$"+ry2, "PAEIDP")
         &&  !CheckHO(iRev, rxConfigID, ry1, ry2))
      return -5; // PA

   if (m_bSerialEffectivityDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT", ry1+"$"+ry2, "PAEISE")
         &&  !CheckSE("HN", iRev, ry1, rxCatID, rxSerial, ry1, ry2, 0L, 0L, 0L))
      return -6; // PA

   if (m_bDependentPartDir
         &&  ( PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT", ry1+"$"+ry2, "PAHPDP")
               || PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT", ry1+"$"+ry2, "PAXPDP")))
   {
      // The assembly is found by category and serial number. If nothing matches, 0 is passed on as
      // the higher item.
      MboSetRemote assetSet = MXServer.getMXServer().getMboSet("ASSET", userInfo);
      SqlFormat sqf = new SqlFormat("plusacatid = :1 and serialnum = :2");
      sqf.setLong(1, rxCatID);
      sqf.setObject(2, "ASSET", "SERIALNUM", rxSerial);
      assetSet.setWhere(sqf.format());
      assetSet.reset();
      long sHigherItemID = 0;
      MboRemote asset = assetSet.getMbo(0);
      if (asset != null)
      {
         sHigherItemID = asset.getLong("assetid");
      }
      CheckDependentParts(iRev, rxPathID, ry1, ry2, sHigherItemID);
   }

   // CMDependentPart creates the checker when it is asked for, so on a primary judge this is never
   // null and the result here is always 1.
   if (CMDependentPart() != null)
      return 1;

   return 0;
}

/**
    Event check: the part number check if bCheckPA is true, then install path (C1),
   configuration (C2) and serial range (C3) rules.
    @return Zero if valid check, negative message code if invalid.
 */
private int CheckEV(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ry1, long ry2, long ry3, boolean bCheckPA)
/*********************************************************************************************************************************************/
throws RemoteException, MXException
{
   // When false, only the event rules run, and the position and part number results are not
   // considered.
   if (bCheckPA)
   {
      int iCheck = CheckPA(iRev, rxPathID, rxConfigID, rxCatID, rxSerial, ry1, ry2);
      if (iCheck < 0)
         return iCheck;
   }

   if (m_bInstallPathDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT$PLUSALFEVENT", ry1+"$"+ry2+"$"+ry3, "EVIPDP")
         &&  !CheckC1(iRev, rxPathID, ry1, ry2, ry3))
      return -7; // EV

   if (m_bConfigurationDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT$PLUSALFEVENT", ry1+"$"+ry2+"$"+ry3, "EVEIDP")
         &&  !CheckC2(iRev, rxConfigID, ry1, ry2, ry3))
      return -8; // EV

   if (m_bSerialEffectivityDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD$PLUSACACAT$PLUSALFEVENT", ry1+"$"+ry2+"$"+ry3, "EVEISE")
         &&  !CheckSE("C3", iRev, ry1, rxCatID, rxSerial, ry1, ry2, ry3, 0L, 0L))
      return -9; // EV

   return 0;
}

/**
    Formula check: install path (C4), configuration (C5) and serial range (C6) rules.
   @return Zero if valid check, negative message code if invalid.
 */
private int CheckFM(int iRev, long rxPathID, long rxConfigID, long rxCatID, String rxSerial, long ry1, long ry2, long ry3)
/*********************************************************************************************************************************************/
throws RemoteException, MXException
{
   if (m_bInstallPathDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD", Long.toString(ry1), "FMIPDP")
         &&  !CheckC4(iRev, rxPathID, ry1, ry2, ry3))
      return -21; // Formula

   if (m_bConfigurationDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD", Long.toString(ry1), "FMEIDP")
         &&  !CheckC5(iRev, rxConfigID, ry1, ry2, ry3))
      return -22; // Formula

   if (m_bSerialEffectivityDir
         &&  PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMBUILD", Long.toString(ry1), "FMEISE")
         &&  !CheckSE("C6", iRev, ry1, rxCatID, rxSerial, ry1, ry2, ry3, 0L, 0L))
      return -23; // Formula

   return 0;
}

/**
   Meter label check: install path (X4) and configuration (X5) rules.
   @return Zero if valid check, negative message code if invalid.
 */
private int CheckLA(int iRev, long rxPathID, long rxConfigID, long ry1, long ry2)
/*********************************************************************************************************************************************/
throws RemoteException, MXException
{
   // Label checks have no build-flag gate and no serial range rule. The directive alone enables
   // each rule.
   if (m_bInstallPathDir && !CheckX4(iRev, rxPathID, ry1, ry2))
      return -31; // Label

   if (m_bConfigurationDir && !CheckX5(iRev, rxConfigID, ry1, ry2))
      return -32; // Label

   return 0;
}



/**
   Serial range check.  Evaluates the rule of the given type for each serial range
   of the category; the serial number must fall in a positive range and in no negative one.
   @param sAppleType Rule type (XE, HN, C3 or C6)
   @param iRev Revision of this ACM configuration
   @return True if the serial number is applicable
 */
private boolean CheckSE(String sAppleType, int iRev, long ry1, long rxCatID, String rxSerial, long sParamA, long sParamB, long sParamC, long sParamD, long sParamE)
/**************************************************************************************************************************************/
throws RemoteException, MXException
{
   // Use the category of the base configuration of the category's build, if there is one
   long buildID = 0L;
   // The category is looked up as a non-base configuration. If one is found, its build's base
   // configuration supplies the category whose serial ranges are used. Otherwise rxCatID is used
   // unchanged.
   MboSetRemote cmConfigSet = MXServer.getMXServer().getMboSet("PLUSACMCONFIG", userInfo);
   SqlFormat sqf = new SqlFormat("catid = :1 and base = :2");
   sqf.setLong(1, rxCatID);
   sqf.setBoolean(2, false);
   cmConfigSet.setWhere(sqf.format());
   cmConfigSet.reset();
   MboRemote cmConfig = cmConfigSet.getMbo(0);
   if (cmConfig != null)
   {
      buildID = cmConfig.getLong("buildid");
   }
   if (buildID != 0)
   {
      sqf = new SqlFormat("buildid = :1 and base = :2");
      sqf.setLong(1, buildID);
      sqf.setBoolean(2, true);
      cmConfigSet.setWhere(sqf.format());
      cmConfigSet.reset();
      cmConfig = cmConfigSet.getMbo(0);
      if (cmConfig != null)
      {
         rxCatID = cmConfig.getLong("catid");
      }
   }

   // Retrieve the serial ranges configured for the category
   sqf = new SqlFormat("catid = :1");
   sqf.setLong(1, rxCatID);
   MboSetRemote caCatSRSet = MXServer.getMXServer().getMboSet("PLUSACACATSR", userInfo);
   caCatSRSet.setWhere(sqf.format());
   caCatSRSet.reset();
   boolean bSEPos = false;
   boolean bSENeg = false;
   // Each serial range carries its own rule. A matching range with a negative rule ends the loop
   // at once and vetoes the result. If no matching range has a positive rule, the result is also
   // false, including when the category has no ranges.
   for (MboRemote caCatSR = caCatSRSet.moveFirst(); caCatSR != null; caCatSR = caCatSRSet.moveNext())
   {
      // The range's unique ID is used as rx1 of the rule, so every range is looked up separately.
      long sRXSerialRangeID = caCatSR.getUniqueIDValue();
      boolean bRulePositive = false;
      if (sAppleType.equals("XE"))
      {
         bRulePositive = CheckXE(iRev, sRXSerialRangeID, sParamA);
      }
      else
      if (sAppleType.equals("HN"))
      {
         bRulePositive = CheckHN(iRev, sRXSerialRangeID, sParamA, sParamB);
      }
      else
      if (sAppleType.equals("C3"))
      {
         bRulePositive = CheckC3(iRev, sRXSerialRangeID, sParamA, sParamB, sParamC);
      }
      else
      if (sAppleType.equals("C6"))
      {
         bRulePositive = CheckC6(iRev, sRXSerialRangeID, sParamA, sParamB, sParamC);
      }
      PlusACMSRExp cmSRExp = new PlusACMSRExp();
      cmSRExp.setExp(caCatSR.getString("srexpression"));

      if (bRulePositive)
      {
         if (cmSRExp.inRange(rxSerial))
            bSEPos = true;
      }
      else
      {
         if (cmSRExp.inRange(rxSerial))
         {
            bSENeg = true;
            break;
         }
      }
   }
   // Example: ranges A (positive rule) and B (negative rule), with the serial inside both, give
   // false. With the serial inside A only, the result is true.
   return bSEPos && !bSENeg;
}

private void CheckDependentParts(int iRev, long rxPathID, long ry1, long ry2, long higherItemID)
/**********************************************************************************************/
throws RemoteException, MXException
{
   // Primary() tells the dependent part checker whether this call comes from a top-level check or
   // from inside a secondary clause.
   CMDependentPart().CheckPart(iRev, rxPathID, ry1, ry2, Primary(), higherItemID);
}

  /**
     For primary judges, returns this judge's dependent part checker, creating it when needed.  For secondary judges, returns the parent's dependent part checker.
    */
public PlusACMDependentPart CMDependentPart()
/*******************************************/
{
   // Only the root judge owns a checker. Secondary judges delegate up the chain, so every nested
   // clause adds its pending checks to one shared instance.
   if (Primary())
   {
      if (m_CMDependentPart == null)
         m_CMDependentPart = new PlusACMDependentPart(userInfo);
      return m_CMDependentPart;
   }
   else
   {
      return Parent().CMDependentPart();
   }
}

   /**
    Install path - position rule
    @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param ryBuildID Build
    @return Rule value
    */
public boolean CheckX1(int iRev, long rxPathID, long ryBuildID)   
/*******************************************************/
throws RemoteException, MXException
{ return ReadRule("X1", iRev, rxPathID, 0, 0, ryBuildID, 0, 0, 0, 0); }

   /**
    * The Make methods read first so that m_sAppleID names the current rule. It is updated only if
    * it belongs to exactly this revision; otherwise a new rule is created.
    */
   public void MakeX1(int rev, long rxPathID, long ryBuildID, boolean bValue)   
   /*******************************************************************/
   throws RemoteException, MXException
   { CheckX1(rev, rxPathID, ryBuildID);
    if (!UpdateRule(bValue, rev))
    CreateRule("X1", rev, rxPathID, 0, 0, ryBuildID, 0, 0, 0, 0, bValue); }


   /**
    Configuration - position rule
    @param iRev Revision of this ACM configuration
    @param rxConfigID Configuration
    @param ryBuildID Build
    @return Rule value
    */
public boolean CheckXF(int iRev, long rxConfigID, long ryBuildID)   
/*******************************************************/
throws RemoteException, MXException
{ return ReadRule("XF", iRev, rxConfigID, 0, 0, ryBuildID, 0, 0, 0, 0); }

 public void MakeXF(int rev, long rxConfigID, long ryBuildID, boolean bValue)   
   /*******************************************************************/
   throws RemoteException, MXException
   { CheckXF(rev, rxConfigID, ryBuildID);
    if (!UpdateRule(bValue, rev))
    CreateRule("XF", rev, rxConfigID, 0, 0, ryBuildID, 0, 0, 0, 0, bValue); }

   /**
    * Flags belong to the rule found by the read. When no rule exists, m_sAppleID is 0 and the flag
    * is looked up under "0".
    */
   public boolean GetFlagXF
   /**********************/
   (int iRev, long rxConfigID, long ryBuildID,
    String sFlagType)
   /***************/
   throws RemoteException, MXException
   {
      CheckXF(iRev, rxConfigID, ryBuildID);

      return PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMAPPLE", Long.toString(m_sAppleID), sFlagType);
   }

   public void SetFlagXF
   /*******************/
   (int iRev, long rxConfigID, long ryBuildID,
    String sFlagType, boolean bValue)
   /*****************************/
   throws RemoteException, MXException
   {
      CheckXF(iRev, rxConfigID, ryBuildID);
       // When no rule exists, one is created before the flag is stored, so the flag always has a
       // rule to attach to. XF rules are created positive.
       if (m_sAppleID == 0)
         CreateRule("XF", iRev, rxConfigID, 0, 0, ryBuildID, 0, 0, 0, 0, true);

      PlusACMBooleanFlag.SetFlag(userInfo, "PLUSACMAPPLE", Long.toString(m_sAppleID), sFlagType, bValue);
   }

   public boolean CheckXE(int iRev, long rxSerialRangeID, long ryBuildID) 
   /**************************************************************/
    throws RemoteException, MXException
    { return ReadRule("XE", iRev, rxSerialRangeID, 0, 0, ryBuildID, 0, 0, 0, 0); }

   public void MakeXE(int rev, long rxSerialRangeID, long ryBuildID, boolean bValue) 
   /**************************************************************************/
    throws RemoteException, MXException
    { CheckXE(rev, rxSerialRangeID, ryBuildID);
    if (!UpdateRule(bValue, rev))
    CreateRule("XE", rev, rxSerialRangeID, 0, 0, ryBuildID, 0, 0, 0, 0, bValue); }

   /**
    Install path - meter label rule
    @param iRev Revision of this ACM configuration
    @param rxPathID Install path
    @param ryBuildID Build
    @param ryLabelID Meter Label
    @return Rule value
    */
public boolean CheckX4(int iRev, long rxPathID, long ryBuildID, long ryLabelID)   
/******************************************************************/
throws RemoteException, MXException
{ return ReadRule("X4", iRev, rxPathID, 0, 0, ryBuildID, ryLabelID, 0, 0, 0); }

   public void MakeX4(int rev, long rxPathID, long ryBuildID, long ryLabelID, boolean bValue)   
   /*****************************************************************************/
   throws RemoteException, MXException
   {
    CheckX4(rev, rxPathID, ryBuildID, ryLabelID);
    if (!UpdateRule(bValue, rev))
    CreateRule("X4", rev, rxPathID, 0, 0, ryBuildID, ryLabelID, 0, 0, 0, bValue);
   }


   /**
    Configuration - meter label rule
    @param iRev Revision of this ACM configuration
    @param rxConfigID Configuration
    @param ryBuildID Build
    @param ryLabelID Meter Label
    @return Rule value
    */
public boolean CheckX5(int iRev, long rxConfigID, long ryBuildID, long ryLabelID)   
/*****************************************************************/
throws RemoteException, MXException
{ return ReadRule("X5", iRev, rxConfigID, 0, 0, ryBuildID, ryLabelID, 0, 0, 0); }

   public void MakeX5(int rev, long rxConfigID, long ryBuildID, long ryLabelID, boolean bValue)   
   /*******************************************************************************/
   throws RemoteException, MXException
   { CheckX5(rev, rxConfigID, ryBuildID, ryLabelID);
    if (!UpdateRule(bValue, rev))
    CreateRule("X5", rev, rxConfigID, 0, 0, ryBuildID, ryLabelID, 0, 0, 0, bValue); }

    

   /**
    Install path - part number rule
    @param rev Revision of this ACM configuration
    @param rxPathID Install path
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @return Rule value
    */
public boolean CheckH1(int rev, long rxPathID, long ryBuildID, long ryCatID)   
 /*****************************************************************/
 throws RemoteException, MXException
 { return ReadRule("H1", rev, rxPathID, 0, 0, ryBuildID, ryCatID, 0, 0, 0); }

   public void MakeH1(int rev, long rxPathID, long ryBuildID, long ryCatID, boolean bValue)   
   /***************************************************************************/
   throws RemoteException, MXException
   { CheckH1(rev, rxPathID, ryBuildID, ryCatID);
    if (!UpdateRule(bValue, rev))
    CreateRule("H1", rev, rxPathID, 0, 0, ryBuildID, ryCatID, 0, 0, 0, bValue); }
   public boolean GetFlagH1
   /**********************/
   (int rev, long rxPathID,
    long ryBuildID, long ryCatID,
    String sFlagType) 
   /*******************/
   throws RemoteException, MXException
   {
      CheckH1(rev, rxPathID, ryBuildID, ryCatID);

      return PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMAPPLE", Long.toString(m_sAppleID), sFlagType);
   }

   public void SetFlagH1
   /*******************/
   (int rev, long rxPathID,
    long ryBuildID, long ryCatID,
    String sFlagType, boolean bValue) 
   /*******************/
   throws RemoteException, MXException
   {
      CheckH1(rev, rxPathID, ryBuildID, ryCatID);
       // Unlike XF, an H1 rule created only to carry a flag is stored as not applicable.
       if (m_sAppleID == 0)
         CreateRule("H1", rev, rxPathID, 0, 0, ryBuildID, ryCatID, 0, 0, 0, false);

      PlusACMBooleanFlag.SetFlag(userInfo, "PLUSACMAPPLE", Long.toString(m_sAppleID), sFlagType, bValue);
   }

   /**
    Build and category - part number rule
    @param iRev Revision of this ACM configuration
    @param rxBuildID Build
    @param rxCatID Category
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @return Rule value
    */
public boolean CheckH2
(int iRev, long rxBuildID,
 long rxCatID, long ryBuildID, long ryCatID)
 /*********************************/
 throws RemoteException, MXException
 { return ReadRule("H2", iRev, rxBuildID, rxCatID, 0, ryBuildID, ryCatID, 0, 0, 0); }

   public void MakeH2
   (int rev, long rxBuildID,
   long rxCatID, long ryBuildID, long ryCatID, boolean bValue)   
   /*******************************************************************/
   throws RemoteException, MXException
   { CheckH2(rev, rxBuildID,
   rxCatID, ryBuildID, ryCatID);
    if (!UpdateRule(bValue, rev))
    CreateRule("H2", rev, rxBuildID,
   rxCatID, 0, ryBuildID, ryCatID, 0, 0, 0, bValue); }

   public boolean GetFlagH2
   /**********************/
   (int iRev, long rxBuildID, long rxCatID,
    long ryBuildID, long ryCatID,
    String sFlagType)
   /***************/
    throws RemoteException, MXException
     {
      CheckH2(iRev, rxBuildID, rxCatID, ryBuildID, ryCatID);

      return PlusACMBooleanFlag.GetFlag(userInfo, "PLUSACMAPPLE", Long.toString(m_sAppleID), sFlagType);
   }

   public void SetFlagH2
   /*******************/
   (int iRev, long rxBuildID,    long rxCatID,
    long ryBuildID, long ryCatID,
    String sFlagType, boolean bValue)
   /*****************************/
   throws RemoteException, MXException
   {
      CheckH2(iRev, rxBuildID, rxCatID, ryBuildID, ryCatID);
       // As with H1, the H2 rule created here is stored as not applicable, which is also its
       // default when missing.
       if (m_sAppleID == 0)
         CreateRule("H2", iRev, rxBuildID, rxCatID, 0, ryBuildID, ryCatID, 0, 0, 0, false);

      PlusACMBooleanFlag.SetFlag(userInfo, "PLUSACMAPPLE", Long.toString(m_sAppleID), sFlagType, bValue);
   }

   /**
    Build, category and serial range - part number rule
    @param iRev Revision of this ACM configuration
    @param rxBuildID Build
    @param rxCatID Category
    @param rxSerialRangeID Serial Range
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @return Rule value
    */
public boolean CheckH3
(int iRev, long rxBuildID, long rxCatID,
long rxSerialRangeID,
 long ryBuildID, long ryCatID)   
/******************************/
throws RemoteException, MXException
{ return ReadRule("H3", iRev, rxBuildID, rxCatID, rxSerialRangeID, ryBuildID, ryCatID, 0, 0, 0); }

   public void MakeH3(int rev, long rxBuildID, long rxCatID,
   long rxSerialRangeID,
 long ryBuildID, long ryCatID, boolean bValue)
 /*******************************/
 throws RemoteException, MXException
 { CheckH3(rev, rxBuildID, rxCatID,
          rxSerialRangeID,
          ryBuildID, ryCatID);
    if (!UpdateRule(bValue, rev))
    CreateRule("H3", rev, rxBuildID, rxCatID,
          rxSerialRangeID,
          ryBuildID, ryCatID, 0, 0, 0, bValue); }

    
   /**
    Configuration - part number rule
    @param iRev Revision of this ACM configuration
    @param rxConfigID Configuration
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @return Rule value
    */
public boolean CheckHO(int iRev, long rxConfigID, long ryBuildID, long ryCatID)   
/******************************************************************/
throws RemoteException, MXException
{ return ReadRule("HO", iRev, rxConfigID, 0, 0, ryBuildID, ryCatID, 0, 0, 0); }

   public void MakeHO(int rev, long rxConfigID, long ryBuildID, long ryCatID, boolean bValue)   
   /*******************************************************************************/
   throws RemoteException, MXException
   { CheckHO(rev, rxConfigID, ryBuildID, ryCatID);
    if (!UpdateRule(bValue, rev))
    CreateRule("HO", rev, rxConfigID, 0, 0, ryBuildID, ryCatID, 0, 0, 0, bValue); }

   /**
    Serial range - part number rule
    @param rev Revision of this ACM configuration
    @param rxSerialRangeID Serial Range
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @return Rule value
    */
public boolean CheckHN(int rev, long rxSerialRangeID, long ryBuildID, long ryCatID)   
 /*****************************************************************/
 throws RemoteException, MXException
 { return ReadRule("HN", rev, rxSerialRangeID, 0, 0, ryBuildID, ryCatID, 0, 0, 0); }

   public void MakeHN(int rev, long rxSerialRangeID, long ryBuildID, long ryCatID, boolean bValue)   
   /***************************************************************************/
   throws RemoteException, MXException
   { CheckHN(rev, rxSerialRangeID, ryBuildID, ryCatID);
    if (!UpdateRule(bValue, rev))
    CreateRule("HN", rev, rxSerialRangeID, 0, 0, ryBuildID, ryCatID, 0, 0, 0, bValue); }

   /**
    Install path - event rule
    @param rev Revision of this ACM configuration
    @param rxPath Install path
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @param ryEventID Master PM
    @return Rule value
    */
public boolean CheckC1(int rev, long rxPath, long ryBuildID, long ryCatID, long ryEventID)   
/********************************************************/
throws RemoteException, MXException
{ return ReadRule("C1", rev, rxPath, 0, 0, ryBuildID, ryCatID, ryEventID, 0, 0); }

   public void MakeC1(int rev, long rxPath, long ryBuildID, long ryCatID, long ryEventID, boolean bValue)   
   /*************************************************************************************/
   throws RemoteException, MXException
   { CheckC1(rev, rxPath, ryBuildID, ryCatID, ryEventID);
    if (!UpdateRule(bValue, rev))
    CreateRule("C1", rev, rxPath, 0, 0, ryBuildID, ryCatID, ryEventID, 0, 0, bValue); }

   /**
    Configuration - event rule
    @param rev Revision of this ACM configuration
    @param rxConfigID Configuration
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @param ryEventID Master PM
    @return Rule value
    */
public boolean CheckC2(int rev, long rxConfigID, long ryBuildID, long ryCatID, long ryEventID)   
/********************************************************/
throws RemoteException, MXException
{ return ReadRule("C2", rev, rxConfigID, 0, 0, ryBuildID, ryCatID, ryEventID, 0, 0); }

   public void MakeC2(int rev, long rxConfigID, long ryBuildID, long ryCatID, long ryEventID, boolean bValue)   
   /*************************************************************************************/
   throws RemoteException, MXException
   {
    CheckC2(rev, rxConfigID, ryBuildID, ryCatID, ryEventID);
    if (!UpdateRule(bValue, rev))
    CreateRule("C2", rev, rxConfigID, 0, 0, ryBuildID, ryCatID, ryEventID, 0, 0, bValue); }


   /**
    Serial range - event rule
    @param iRev Revision of this ACM configuration
    @param rxSerialRangeID Serial Range
    @param ryBuildID Build
    @param ryCatID Part Number Category
    @param ryEventID Master PM
    @return Rule value
    */
public boolean CheckC3
(int iRev,
 long rxSerialRangeID,
 long ryBuildID, long ryCatID, long ryEventID)
 /************************/
 throws RemoteException, MXException
 { return ReadRule("C3", iRev, rxSerialRangeID, 0, 0, ryBuildID, ryCatID, ryEventID, 0, 0); }

   public void MakeC3
   (int rev,
 long rxSerialRangeID,
 long ryBuildID, long ryCatID, long ryEventID, boolean bValue)
 /*******************************************************************/
 throws RemoteException, MXException
 { CheckC3(rev,
 rxSerialRangeID,
 ryBuildID, ryCatID, ryEventID);
    if (!UpdateRule(bValue, rev))
    CreateRule("C3", rev,
 rxSerialRangeID,
 0, 0, ryBuildID, ryCatID, ryEventID, 0, 0, bValue); }


   /**
    Install path - formula rule
    @param iRev Revision of this ACM configuration
    @param rxPath Install path
    @param ryBuildID Build
    @param ryIntervalType Meter
    @param ryFormulaID Formula
    @return Rule value
    */
public boolean CheckC4(int iRev, long rxPath, long ryBuildID, long ryIntervalType, long ryFormulaID)   
/******************************************************/
throws RemoteException, MXException
{ return ReadRule("C4", iRev, rxPath, 0, 0, ryBuildID, ryIntervalType, ryFormulaID, 0, 0); }

   public void MakeC4(int rev, long rxPath, long ryBuildID, long ryIntervalType, long ryFormulaID, boolean bValue)   
   /***********************************************************************************/
   throws RemoteException, MXException
   { CheckC4(rev, rxPath, ryBuildID, ryIntervalType, ryFormulaID);
    if (!UpdateRule(bValue, rev))
    CreateRule("C4", rev, rxPath, 0, 0, ryBuildID, ryIntervalType, ryFormulaID, 0, 0, bValue); }

   /**
    Configuration - formula rule
    @param rev Revision of this ACM configuration
    @param rxConfigID Configuration
    @param ryBuildID Build
    @param ryIntervalType Meter
    @param ryFormulaID Formula
    @return Rule value
    */
public boolean CheckC5(int rev, long rxConfigID, long ryBuildID, long ryIntervalType, long ryFormulaID)   
/******************************************************/
throws RemoteException, MXException
{ return ReadRule("C5", rev, rxConfigID, 0, 0, ryBuildID, ryIntervalType, ryFormulaID, 0, 0); }

   public void MakeC5(int rev, long rxConfigID, long ryBuildID, long ryIntervalType, long ryFormulaID, boolean bValue)   
   /***********************************************************************************/
   throws RemoteException, MXException
   { CheckC5(rev, rxConfigID, ryBuildID, ryIntervalType, ryFormulaID);
    if (!UpdateRule(bValue, rev))
    CreateRule("C5", rev, rxConfigID, 0, 0, ryBuildID, ryIntervalType, ryFormulaID, 0, 0, bValue); }

   /**
    Serial range - formula rule
    @param rev Revision of this ACM configuration
    @param rxSerialRangeID Serial Range
    @param ryBuildID Build
    @param ryIntervalType Meter
    @param ryFormulaID Formula
    @return Rule value
    */
public boolean CheckC6(int rev, long rxSerialRangeID, long ryBuildID, long ryIntervalType, long ryFormulaID)   
/*******************************************************/
throws RemoteException, MXException
{ return ReadRule("C6", rev, rxSerialRangeID, 0, 0, ryBuildID, ryIntervalType, ryFormulaID, 0, 0); }

    public void MakeC6(int rev, long rxSerialRangeID, long ryBuildID, long ryIntervalType, long ryFormulaID, boolean bValue)   
   /***********************************************************************************/
   throws RemoteException, MXException
   { CheckC6(rev, rxSerialRangeID, ryBuildID, ryIntervalType, ryFormulaID);
    if (!UpdateRule(bValue, rev))
    CreateRule("C6", rev, rxSerialRangeID, 0, 0, ryBuildID, ryIntervalType, ryFormulaID, 0, 0, bValue); }


/**
   Reads the latest matching rule revision and remembers its ID in m_sAppleID.
   Nonzero rx/ry values are added to the query.
*/
private boolean ReadRule
(String sRule, int iRev,
 long rx1, long rx2, long rx3,
 long ry1, long ry2, long ry3,
 long ry4, long ry5)
/*************************************/
throws RemoteException, MXException
{
   // Reset first so a miss leaves m_sAppleID at zero; the Make and SetFlag methods read it right
   // after this call to choose between updating an existing rule and creating one.
   m_sAppleID = 0L;
   // Only rules at or below the requested revision are considered, and only those whose primary
   // flag matches this judge, so a secondary judge reads secondary rules and a primary judge reads
   // primary ones.
   String SQL = "appletype = :1 and revision <= :2 and primary = :3";
   int i = 4;
   // A zero key means "not part of this rule type" and is left out of the filter entirely, so
   // callers pass 0 for unused slots. A real key of zero can never be matched.
   if (rx1 != 0) 
      SQL += " and rx1 = :" + (i++);
   if (rx2 != 0) 
      SQL += " and rx2 = :" + (i++);
   if (rx3 != 0) 
      SQL += " and rx3 = :" + (i++);
   if (ry1 != 0) 
      SQL += " and ry1 = :" + (i++);
   if (ry2 != 0) 
      SQL += " and ry2 = :" + (i++);
   if (ry3 != 0) 
      SQL += " and ry3 = :" + (i++);
   if (ry4 != 0) 
      SQL += " and ry4 = :" + (i++);
   if (ry5 != 0) 
      SQL += " and ry5 = :" + (i++);
   SqlFormat sqf = new SqlFormat(SQL);
   sqf.setObject(1, "PLUSACMAPPLE", "APPLETYPE", sRule);
   sqf.setInt(2, iRev);
   sqf.setBoolean(3, Primary());
   // The bind index must be restarted and advanced in exactly the same order as the placeholders
   // above. Reordering either block shifts every later parameter onto the wrong column.
   i = 4;
   if (rx1 != 0) 
      sqf.setLong(i++, rx1);
   if (rx2 != 0) 
      sqf.setLong(i++, rx2);
   if (rx3 != 0) 
      sqf.setLong(i++, rx3);
   if (ry1 != 0) 
      sqf.setLong(i++, ry1);
   if (ry2 != 0) 
      sqf.setLong(i++, ry2);
   if (ry3 != 0) 
      sqf.setLong(i++, ry3);
   if (ry4 != 0) 
      sqf.setLong(i++, ry4);
   if (ry5 != 0) 
      sqf.setLong(i++, ry5);
   MboSetRemote cmAppleSet = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo);
   cmAppleSet.setWhere(sqf.format());
   // With revision descending, getMbo(0) below is the newest applicable revision, which overrides
   // older ones.
   cmAppleSet.setOrderBy("revision desc");
   cmAppleSet.reset();

   // With no stored rule, most rule types default to applicable. The types listed next default to
   // not applicable, so they must be created explicitly to allow anything.
   boolean bRulePositive = true;
   // These rule types are negative when no rule exists
      if (sRule.equals("H2"))
         bRulePositive = false;
      if (sRule.equals("XE"))
         bRulePositive = false;
      if (sRule.equals("HN"))
         bRulePositive = false;
      if (sRule.equals("C3"))
         bRulePositive = false;
      if (sRule.equals("C4"))
         bRulePositive = false;
      if (sRule.equals("C5"))
         bRulePositive = false;
      if (sRule.equals("C6"))
         bRulePositive = false;
      if (sRule.equals("H3"))
         bRulePositive = false;

   String sSecondaryClause = null;
   try
   {
      MboRemote cmApple = cmAppleSet.getMbo(0);
      if (cmApple != null)
      {
         m_sAppleID = cmApple.getUniqueIDValue();
         bRulePositive = cmApple.getBoolean("rulepositive");
         sSecondaryClause = cmApple.getString("secondaryclause");
      }
   }
   finally
   {
      cmAppleSet.close();
   }
   // A secondary clause can only narrow a rule. A negative rule stays negative whatever the clause
   // says.
   if (sSecondaryClause == null || sSecondaryClause.equals(""))
      return bRulePositive;
   return bRulePositive && Evaluate(sSecondaryClause);
}

private boolean Evaluate(String sClause)
/*************************************/
throws RemoteException, MXException
{
   // Replace each rule ID in the clause by the result of its secondary check, keeping the operators
   String sTestClause = "";
   PlusAString Line = new PlusAString(sClause);
   while (Line.Length() > 0)
   {
      // Parentheses, space, or, and, and not act as delimiters. Every other token is taken as a
      // rule ID.
      String sToken = PlusATokenizer.NextToken(Line, "() |&!");
      if (sToken.equals("(") || sToken.equals(")") || sToken.equals("&") || sToken.equals("|") || sToken.equals("!"))
         sTestClause += sToken;
      else
         sTestClause += PlusABoolean.VelociBoolean(SecondaryRule(sToken));
   }
   try
   {
      // A clause that cannot be evaluated counts as not applicable instead of raising an error.
      return PlusABoolean.Evaluate(sTestClause);
   }
   catch (MXException e1)
   {
      return false;
   }
}

private boolean SecondaryRule(String appleID)
/*******************************************/
throws RemoteException, MXException
{
   // The child judge points back at this one, so it reads non-primary rules and shares this
   // judge's dependent part checker through CMDependentPart.
   PlusACMApplicabilityJudge Secondary = new PlusACMApplicabilityJudge(userInfo, this);
   // Directives are consumed by every Check call, so they are set again on the child with the same
   // values just before its single Check call.
   Secondary.SetApplicabilityDirectives(m_bInstallPathDir, m_bConfigurationDir, m_bSerialEffectivityDir, m_bDependentPartDir);
   MboRemote cmApple = null;
   try
   {
      // A token that is not a number leaves cmApple null, which falls through to iCode 0 and
      // counts as satisfied.
      cmApple = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo).getMboForUniqueId(Long.parseLong(appleID));
   }
   catch (NumberFormatException e){}
   String sAppleType = "";
   if (cmApple != null)
   {
      sAppleType = cmApple.getString("appletype");
   }
   // An unknown or unread rule type keeps this at 0, which counts as satisfied.
   int iCode = 0;
   if (sAppleType.equals("X1") || sAppleType.equals("XF") || sAppleType.equals("XE"))
   {
      // The context saved by the last public Check call is reused. If a key this check needs was
      // never supplied, for example a label check followed by a position clause, the clause is
      // treated as satisfied instead of being evaluated against zeros.
      if (m_rxPathID == 0 || m_rxConfigID == 0 || m_rxCatID == 0 || m_sRXSerial == null || m_ryBuildID == 0)
         return true;
      iCode = Secondary.CheckPosition(m_iRev, m_rxPathID, m_rxConfigID, m_rxCatID, m_sRXSerial, m_ryBuildID);
   }
   else
   if (sAppleType.equals("X4") || sAppleType.equals("X5"))
   {
      if (m_rxPathID == 0 || m_rxConfigID == 0 || m_ryBuildID == 0 || m_ryLabelID == 0)
         return true;
      iCode = Secondary.CheckLabel(m_iRev, m_rxPathID, m_rxConfigID, m_ryBuildID, m_ryLabelID);
   }
   else
   if (sAppleType.equals("H1") || sAppleType.equals("H2") || sAppleType.equals("H3") || sAppleType.equals("HO") || sAppleType.equals("HN"))
   {
      if (m_rxPathID == 0 || m_rxConfigID == 0 || m_rxCatID == 0 || m_sRXSerial == null || m_ryBuildID == 0 || m_ryCatID == 0)
         return true;
      iCode = Secondary.CheckPart(m_iRev, m_rxPathID, m_rxConfigID, m_rxCatID, m_sRXSerial, m_ryBuildID, m_ryCatID);
   }
   else
   if (sAppleType.equals("C1") || sAppleType.equals("C2") || sAppleType.equals("C3"))
   {
      if (m_rxPathID == 0 || m_rxConfigID == 0 || m_rxCatID == 0 || m_sRXSerial == null || m_ryBuildID == 0|| m_ryCatID == 0 || m_ryMasterPMID == 0)
         return true;
      iCode = Secondary.CheckEvent(m_iRev, m_rxPathID, m_rxConfigID, m_rxCatID, m_sRXSerial, m_ryBuildID, m_ryCatID, m_ryMasterPMID);
   }
   else
   if (sAppleType.equals("C4") || sAppleType.equals("C5") || sAppleType.equals("C6"))
   {
      if (m_rxPathID == 0 || m_rxConfigID == 0 || m_rxCatID == 0 || m_sRXSerial == null || m_ryBuildID == 0 || m_ryMeterID == 0 || m_ryFormulaID == 0)
         return true;
      iCode = Secondary.CheckFormula(m_iRev, m_rxPathID, m_rxConfigID, m_rxCatID, m_sRXSerial, m_ryBuildID, m_ryMeterID, m_ryFormulaID);
   }
   // A result of 1 (dependent part checks pending) counts as satisfied, as does 0.
   return iCode >= 0;
}

private boolean UpdateRule(boolean bValue, int revision)   
/******************************************************/
throws RemoteException, MXException
{
   // Zero means the last ReadRule found no rule, so the caller has to create one.
   if (m_sAppleID == 0)
      return false;
   try
   {
      MboRemote cmApple = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo).getMboForUniqueId(m_sAppleID);
      if (cmApple == null)
         return false;
      // A rule from an earlier revision is never modified in place. Returning false makes the
      // caller create a new rule at this revision, which ReadRule then prefers because it sorts by
      // revision descending.
      if (cmApple.getInt("revision") != revision)
         return false;
      // The flag value 2L is passed as an access modifier for setValue. Its meaning is not visible
      // in this file.
      cmApple.setValue("rulepositive", bValue, MboConstants.NOACCESSCHECK);
      cmApple.getThisMboSet().save();
   }
   catch (NumberFormatException e)
   {
      return false;
   }
   return true;
}

/**
   Creates a primary rule and remembers its ID in m_sAppleID.
*/
private void CreateRule
(String sRule, int iRev,
 long rx1, long rx2, long rx3,
 long ry1, long ry2, long ry3,
 long ry4, long ry5, boolean bValue)
/*********************************************/
throws RemoteException, MXException
{
   // Rules created here are always primary, so a secondary judge's ReadRule never finds them.
   MboSetRemote cmAppleSet = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo);
   MboRemote cmApple = cmAppleSet.add();
   cmApple.setValue("Rule", PlusACMRuleCompiler.RuleName(userInfo, sRule, rx1, rx2, rx3, ry1, ry2, ry3, ry4, ry5));
   // Every field is set with the same modifier 11L. Its meaning is not visible in this file.
   cmApple.setValue("revision", iRev, 11L);
   cmApple.setValue("appletype", sRule, 11L);
   cmApple.setValue("rulepositive", bValue, 11L);
   cmApple.setValue("primary", true, 11L);
   if (rx1 != 0)
      cmApple.setValue("RX1", rx1, 11L);
   if (rx2 != 0)
      cmApple.setValue("RX2", rx2, 11L);
   if (rx3 != 0)
      cmApple.setValue("RX3", rx3, 11L);
   if (ry1 != 0)
      cmApple.setValue("RY1", ry1, 11L);
   if (ry2 != 0)
      cmApple.setValue("RY2", ry2, 11L);
   if (ry3 != 0)
      cmApple.setValue("RY3", ry3, 11L);
   if (ry4 != 0)
      cmApple.setValue("RY4", ry4, 11L);
   if (ry5 != 0)
      cmApple.setValue("RY5", ry5, 11L);
   cmAppleSet.save();
   // The ID is stored so that a following SetFlag call can attach flags to the new rule.
   m_sAppleID = cmApple.getUniqueIDValue();
}

   /**
    Provides the text of a message code
    @param iCode Message code
    @return Message text
    */
public static String Message
(int iCode)
/********/
{
   // Codes group by what was checked: -1 to -3 position, -4 to -6 part number, -7 to -9 event, -21
   // to -23 formula, -31 and -32 label. Within each group the order is path, variation, serial
   // range.
   switch (iCode) {
      case  0:    return "Check is valid"; // no problems
      case  1:    return "Check is valid, with dependent Part checks still pending"; // no problems

      case -32:   return "Label not valid for Variation"; // x5
      case -31:   return "Label not valid for Path"; // x4

      case -23:   return "Formula not valid for Serial Range"; // c6
      case -22:   return "Formula not valid for Variation"; // c5
      case -21:   return "Formula not valid for Path"; // c4

      case -9:    return "Event not valid for Serial Range"; // c3
      case -8:    return "Event not valid for Variation"; // c2
      case -7:    return "Event not valid for Path"; // c1

      case -6:    return "Part number not valid for Serial Range"; // hn
      case -5:    return "Part number not valid for Variation"; // ho
      case -4:    return "Part number not valid for Path"; // h1

      case -3:    return "Position not valid for Serial Range"; // xe
      case -2:    return "Position not valid for Variation"; // xf
      case -1:    return "Position not valid for Path"; // x1

      case -99:   return "Applicability Directives not set";
   }
   return "Unknown message code";
}

}
