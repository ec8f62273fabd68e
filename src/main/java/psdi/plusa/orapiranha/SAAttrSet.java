/*
 * Holds one attribute setting: an attribute id, a chosen value id and the time it was set. The
 * name and value texts are read from PLUSACMATTR and PLUSACMATTRV through rap() on each call.
 * isNull and supersedes decide which of two settings wins, and getDefault builds the setting for
 * an attribute's default value.
 */
package psdi.plusa.orapiranha;

public class SAAttrSet extends RapLogic {

    long iAttrID;
    long iAttrVID;
    java.util.Date iDate;

    public SAAttrSet(Rap rap, long attrID, long attrVID,
                     java.util.Date date) {
        super(rap);
        setAttrID(attrID);
        setAttrVID(attrVID);
        setDate(date);
    }

    public void setAttrID(long attrID) {
        iAttrID = attrID;
    }

    public void setAttrVID(long attrVID) {
        iAttrVID = attrVID;
    }

    public void setDate(java.util.Date date) {
        iDate = date;
    }

    public long getAttrID() {
        return iAttrID;
    }

    public long getAttrVID() {
        return iAttrVID;
    }

    public java.util.Date getDate() {
        return iDate;
    }

    public String getName() throws RapException {
        String SQL =
            "select NAME from PLUSACMATTR " +
                "where PLUSACMATTRID = " + iAttrID;
        return rap().query(SQL);
    }

    public String getValue() throws RapException {
        String SQL =
            "select VALUE from PLUSACMATTRV " +
                "where PLUSACMATTRVID = " + iAttrVID;
        return rap().query(SQL);
    }

    public boolean isNull() {
        // A setting counts as null when any of its three parts is missing: id 0, value id 0 or no
        // date.
        if (getAttrID() == 0 || getAttrVID() == 0 || getDate() == null)
            return true;
        else
            return false;
    }

    /**
     * && binds tighter than ||, so a non-null setting wins over a null or missing one, or over one
     * for the same attribute whose time is equal or earlier. For example, same attribute at time
     * 100 against 90 gives true; any two non-null settings for different attributes give false.
     */
    public boolean supersedes(SAAttrSet other) {
        if (isNull()) {
            return false;
        }
        else if (other == null || other.isNull() ||
                 iAttrID == other.getAttrID() &&
                 iDate.getTime() >= other.getDate().getTime()) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public static SAAttrSet getDefault(Rap rap, long attrID) throws RapException {
        String SQL = "select PLUSACMATTRVID from PLUSACMATTRV " +
                     "where PLUSACMATTRID = " + attrID +
                     " and DEFAULTVALUE = 1";
        // The date is null, so isNull() is true for every default: a default never supersedes, and
        // any non-null setting supersedes it.
        long attrVID = rap.queryLong(SQL);
        // queryLong yields 0 when no default row exists, so the set returned then has value id 0:
        // no value.
        return new SAAttrSet(rap, attrID, attrVID, null);
    }


}
