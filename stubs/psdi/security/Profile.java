/*
 * Part of the host stand-in (what MXServer.getProfile gives): a user's profile. The stand-in keeps
 * no security groups, so every user holds every application option.
 */
package psdi.security;

public class Profile implements ProfileRemote
{
    private final UserInfo userInfo;

    public Profile(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public boolean getAppOptionAuth(String app, String option, String siteId)
    {
        return true;
    }

    public String getDefaultSite()
    {
        return userInfo.getInsertSite();
    }

    public String getInsertItemSet()
    {
        return userInfo.getInsertItemSet();
    }
}
