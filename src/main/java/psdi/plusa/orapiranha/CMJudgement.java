/*
 * Holds a pass or fail result with failure messages, and adding any message forces failure. and
 * requires both results to pass and keeps all messages. or passes if either passes and drops every
 * message on success; otherwise it gathers the other judgement's messages.
 */
package psdi.plusa.orapiranha;

import java.util.ArrayList;
import java.util.Iterator;

public class CMJudgement
{
	private boolean iPositive = false;
	/**
	 * Stays null until the first message; numberOfMessages reports null as zero.
	 */
	private ArrayList iMessages;
	
	public CMJudgement()
	{
		// default to positive = true
		iPositive = true;
	}
	
	public CMJudgement(boolean positive)
	{
		iPositive = positive;
	}
	
	public CMJudgement(String message)
	{
		// adding a message makes the judgement negative
		addMessage(message);
	}
	
	public boolean isPositive()
	{
		return iPositive;
	}
	
	public void update(boolean positive)
	{
		iPositive = positive;
	}
	
	public int numberOfMessages()
	{
		if (iMessages == null)
			return 0;
		return iMessages.size();
	}
	
	public ArrayList getMessages()
	{
		return iMessages;
	}
	
	/**
	 * Removes messages without changing the pass or fail state.
	 */
	public void clearMessages()
	{
		iMessages = null;
	}
	
	// this method changes positive to false
	public void addMessage(String message)
	{
		iPositive = false;
		if (iMessages == null)
			iMessages = new ArrayList();
		iMessages.add(message);
	}
	
	public void and(CMJudgement j)
	{
		// Example: a passing judgement and-ed with a failing one holding message M becomes failing
		// and holds M.
		iPositive = (iPositive && j.isPositive());
		if (j.numberOfMessages() > 0)
		{
			Iterator itr = j.getMessages().iterator();
			while (itr.hasNext())
				addMessage((String)itr.next());
		}
	}
	
	public void or(CMJudgement j)
	{
		iPositive = (iPositive || j.isPositive());
		// Example: a failing judgement or-ed with a passing one becomes passing and loses its own
		// messages.
		if (iPositive)
			iMessages = null;
		else if (j.numberOfMessages() > 0)
		{
			Iterator itr = j.getMessages().iterator();
			while (itr.hasNext())
				addMessage((String)itr.next());
		}
	}
}
