/*
 * Stand-in for the host framework's class ControlHandler: a control on a page, known by its id
 * and its properties (for example dataattribute, datasrc, selectednodedatasrc). It serves as its
 * own property list.
 */
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

public class ControlHandler
{
	private String id;
	private Map<String, String> properties = new HashMap<String, String>();

	public ControlHandler(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public ControlHandler getProperties()
	{
		return this;
	}

	public String getString(String name, String defaultValue)
	{
		String value = properties.get(name);
		return value == null ? defaultValue : value;
	}

	public void setPropertyValue(String name, String value)
	{
		properties.put(name, value);
	}
}
