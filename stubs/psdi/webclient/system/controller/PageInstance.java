/*
 * Stand-in for the host framework's class PageInstance: a page shown by an application, with
 * its named values (for example currentapptabtype).
 */
package psdi.webclient.system.controller;

import java.util.HashMap;
import java.util.Map;

public class PageInstance
{
	private Map<String, Object> values = new HashMap<String, Object>();

	public Object get(String name)
	{
		return values.get(name);
	}

	public void put(String name, Object value)
	{
		values.put(name, value);
	}
}
