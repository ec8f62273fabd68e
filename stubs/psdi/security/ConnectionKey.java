/*
 * Stand-in for the host framework's class ConnectionKey: the key under which the server's database
 * manager keeps a user's connection. Keys of the same user are equal.
 */
package psdi.security;

public class ConnectionKey
{
    private final UserInfo userInfo;

    public ConnectionKey(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public boolean equals(Object o)
    {
        return o instanceof ConnectionKey && ((ConnectionKey) o).userInfo.getUserName().equals(userInfo.getUserName());
    }

    public int hashCode()
    {
        return userInfo.getUserName().hashCode();
    }
}
