/*
 * Compares serial-number strings by splitting each into letter runs, digit runs and other
 * characters. Null is treated as an empty string. Two strings can be compared only when their
 * layouts match. If the layouts differ, every comparison method returns false, including NE.
 * inRange treats a bound that is null, empty, "*Lo*" or "*Hi*" as an open end.
 */
package psdi.plusa.orapiranha;

import java.math.BigInteger;
import java.util.ArrayList;

public class CMSerial {
	
	public static boolean EQ(String s1, String s2) {
		return compare(s1==null?"":s1,s2==null?"":s2,'E'); }
		
	public static boolean NE(String s1, String s2) {
		return compare(s1==null?"":s1,s2==null?"":s2,'N'); }
	
	public static boolean LT(String s1, String s2) {
		return compare(s1==null?"":s1,s2==null?"":s2,'<'); }
		
	public static boolean GT(String s1, String s2) {
		return compare(s1==null?"":s1,s2==null?"":s2,'>'); }

	public static boolean LTE(String s1, String s2) {
		return compare(s1==null?"":s1,s2==null?"":s2,'L'); }
		
	public static boolean GTE(String s1, String s2) {
		return compare(s1==null?"":s1,s2==null?"":s2,'G'); }

	public static boolean inRange(String r1, String r2, String rs) {
		if (rs==null) return false;
		if (rs.equals("")) return false;
		// With both ends open, any non-empty serial is in range.
		if ((r1==null||r1.equals("")||r1.equals("*Lo*"))&&(r2==null||r2.equals("")||r2.equals("*Hi*"))) return true;
		if (r1==null||r1.equals("")||r1.equals("*Lo*")) return LTE(rs,r2);
		if (r2==null||r2.equals("")||r2.equals("*Hi*")) return LTE(r1,rs);
		return LTE(r1,rs)&&LTE(rs,r2); }

	private static boolean compare(String s1, String s2, char op) {
		ArrayList v1 = new ArrayList();
		ArrayList v2 = new ArrayList();
		String f1 = format(s1,v1);
		String f2 = format(s2,v2);
		// For example, "A1" and "1A" give layouts "AN" and "NA", so EQ, NE, LTE and GTE all return
		// false.
		if (!f1.equals(f2)) return false;
		int i = formatCompare(f1,v1,v2);
		switch (op) {
			case 'E' :
				return (i == 0);
			case 'N' :
				return !(i == 0);
			case '<' :
				return (i < 0);
			case '>' :
				return (i > 0);
			case 'L' :
				return (i <= 0);
			case 'G' :
				return (i >= 0);
			}
		return false; }

	// Splits s into alphabetic and numeric sections (added to v) and returns its pattern of A, N and other characters.
	private static String format(String s, ArrayList v) {
		String format = "";
		String sect = "";
		boolean alpha = false;
		boolean numeric = false;
		// Input is upper-cased first, so letter case never affects a comparison. For "ab-12" the
		// layout is "A-N" and v gets ["AB", "12"].
		s = s.toUpperCase();
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				if (numeric) { v.add(sect); sect = ""; }
				sect += c;
				if (!alpha) {
					format += 'A';
					alpha = true; }
				numeric = false; }
			else if (c >= '0' && c <= '9') {
				if (alpha) { v.add(sect); sect = ""; }
				sect += c;
				if (!numeric) {
					format += 'N';
					numeric = true; }
				alpha = false; }
			else {
				if (alpha || numeric) { v.add(sect); sect = ""; }
				format += c;
				alpha = false;
				numeric = false; }}
		if (!sect.equals("")) v.add(sect);
		return format; }
		
	/**
	 * A longer letter run always sorts higher and a shorter run always sorts lower. Digit
	 * runs compare as numbers of any length, so "9" < "10".
	 */
	private static int formatCompare(String f, ArrayList v1, ArrayList v2) {
		// e counts only A and N characters in the layout, so it stays aligned with the section
		// lists. Other characters are equal in both layouts because the layouts matched.
		int e = -1;
		int r;
		for (int i=0; i<f.length(); i++) {
			char c = f.charAt(i);
			if (c=='A') {
				e++;
				String s1 = (String)v1.get(e);
				String s2 = (String)v2.get(e);
				// For example, "B1" compared with "AA1" gives 1, because "AA" is longer than "B".
				if (s1.length()>s2.length()) return 1;
				if (s1.length()<s2.length()) return -1;
				r = s1.compareTo(s2);
				if (r!=0) return r; }
			if (c=='N') {
				e++;
				BigInteger i1 = new BigInteger((String)v1.get(e));
				BigInteger i2 = new BigInteger((String)v2.get(e));
				r = i1.compareTo(i2);
				if (r!=0) return r; }}
		return 0; }

	}
