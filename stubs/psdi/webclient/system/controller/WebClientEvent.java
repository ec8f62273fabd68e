/*
 * Stand-in for the host framework's class WebClientEvent: an event of a given type sent to a
 * target (a bean, control or page id) with a value and, for table events, a row.
 */
package psdi.webclient.system.controller;

public class WebClientEvent
{
	private String type;
	private String targetId;
	private Object value;
	private String row;
	private SessionContext sessionContext;

	public WebClientEvent(String type, String targetId, Object value, SessionContext sessionContext)
	{
		this(type, targetId, value, null, sessionContext);
	}

	public WebClientEvent(String type, String targetId, Object value, String row, SessionContext sessionContext)
	{
		this.type = type;
		this.targetId = targetId;
		this.value = value;
		this.row = row;
		this.sessionContext = sessionContext;
	}

	public String getType()
	{
		return type;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public Object getValue()
	{
		return value;
	}

	public String getValueString()
	{
		return value == null ? null : value.toString();
	}

	/** The event's table row, 0 when it names none. */
	public int getRow()
	{
		return row == null || row.equals("") ? 0 : Integer.parseInt(row);
	}

	public SessionContext getSessionContext()
	{
		return sessionContext;
	}
}
