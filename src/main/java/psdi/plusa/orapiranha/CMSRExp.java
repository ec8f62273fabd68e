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
		String[] ranges = Rap.split(iExp,",");
		String[][] result = new String[ranges.length][];
		for (int i=0; i<ranges.length; i++) {
			// A pair given high-to-low is swapped into low, high order; ends of different layouts,
			// such as an open "*Lo*" end, stay as written. When both ends are equal, the second
			// slot stays null and the entry is treated as a single value.
			String[] bounds = Rap.split(ranges[i],"..");
			result[i] = new String[2];
			if (bounds.length>0) result[i][0] = bounds[0].trim();
			if (bounds.length>1) {
				if (!CMSerial.EQ(bounds[0].trim(),bounds[1].trim()))
					if (!CMSerial.GT(bounds[0].trim(),bounds[1].trim()))
						result[i][1] = bounds[1].trim();
					else {
						result[i][0] = bounds[1].trim();
						result[i][1] = bounds[0].trim(); }}}
		return result; }
		
	}
