/*
 * Converts between booleans and their text forms, and evaluates small logical clauses by rewriting
 * text. The Boolean overloads unbox and delegate to the primitive ones, so they need a non-null
 * argument. value and toBoolean pass anything that is neither null nor a Boolean to parse.
 * evaluate checks a clause's characters before eval rewrites it down to a single letter.
 */
package psdi.plusa.orapiranha;

public class RapBoolean {
	
	public static String format(Boolean b) {
		return format(b.booleanValue());
	}

	public static String format(boolean b) {
		if (b) {
			return "True";
		} else {
			return "False";
		}
	}

	public static String YN(Boolean b) {
		return YN(b.booleanValue());
	}

	public static String YN(boolean b) {
		if (b) {
			return "Y";
		} else {
			return "N";
		}
	}

	public static String YesNo(Boolean b) {
		return YesNo(b.booleanValue());
	}

	public static String YesNo(boolean b) {
		if (b) {
			return "Yes";
		} else {
			return "No";
		}
	}

	public static char charBoolean(Boolean b) {
		return charBoolean(b.booleanValue());
	}

	public static char charBoolean(boolean b) {
		if (b) {
			return 'T';
		} else {
			return 'F';
		}
	}

	public static boolean value(Object o) {
		if (o == null) {
			return false;
		} else if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		} else {
			return parse(o);
		}
	}
	
	public static Boolean toBoolean(Object o) {
		if (o == null) {
			return new Boolean(false);
		} else if (o instanceof Boolean) {
			return (Boolean)o;
		} else {
			return new Boolean(parse(o));
		}
	}
	
	/**
	 * Only Strings can give true. An empty string is false and ON in any case is true; otherwise
	 * the upper-cased first character decides. So "yes" and "1x" give true, while "OFF", " true"
	 * with its leading space, and an Integer 1 give false.
	 */
	public static boolean parse(Object o) {
		if (o == null) {
			return false;
		} else if (o instanceof String) {
			String s = (String)o;
			
			if (s.equals("")) {
				return false;
			} else if (s.toUpperCase().equals("ON")) {
				return true;
			} else {
				char c = s.toUpperCase().charAt(0);
				return (c == 'T' || c == 'Y' || c == '1');
			}
		} else {
			return false;
		}
	}

	/* Evaluates a clause built only from T, F, parentheses, & (and),
	 * | (or) and ! (not); spaces are ignored. */
	public static boolean evaluate(String clause) throws RapException {
		String s = Rap.replace(clause, " ", "");
		// Each allowed symbol is counted and the sum compared with the length, so any other
		// character, such as a digit, leaves the sum short and is rejected.
		if (Rap.count(s, "T") + Rap.count(s, "F") + Rap.count(s, "(")
				+ Rap.count(s, ")") + Rap.count(s, "&") + Rap.count(s, "|")
				+ Rap.count(s, "!") < s.length()) {
			throw new RapException("RapBoolean can't evaluate: " + clause
					+ " (contains invalid characters)");
		}
		s = eval(s);
		// eval leaves more than one character when no rule applies, as with "TT" or "T&", and
		// returns "" for an empty clause; each of these ends here as a logical error.
		if (!s.equals("T") && !s.equals("F")) {
			throw new RapException("RapBoolean can't evaluate: " + clause
					+ " (contains logical error)");
		} else {
			return s.equals("T");
		}
	}

	/* Repeatedly applies the first reduction that changes the string until
	 * a single value remains or nothing more can be reduced. */
	private static String eval(String s) {
		String s2;
		// Each pass tries the rules in the listed order and restarts after the first one that
		// changes the string. So ! binds first, then parenthesized pairs, then bare | before bare
		// &, and T|F&F becomes T&F and then F. Tracing !(T&F)|F: (T&F) becomes F, then !F becomes
		// T, then T|F becomes T.
		while (s.length() > 1) {
			s2 = s;
			/* reduce !T or !F to single value */
			s = Rap.replace(s, "!T", "F");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "!F", "T");
			if (!s.equals(s2)) {
				continue;
			}
			/* reduce (T|x) or (F|x) to single value */
			s = Rap.replace(s, "(T|T)", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "(T|F)", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "(F|T)", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "(F|F)", "F");
			if (!s.equals(s2)) {
				continue;
			}
			/* reduce (T&x) or (F&x) to single value */
			s = Rap.replace(s, "(T&T)", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "(T&F)", "F");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "(F&T)", "F");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "(F&F)", "F");
			if (!s.equals(s2)) {
				continue;
			}
			/* reduce T|x and F|x to single value */
			s = Rap.replace(s, "T|T", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "T|F", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "F|T", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "F|F", "F");
			if (!s.equals(s2)) {
				continue;
			}
			/* reduce T&x or F&x to single value */
			s = Rap.replace(s, "T&T", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "T&F", "F");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "F&T", "F");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "F&F", "F");
			if (!s.equals(s2)) {
				continue;
			}
			/* strip parentheses around single value */
			s = Rap.replace(s, "(T)", "T");
			if (!s.equals(s2)) {
				continue;
			}
			s = Rap.replace(s, "(F)", "F");
			if (!s.equals(s2)) {
				continue;
			}
			// No rule changed the string, so the irreducible remainder is returned for evaluate to
			// reject.
			break;
		}
		return s;
	}
}
