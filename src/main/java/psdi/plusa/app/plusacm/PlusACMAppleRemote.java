/*
 * Remote view of PlusACMApple, declaring nothing beyond MboRemote.
 */
package psdi.plusa.app.plusacm;

import psdi.mbo.MboRemote;

public interface PlusACMAppleRemote extends MboRemote {
}
