/*
 * Stand-in for the host framework's class UserInfo: who a session's user is (user name, person,
 * language, default insert site and item set) and the key of the user's database connection.
 */
package psdi.security;

public class UserInfo
{
    private final String userName;
    private final ConnectionKey connectionKey;
    private String langCode = "EN";
    private String insertSite;
    private String insertItemSet;
    private boolean interactive;

    public UserInfo(String userName)
    {
        this.userName = userName;
        this.connectionKey = new ConnectionKey(this);
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPersonId()
    {
        // Gives the user name, where the real class gives the user's person ID.
        return userName;
    }

    public ConnectionKey getConnectionKey()
    {
        return connectionKey;
    }

    public String getLangCode()
    {
        return langCode;
    }

    public String getInsertSite()
    {
        return insertSite;
    }

    public void setInsertSite(String insertSite)
    {
        this.insertSite = insertSite;
    }

    public String getInsertItemSet()
    {
        return insertItemSet;
    }

    public void setInsertItemSet(String insertItemSet)
    {
        this.insertItemSet = insertItemSet;
    }

    /** Whether a person at a screen answers questions (see MXApplicationYesNoCancelException). */
    public boolean isInteractive()
    {
        return interactive;
    }

    public void setInteractive(boolean interactive)
    {
        this.interactive = interactive;
    }
}
