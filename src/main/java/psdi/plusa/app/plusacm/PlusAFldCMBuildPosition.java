/*
 * Provides a distinct-value lookup over build positions and warns when a position is longer than
 * the width set in the PLUSAPOSCODEWIDTH MaxVar for the build's organization or site.
 */
package psdi.plusa.app.plusacm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.plusa.app.common.PlusAMAXTableDistinctDomain;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusAFldCMBuildPosition extends PlusAMAXTableDistinctDomain {

	public PlusAFldCMBuildPosition(MboValue mbv) {
		super(mbv);
		setRelationship("PLUSACMBUILD","position = :position");
		setListCriteria("position is not null");
		setLookupKeyMapInOrder(new String[]{"position"}, new String[]{"position"});
	}

	@Override
	public void validate() throws MXException, RemoteException {
		// super.validate is not called, so a value that is not in the lookup list is not rejected
		// here.
		MboValue mbv = getMboValue();
		Mbo cmBuild = mbv.getMbo();
		if (mbv.getString().length()>cmBuild.getMboServer().getMaxVar().getInt("PLUSAPOSCODEWIDTH",cmBuild.getOrgSiteForMaxvar("PLUSAPOSCODEWIDTH"))) {
			// An overlong position adds a warning to the user's connection and does not throw, so
			// the value is still accepted.
			MXServer.getMXServer().addWarning(new MXApplicationException("plusacm","positionCodeWidth"),cmBuild.getUserInfo().getConnectionKey());
		}
	}

	public String getDistinctAttribute() {
		return "position";
	}

}
