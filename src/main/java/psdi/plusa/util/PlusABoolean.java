/*
 * Converts booleans into several fixed text forms, reads loosely typed objects as booleans, and
 * evaluates boolean clauses written with T, F, parentheses, & (and), | (or) and ! (not). Evaluate
 * removes spaces, checks that only those symbols remain, and then passes the string to Eval. Eval
 * rewrites the smallest sub-expressions again and again until a single letter is left or no rule
 * applies.
 */
package psdi.plusa.util;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusABoolean
{
	/**
	 * Each Boolean wrapper overload unwraps with booleanValue(), so a null Boolean throws
	 * NullPointerException rather than being read as false.
	 */
	public static String OracleToBoolean(Boolean b) { return OracleToBoolean(b.booleanValue()); }
	public static String OracleToBoolean(boolean b)
	{
		if (b) return "'T'";
		else return "'F'";
	}
	
	public static String DatabaseToBoolean(Boolean b) { return DatabaseToBoolean(b.booleanValue()); }
	public static String DatabaseToBoolean(boolean b)
	{
		if (b) return "'1'";
		else return "'0'";
	}

	public static String Format(Boolean b) { return Format(b.booleanValue()); }
	public static String Format(boolean b)
	{
		if (b) return "True";
		else return "False";
	}
	
	public static String YN(Boolean b) { return YN(b.booleanValue()); }
	public static String YN(boolean b)
	{
		if (b) return "Y";
		else return "N";
	}
	
	public static String YesNo(Boolean b) { return YesNo(b.booleanValue());	}
	public static String YesNo(boolean b)
	{
		if (b) return "Yes";
		else return "No";
	}
	
	public static char VelociBoolean(Boolean b) { return VelociBoolean(b.booleanValue()); }
	public static char VelociBoolean(boolean b)
	{
		if (b) return 'T';
		else return 'F';
	}
	
	/**
	 * Null gives false and a Boolean gives its own value; any other object is decided by Parse.
	 */
	public static boolean Value(Object o)
	{
		if (o==null) return false;
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		return Parse(o);
	}
	
	public static Boolean Boolean(Object o)
	{
		if (o==null) return new Boolean(false);
		if (o instanceof Boolean)
			return (Boolean) o;
		return new Boolean(Parse(o));
	}
	
	/**
	 * Only a String can give true: "ON" in any case, or text whose upper-cased first character is
	 * T, Y or 1, such as "yes" or "1.0". The empty string and every non-string object give false.
	 */
	public static boolean Parse(Object o)
	{
		if (o==null) return false;
		if (o instanceof String)
		{
			String s = (String) o;
			if (s.equals("")) return false;
			if (s.toUpperCase().equals("ON")) return true;
			char c = s.toUpperCase().charAt(0);
			return (c=='T' || c=='Y' || c=='1');
		}
		return false;
	}

	public static boolean Evaluate(String sClause)
	throws MXException
	{
		// Get rid of all of the spaces and make sure the characters are valid
		String s = PlusARap.Replace(sClause, " ", "");
		// The counts of the seven allowed symbols are summed; a total below the length means some
		// other character is present, such as a lowercase t.
		if (PlusARap.Count(s, "T") + PlusARap.Count(s, "F") + PlusARap.Count(s, "(")
				+ PlusARap.Count(s, ")") + PlusARap.Count(s, "&") + PlusARap.Count(s, "|")
				+ PlusARap.Count(s, "!") < s.length())
			throw new MXApplicationException("plusautil", "plusaBooleanInvalidChar", new String[] {sClause});
		// Process the clause
		s = Eval(s);
		// After reduction the result must be exactly T or F; a leftover such as "T&" means the
		// clause was malformed.
		if (!s.equals("T") && !s.equals("F"))
			throw new MXApplicationException("plusautil", "plusaBooleanLogicalError", new String[] {sClause});
		return s.equals("T");		// If "T" then true, else false
	}
	
	/**
	 * Each pass tries the rules in a fixed order and restarts as soon as one changes the string.
	 * Example "!(T&F)|F": (T&F) becomes F, giving "!F|F"; !F becomes T, giving "T|F"; T|F becomes
	 * T. Unbracketed | rules are tried before & rules.
	 */
	private static String Eval(String s)
	{
		String sStart;
		while (s.length()>1)
		{
			sStart = s;
			s = PlusARap.Replace(s, "!T", "F");
			if (!s.equals(sStart)) continue;
			
			s = PlusARap.Replace(s, "!F", "T");
			if (!s.equals(sStart)) continue;
			
			s = PlusARap.Replace(s, "(T|T)", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "(T|F)", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "(F|T)", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "(F|F)", "F");
			if (!s.equals(sStart)) continue;

			s = PlusARap.Replace(s, "(T&T)", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "(T&F)", "F");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "(F&T)", "F");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "(F&F)", "F");
			if (!s.equals(sStart)) continue;

			s = PlusARap.Replace(s, "T|T", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "T|F", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "F|T", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "F|F", "F");
			if (!s.equals(sStart)) continue;

			s = PlusARap.Replace(s, "T&T", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "T&F", "F");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "F&T", "F");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "F&F", "F");
			if (!s.equals(sStart)) continue;
			
			s = PlusARap.Replace(s, "(T)", "T");
			if (!s.equals(sStart)) continue;
			s = PlusARap.Replace(s, "(F)", "F");
			if (!s.equals(sStart)) continue;
			
			// No reduction could be applied, exit the loop
			break;
		}
		return s;
	}
}
