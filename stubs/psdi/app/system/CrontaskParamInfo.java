/*
 * Stand-in for the host framework's class CrontaskParamInfo: the name, default value and
 * description of one parameter a cron task declares.
 */
package psdi.app.system;

public class CrontaskParamInfo
{
	private String name;
	private String defaultValue;
	private String description;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setDefault(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getDefault()
	{
		return defaultValue;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
