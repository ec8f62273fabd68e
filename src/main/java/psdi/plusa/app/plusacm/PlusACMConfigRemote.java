/*
 * Remote interface for the configuration object, adding two int constants.
 */
package psdi.plusa.app.plusacm;

import psdi.plusa.mbo.RapHierarchicalMboRemote;

public interface PlusACMConfigRemote extends RapHierarchicalMboRemote {

	public static final int CHILD = 0;
	public static final int SIBLING = 1;

}
