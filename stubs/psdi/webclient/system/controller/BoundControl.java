/*
 * Stand-in for the host framework's class BoundControl: an input control and the data
 * attributes it is bound to.
 */
package psdi.webclient.system.controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BoundControl
{
	/** One attribute a control is bound to. */
	public static class BoundAttribute
	{
		private String dataAttribute;

		public BoundAttribute(String dataAttribute)
		{
			this.dataAttribute = dataAttribute;
		}

		public String getDataAttribute()
		{
			return dataAttribute;
		}
	}

	private List<BoundAttribute> attributes = new ArrayList<BoundAttribute>();

	public BoundControl(String... dataAttributes)
	{
		for (String attribute : dataAttributes)
			attributes.add(new BoundAttribute(attribute));
	}

	public Iterator getBoundAttributes()
	{
		return attributes.iterator();
	}
}
