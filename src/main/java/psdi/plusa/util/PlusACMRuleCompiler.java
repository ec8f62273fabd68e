/*
 * Builds the readable rule name and checks the secondary clause of PLUSACMAPPLE records, then
 * saves them. A rule name is assembled from the record's apple type and up to eight id fields.
 * Each nonzero id is resolved, according to the type, to a bracketed description of a path,
 * configuration, serial range, build position, label, catalogue part, meter, master PM or formula.
 * The secondary clause must be a boolean expression over ids of existing apple records, and it is
 * validated by evaluating a copy in which every id is replaced with T. The compile entry points
 * differ only in which records they process before saving their set.
 */
package psdi.plusa.util;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusa.app.plusacm.PlusACMPathCompiler;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusACMRuleCompiler 
{
    /**
     * Saves the whole set that owns the record, so other pending changes in that set are saved as
     * well.
     */
    public static void Compile(MboRemote Rule) throws RemoteException, MXException
    {
        CompileRule(Rule);
        Rule.getThisMboSet().save();
    }

    public static void CompileAll(UserInfo userInfo, long buildID) throws RemoteException, MXException
    {
        // Selects only the records whose ry1 holds the given build id.
        SqlFormat sqf = new SqlFormat("ry1 = :1");
        sqf.setLong(1, buildID);
        MboSetRemote cmAppleSet = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo);
        cmAppleSet.setWhere(sqf.format());
        cmAppleSet.reset();
        for (MboRemote cmApple = cmAppleSet.moveFirst(); cmApple != null; cmApple = cmAppleSet.moveNext())
        {   CompileRule(cmApple);
        }
        cmAppleSet.save();
    }

    /**
     * Uses the set as returned, with no where clause, so it compiles every record that set yields.
     */
    public static void CompileAllStar(UserInfo userInfo) throws RemoteException, MXException
    {
        MboSetRemote cmAppleSet = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo);
        for (MboRemote cmApple = cmAppleSet.moveFirst(); cmApple != null; cmApple = cmAppleSet.moveNext())
        {   CompileRule(cmApple);
        }
        cmAppleSet.save();
    }

    private static void CompileRule(MboRemote Rule) throws RemoteException, MXException
    {
        // The generated name is written without an access check, while the secondary clause below
        // is set with default access rules.
        Rule.setValue("Rule", RuleName(Rule), MboConstants.NOACCESSCHECK);
        // Stores the trimmed clause, or null when it is blank; an invalid clause throws, and the
        // record is then left with only the rule name changed.
        Rule.setValue("SecondaryClause", SecondaryClause(Rule.getUserInfo(), Rule.getString("SecondaryClause")));
    }

    private static String RuleName(MboRemote Rule) throws RemoteException, MXException
    {   return RuleName(Rule.getUserInfo(), 
                        Rule.getString("AppleType"), 
                        Rule.getLong("RX1"), 
                        Rule.getLong("RX2"), 
                        Rule.getLong("RX3"), 
                        Rule.getLong("RY1"), 
                        Rule.getLong("RY2"), 
                        Rule.getLong("RY3"), 
                        Rule.getLong("RY4"), 
                        Rule.getLong("RY5"));
    }
    
    /**
     * Separators mark each part: "-" before rx1, "<-" before ry1 and "." between the others, and a
     * zero id is left out; for example type H2 with rx1, ry1 and ry2 set gives
     * "H2-[model:lcn:alc]<-[model:lcn:alc].[part]". A helper that returns null is appended as the
     * text "null" by string concatenation.
     */
    public static String RuleName(UserInfo userInfo, String sAppleType, long rx1, long rx2, long rx3, long ry1, long ry2, long ry3, long ry4, long ry5) throws RemoteException, MXException
    {
        String sRuleName = sAppleType;
        if (rx1 != 0) sRuleName += "-" + RX1(userInfo, sAppleType, rx1);
        if (rx2 != 0) sRuleName += "." + RX2(userInfo, sAppleType, rx2);
        if (rx3 != 0) sRuleName += "." + RX3(userInfo, sAppleType, rx3);
        if (ry1 != 0) sRuleName += "<-" + RY1(userInfo, sAppleType, ry1);
        if (ry2 != 0) sRuleName += "." + RY2(userInfo, sAppleType, ry2);
        if (ry3 != 0) sRuleName += "." + RY3(userInfo, sAppleType, ry3);
        if (ry4 != 0) sRuleName += "." + RY4(sAppleType, ry4);
        if (ry5 != 0) sRuleName += "." + RY5(sAppleType, ry5);
        return sRuleName;
    }
    
    /**
     * X1, X4, H1, C1 and C4 map to a path; XF, X5, HO, C2 and C5 to a configuration; XE, HN, C3
     * and C6 to a serial range; H2 and H3 to a build position. Any other type gives null.
     */
    private static String RX1(UserInfo userInfo, String sAppleType, long id) throws RemoteException, MXException
    {
        if (sAppleType.equals("X1"))
            return UserPath(userInfo, id);
        else
        if (sAppleType.equals("XF"))
            return UserConfig(userInfo, id);
        else
        if (sAppleType.equals("XE"))
            return UserSR(userInfo, id);
        else
        if (sAppleType.equals("X4"))
            return UserPath(userInfo, id);
        else
        if (sAppleType.equals("X5"))
            return UserConfig(userInfo, id);
        else
        if (sAppleType.equals("H1"))
            return UserPath(userInfo, id);
        else
        if (sAppleType.equals("H2"))
            return UserPosition(userInfo, id);
        else
        if (sAppleType.equals("H3"))
            return UserPosition(userInfo, id);
        else
        if (sAppleType.equals("HO"))
            return UserConfig(userInfo, id);
        else
        if (sAppleType.equals("HN"))
            return UserSR(userInfo, id);
        else
        if (sAppleType.equals("C1"))
            return UserPath(userInfo, id);
        else
        if (sAppleType.equals("C2"))
            return UserConfig(userInfo, id);
        else
        if (sAppleType.equals("C3"))
            return UserSR(userInfo, id);
        else
        if (sAppleType.equals("C4"))
            return UserPath(userInfo, id);
        else
        if (sAppleType.equals("C5"))
            return UserConfig(userInfo, id);
        else
        if (sAppleType.equals("C6"))
            return UserSR(userInfo, id);
        else
            return null;
    }
    
    private static String RX2(UserInfo userInfo, String sAppleType, long id) throws RemoteException, MXException
    {
        return UserCat(userInfo, id);
    }
    
    private static String RX3(UserInfo userInfo, String sAppleType, long id) throws RemoteException, MXException
    {
        return UserSR(userInfo, id);
    }
    
    private static String RY1(UserInfo userInfo, String sAppleType, long id) throws RemoteException, MXException
    {
        return UserPosition(userInfo, id);
    }
    
    /**
     * X4 and X5 use a label, the H types and C1 to C3 a catalogue part, and C4 to C6 a meter name.
     */
    private static String RY2(UserInfo userInfo, String sAppleType, long id) throws RemoteException, MXException
    {
        if (sAppleType.equals("X4"))
            return UserLabel(userInfo, id);
        else
        if (sAppleType.equals("X5"))
            return UserLabel(userInfo, id);
        else
        if (sAppleType.equals("H1"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("H2"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("H3"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("HO"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("HN"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("C1"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("C2"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("C3"))
            return UserCat(userInfo, id);
        else
        if (sAppleType.equals("C4"))
            return userMeter(userInfo, id);
        else
        if (sAppleType.equals("C5"))
            return userMeter(userInfo, id);
        else
        if (sAppleType.equals("C6"))
            return userMeter(userInfo, id);
        else
            return null;
    }
    
    /**
     * Only the C types have a third target: a master PM for C1 to C3 and a formula for C4 to C6.
     */
    private static String RY3(UserInfo userInfo, String sAppleType, long id) throws RemoteException, MXException
    {
        if (sAppleType.equals("C1"))
            return userPM(userInfo, id);
        else
        if (sAppleType.equals("C2"))
            return userPM(userInfo, id);
        else
        if (sAppleType.equals("C3"))
            return userPM(userInfo, id);
        else
        if (sAppleType.equals("C4"))
            return UserFormula(userInfo, id);
        else
        if (sAppleType.equals("C5"))
            return UserFormula(userInfo, id);
        else
        if (sAppleType.equals("C6"))
            return UserFormula(userInfo, id);
        else
            return null;
    }

    private static String RY4(String sAppleType, long id)
    {
        return null;
    }

    private static String RY5(String sAppleType, long id)
    {
        return null;
    }

    /**
     * The text inside the brackets comes from PlusACMPathCompiler.userPath for this path id.
     */
    private static String UserPath(UserInfo userInfo, long pathID) throws RemoteException, MXException
    {   return "[" + PlusACMPathCompiler.userPath(pathID, userInfo) + "]";
    }

    /**
     * Looks up the record by unique id; a missing record gives "[]" rather than an error, and the
     * lookups below follow the same pattern.
     */
    private static String UserConfig(UserInfo userInfo, long configID) throws RemoteException, MXException
    {   
        String sUserConfig = "";
        MboRemote cmConfig = MXServer.getMXServer().getMboSet("PLUSACMCONFIG", userInfo).getMboForUniqueId(configID);
        if (cmConfig != null) sUserConfig = cmConfig.getString("variation");
        return "[" + sUserConfig + "]";
    }

    private static String UserSR(UserInfo userInfo, long serialRangeID) throws RemoteException, MXException
    {   
        String sUserSR = "";
        MboRemote caCatSR = MXServer.getMXServer().getMboSet("PLUSACACATSR", userInfo).getMboForUniqueId(serialRangeID);
        if (caCatSR != null) 
            sUserSR = caCatSR.getString("serialuoc");
        return "[" + sUserSR + "]";
    }

    /**
     * The position is model, lcn and alc joined with ':'; it stays empty unless both the build and
     * its model are found.
     */
    private static String UserPosition(UserInfo userInfo, long buildID) throws RemoteException, MXException
    {   
        String sUserPosition = "";
        MboRemote cmBuild = MXServer.getMXServer().getMboSet("PLUSACMBUILD", userInfo).getMboForUniqueId(buildID);
        // The :modelid parameter in the relationship where clause is filled from the build record,
        // so the model set holds that build's model.
        if (cmBuild != null)
        {   MboRemote cmModel = cmBuild.getMboSet("$PLUSACMMODEL", "PLUSACMMODEL", "plusacmmodelid = :modelid").getMbo(0);
            if (cmModel != null)
               sUserPosition = 
                     cmModel.getString("model") + ":" +
                     cmBuild.getString("lcn") + ":" +
                     cmBuild.getString("alc");
        }
        return "[" + sUserPosition + "]";
    }

    private static String UserLabel(UserInfo userInfo, long labelID) throws RemoteException, MXException
    {   
        String sUserLabel = "";
        MboRemote cmLabel = MXServer.getMXServer().getMboSet("PLUSACMLABEL", userInfo).getMboForUniqueId(labelID);
        if (cmLabel != null)
            sUserLabel = 
                cmLabel.getString("labelsystem") + ":" + 
                cmLabel.getString("label");
        return "[" + sUserLabel + "]";
    }
    
    private static String UserCat(UserInfo userInfo, long catID) throws RemoteException, MXException
    {   
        String sUserCat = "";
        MboRemote caCat = MXServer.getMXServer().getMboSet("PLUSACACAT", userInfo).getMboForUniqueId(catID);
        if (caCat != null)
            sUserCat = caCat.getString("part");
        return "[" + sUserCat + "]";
    }

    /**
     * Unlike the other helpers the name is not bracketed, and a missing meter falls back to the
     * numeric id.
     */
    private static String userMeter(UserInfo userInfo, long meterID) throws RemoteException, MXException
    {   
        MboRemote meter = MXServer.getMXServer().getMboSet("METER", userInfo).getMboForUniqueId(meterID);
        if (meter != null)
            return meter.getString("metername");
        else
            return Long.toString(meterID);
    }

    private static String userPM(UserInfo userInfo, long masterPMID) throws RemoteException, MXException
    {   
        String userPM = "";
        MboRemote masterPM = MXServer.getMXServer().getMboSet("MASTERPM", userInfo).getMboForUniqueId(masterPMID);
        if (masterPM != null)
            userPM = masterPM.getString("masterpmnum");
        return "[" + userPM + "]";
    }

    private static String UserFormula(UserInfo userInfo, long formulaID) throws RemoteException, MXException
    {
        String sUserFormula = "";
        MboRemote cmFormula = MXServer.getMXServer().getMboSet("PLUSACMFORMULA", userInfo).getMboForUniqueId(formulaID);
        if (cmFormula != null)
            sUserFormula = cmFormula.getString("name");
        return "[" + sUserFormula + "]";
    }

    /**
     * Operators ( ) | & ! are kept, and any other token must be the id of an existing apple
     * record. For example "12&!(15|20)" gives the test string "T & ! (T |T )", which
     * PlusABoolean.Evaluate checks for structure. The caller gets back the trimmed input clause,
     * not the rebuilt text.
     */
    public static String SecondaryClause(UserInfo userInfo, String sClause) throws MXException, RemoteException
    {
        // A blank clause is stored as null and skips validation.
        if (PlusARap.Trim(sClause).equals("")) return null;
        String sNewClause = "";
        String sTestClause = "";
        /** Tokenize, and go through each token, adding a space between all */
        PlusAString Line = new PlusAString(sClause);
        while (Line.Length() > 0)
        {
            // Parentheses, space, '|', '&' and '!' act as delimiters, and the comparisons below
            // treat delimiter characters that come back as tokens as operators.
            String sToken = PlusATokenizer.NextToken(Line, "() |&!");
            if (sToken.equals("(") || sToken.equals(")") || sToken.equals("&") || sToken.equals("|") || sToken.equals("!"))
            {
                sNewClause += " " + sToken;
                sTestClause += " " + sToken;
            }
            else
            if (SecondaryClauseCheckRule(userInfo, sToken))
            {
                sNewClause += " " + sToken;
                // Ids become the constant T, so the evaluation tests only the shape of the
                // expression and not the values of the rules.
                sTestClause += "T";
            }
            else
                throw new MXApplicationException("plusautil", "ruleCompilerUnknownToken", new String[] {sToken});
        }
        try
        {   PlusABoolean.Evaluate(sTestClause);
        }
        catch (MXException e)
        {
            // Make any of the Boolean errors into a message with the original clause as the parameter
            String errorGroup = e.getErrorGroup();
            String errorKey = e.getErrorKey();
            // These two boolean errors are thrown again with the user's full clause as the
            // parameter, so the message shows what was typed; any other error passes through
            // unchanged.
            if (errorGroup.equals("plusautil") && (errorKey.equals("plusaBooleanLogicalError") || errorKey.equals("plusaBooleanInvalidChar")))
                throw new MXApplicationException(errorGroup, errorKey, new Object[] {(Object)sClause});
            throw e;
        }
        /** Return the original clause */
        return sClause.trim();
    }
    
    /**
     * A token that is not a long integer is rejected outright, and a numeric one is accepted only
     * if an apple record with that unique id exists.
     */
    private static boolean SecondaryClauseCheckRule(UserInfo userInfo, String appleID) throws RemoteException, MXException
    {
        long id;
        try
        {   id = Long.parseLong(appleID);
        }
        catch (NumberFormatException e)
        {   return false;
        }
        MboRemote cmApple = MXServer.getMXServer().getMboSet("PLUSACMAPPLE", userInfo).getMboForUniqueId(id);
        return cmApple != null;
    }
}
