/*
 * Serializable record of one change to a tree node: the node, an update type string and string
 * parameters. The object name and key are read from the node each time they are asked for.
 * toString builds "type objectName_key -> p0;p1;".
 */
package psdi.plusa.mbo;

import java.io.Serializable;
import java.rmi.RemoteException;

import psdi.util.MXException;

public class RapTreeUpdate implements Serializable
{
	private RapTreeNode m_rapTreeNode = null;
	private String m_sUpdateType = "";
	private String[] m_params = null;

	/**
	 * The parameter array is stored as given, so params and toString need it non-null.
	 */
	public RapTreeUpdate(RapTreeNode rapTreeNode, String sType, String[] sParams)
	{
		init(rapTreeNode, sType, sParams);
	}
	
	private void init(RapTreeNode rapTreeNode, String sUpdateType, String[] params)
	{
		m_rapTreeNode = rapTreeNode;
		m_sUpdateType = sUpdateType;
		m_params = params;
	}
	
	public String getObjectName() throws MXException, RemoteException
	{
		return m_rapTreeNode.objectName();
	}

	public String getKey() throws MXException, RemoteException
	{
		return m_rapTreeNode.key();
	}

	public String getType()
	{
		return m_sUpdateType;
	}

	public int params()
	{
		return m_params.length;
	}

	public String p(int i)
	{
		return m_params[i];
	}
	
	public String toString()
	{
		String objectName = "";
		String key = "";
		// If asking the node fails, the name and key stay empty and the line is still built.
		try
		{
			objectName = getObjectName();
			key = getKey();
		}
		catch (Exception e)
		{}
		
		String s = "";
		s += getType() + ' ';
		s += objectName + '_' + key + " -> ";
		for (int i = 0; i < m_params.length; i++)
			s += p(i) + ";";
		return s;
	}
}
