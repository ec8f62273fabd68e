/*
 * Mutable int holder whose update methods return the new value, plus a static converter from
 * loosely typed objects.
 */
package psdi.plusa.orapiranha;

public class RapInteger {
	private int iValue;

	public RapInteger() { setValue(0); }
	public RapInteger(int value) { setValue(value); }
	
	public int value() { return iValue; }
	public int setValue(int value) { iValue = value; return value; }
	public int inc() { iValue++; return iValue; }
	public int dec() { iValue--; return iValue; }
	public int add(int i) { iValue = iValue + i; return iValue; }
	public int subtract(int i) { iValue = iValue - i; return iValue; }

	/**
	 * Null, empty strings, and objects that are neither Integer nor String give 0. Other strings
	 * are trimmed before parseInt, so a blank "  " throws NumberFormatException.
	 */
	public static int value(Object o) {
		if (o == null) { 
			return 0; 
		} else if (o instanceof Integer) { 
			return ((Integer)o).intValue();
		} else if (o instanceof String) {
			String s = ((String)o);
			if (s.equals("")) {
				return 0;
			} else {
				return Integer.parseInt(s.trim());			
			}
		} else {
			return 0;
		}
	}
}
