package psdi.plusa.orapiranha;

public class CMSRExp {

	private String iExp;
	private String[][] iSR;
	
	public CMSRExp(String exp) {
		iExp = exp;
		iSR = parse(); }
		
	/**
	 * A single entry matches by equality and a pair matches inclusively, both compared with
	 * CMSerial.
	 */
	public boolean inRange(String s) {
		for (int i=0; i<iSR.length; i++) {
			String p1 = iSR[i][0];
			if (iSR[i][1] == null) {
				if (CMSerial.EQ(p1,s)) return true; }
			else if (CMSerial.inRange(p1,iSR[i][1],s)) return true; }
		return false; }
		
	private String[][] parse() {
		String[] s1 = Rap.split(iExp,",");
		String[][] result = new String[s1.length][];
		for (int i=0; i<s1.length; i++) {
			// A pair given high-to-low is swapped into low, high order. When both ends are equal,
			// the second slot stays null and the entry is treated as a single value.
			String[] s2 = Rap.split(s1[i],"..");
			result[i] = new String[2];
			if (s2.length>0) result[i][0] = s2[0].trim();
			if (s2.length>1) {
				if (!CMSerial.EQ(s2[0].trim(),s2[1].trim()))
					if (CMSerial.LT(s2[0].trim(),s2[1].trim()))
						result[i][1] = s2[1].trim();
					else {
						result[i][0] = s2[1].trim();
						result[i][1] = s2[0].trim(); }}}
		return result; }
		
	}
