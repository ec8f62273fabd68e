/*
 * Set of configuration view records that can drop rows repeating an earlier row's model, variation
 * and revision. Calling setDistinct before reset turns the filter on, and it then runs after every
 * reset.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;
import java.util.ArrayList;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
MboSet class for vconfig
*/
public class PlusACMVConfigSet extends MboSet implements PlusACMVConfigSetRemote
{
	public PlusACMVConfigSet(MboServerInterface ms)
	throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms)
	throws MXException, RemoteException
	{
		return new PlusACMVConfig(ms);
	}

	/**
	 * Within this class nothing sets this back to false once setDistinct is called.
	 */
	private boolean distinct = false;

	public void setDistinct()
	throws RemoteException
	{
		distinct = true;
	}

	public void reset()
	throws MXException, RemoteException
	{
		super.reset();

		// In distinct mode, keep only the first entry per model/variation/revision
		if (distinct)
		{
			ArrayList values = new ArrayList();
			// i advances only for kept rows, so after a removal the same index is read again. For
			// example, keys A, A, B: the first A is kept at 0, the second A is removed, and B is
			// then read at index 1 and kept.
			for (int i=0; ; )
			{
				MboRemote cmvConfig = getMbo(i);
				if (cmvConfig == null) break;
				String value =
					cmvConfig.getString("model") + "#,#" +
					cmvConfig.getString("variation") + "#,#" +
					cmvConfig.getString("revision")
					;
				if (values.contains(value)) this.remove(cmvConfig);
				else
				{
					values.add(value);
					i++;
				}
			}
		}
	}
}
