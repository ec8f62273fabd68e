/*
 * Field logic for a TR's superseding publication. The constructor points the lookup at other TR
 * records in ACTIVE status and maps a picked row's plusatrid and publication into supersededby and
 * supersedingpub. initValue shows the publication of the TR named by supersededby, and action
 * clears supersededby when this field is blanked.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class PlusAFldTRSupersedingPub  extends MAXTableDomain
{
	public PlusAFldTRSupersedingPub(MboValue mbv)
	{		
		super(mbv);
		setRelationship("PLUSATR", "plusatrid = :supersededby");
		
		int i = 1;
		// The :1 and :2 placeholders are filled in order through the index i, first with this TR's
		// unique ID and then with the external value of ACTIVE.
		String tmpWhere = "plusatrid != :1 and status = :2";
		SqlFormat sqf = new SqlFormat(tmpWhere);
		try
		{
			PlusATR tr = (PlusATR)getMboValue().getMbo();
			// Exclude this TR and list only those with a status of ACTIVE.
			String status = tr.getTranslator().toExternalDefaultValue(tr.getStatusListName(),"ACTIVE",tr);
			sqf.setLong(i++,tr.getUniqueIDValue());
			sqf.setObject(i++,"PLUSATR","STATUS",status);
			setListCriteria(sqf.format());
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		String[] key_to = {"supersededby", "supersedingpub"};
		String[] key_from = {"plusatrid", "publication"};
		setLookupKeyMapInOrder(key_to,key_from); 
	}

	public void initValue() throws MXException, RemoteException
	{
		super.initValue(); 
	    Mbo tr = getMboValue().getMbo();
	    
	    if (!tr.isNull("supersededby"))
	    {
		    MboRemote superseder = tr.getMboSet("PLUSATRSUPER").getMbo(0);
		    if (superseder!=null)
		    	getMboValue().setValue(superseder.getString("publication"),11L);
	    }		
	}

	public void action() throws MXException, RemoteException
	{
		super.action();
		if (getMboValue().isNull())
			getMboValue().getMbo().setValueNull("supersededby",11L);
	}
}
