/*
 * Stand-in for the host framework's class MXApplicationYesNoCancelException: a question put to the
 * user (yes, no or cancel), identified by an id. The user's answer is kept per user and id until
 * the code reads it with getUserInput; with no answer, getUserInput gives -1 (NULL).
 */
package psdi.util;

import java.util.HashMap;
import java.util.Map;

import psdi.security.UserInfo;
import psdi.server.MXServer;

public class MXApplicationYesNoCancelException extends MXApplicationException
{
    public static final int NULL = -1;
    public static final int OK = 2;
    public static final int NO = 4;
    public static final int YES = 8;
    public static final int CANCEL = 16;

    private static final Map<String, Integer> ANSWERS = new HashMap<>();

    private final String id;

    public MXApplicationYesNoCancelException(String id, String group, String key)
    {
        super(group, key);
        this.id = id;
    }

    public MXApplicationYesNoCancelException(String id, String group, String key, Object[] params)
    {
        super(group, key, params);
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    /** The user's answer to question id (once), or NULL when none was given. */
    public static synchronized int getUserInput(String id, MXServer server, UserInfo userInfo)
    {
        Integer answer = ANSWERS.remove(userInfo.getUserName() + "/" + id);
        return answer == null ? NULL : answer;
    }

    /** The host's part: records the user's answer to question id. */
    public static synchronized void setUserInput(String id, UserInfo userInfo, int answer)
    {
        ANSWERS.put(userInfo.getUserName() + "/" + id, answer);
    }
}
