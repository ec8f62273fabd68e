package psdi.plusa.app.plusatr;

import psdi.mbo.StatefulMboRemote;

/**
 * The MboRemote interface.  Application specific Mbos
 * may add functionality to this interface.
 */

public interface PlusATRAssetRemote extends StatefulMboRemote
{

}
