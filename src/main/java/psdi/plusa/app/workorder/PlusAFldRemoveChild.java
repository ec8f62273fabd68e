/*
 * When this boolean changes, it drives plusachangechildstatus. Checking it clears that field and
 * locks it; unchecking unlocks it but does not restore its previous value.
 */
package psdi.plusa.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusAFldRemoveChild extends MboValueAdapter{

	public PlusAFldRemoveChild(MboValue mbv) {
		super(mbv);
	}

	@Override
	public void action() throws MXException, RemoteException {
		super.action();
		
		  if(getMboValue().getBoolean())
		  { 
			  // The value is cleared before the READONLY flag is set, so the write happens while
			  // the field is still editable.
			  getMboValue("plusachangechildstatus").setValue(false);
			  getMboValue("plusachangechildstatus").setFlag(MboConstants.READONLY, true);
		  }
		  else
			  getMboValue("plusachangechildstatus").setFlag(MboConstants.READONLY, false);
	}

}
