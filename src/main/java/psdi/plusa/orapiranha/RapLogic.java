/*
 * Holds the Rap passed at construction and returns it from rap().
 */
package psdi.plusa.orapiranha;

public class RapLogic {

	private Rap iRap;

	public RapLogic(Rap rap) {
		iRap = rap;
	}

	public Rap rap() {
		return iRap;
	}
}
