/*
 * Field class for choosing a model from PLUSACMMODEL, copying plusacmmodelid into modelid and the
 * model name into the field. initValue shows the related model's name when modelid is set and
 * marks the field required on every load. action() clears modelid when the field is cleared.
 */
package psdi.plusa.app.plusatr;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusAFldTRModel extends MAXTableDomain {
	
	public PlusAFldTRModel(MboValue mbv) {
		super(mbv);
		setRelationship("PLUSACMMODEL", "plusacmmodelid = :modelid");
		setListCriteria("1=1");
		final String[] target = new String[]{"modelid", "model"};
        final String[] source = new String[]{"plusacmmodelid", "model"};
        setLookupKeyMapInOrder(target, source);
	}
	
	public void initValue() throws MXException, RemoteException {
		super.initValue();
		Mbo trModel = getMboValue().getMbo();
		if (!trModel.isNull("modelid")) {
			MboRemote model = trModel.getMboSet("PLUSACMMODEL").getMbo(0);
			if (model != null) {
				getMboValue().setValue(model.getString("model"), MboConstants.NOACCESSCHECK);
			}
		} 
		// Set whether or not a model was found, so the field is required even on new records.
		getMboValue().setFlag(MboConstants.REQUIRED, true);
	}

	public void action() throws MXException, RemoteException {

        super.action();
        
        if (getMboValue().isNull()) {
            Mbo mbo = getMboValue().getMbo();
            // Clears with NOACCESSCHECK instead of the 11L flag used by the other field classes
            // here.
            mbo.setValue("modelid", (String) null, MboConstants.NOACCESSCHECK);
        } 
    }
	
}
