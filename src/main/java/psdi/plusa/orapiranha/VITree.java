/*
 * Wraps a Rap through RapLogic's constructor and declares nothing else.
 */
package psdi.plusa.orapiranha;

public class VITree extends RapLogic {

    public VITree(Rap rap) {
        super(rap);
    }
}
