/*
 * Remote set interface holding eight string constants, from PLUSATRSTATUS to DOCLINKS, each equal
 * to its own name.
 */
package psdi.plusa.app.plusatr;

import psdi.mbo.MboSetRemote;

public interface PlusATRSetRemote extends MboSetRemote {
public static final String  PLUSATRSTATUS =   "PLUSATRSTATUS",
							PLUSATRSUPER = "PLUSATRSUPER",
							PLUSATREVENT = "PLUSATREVENT",
							PLUSATRBUILD =  "PLUSATRBUILD",
							PLUSATRBUILDITEM = "PLUSATRBUILDITEM",
							PLUSATRCAT = "PLUSATRCAT",
							PLUSATRMODEL = "PLUSATRMODEL",
							DOCLINKS = "DOCLINKS";
}
