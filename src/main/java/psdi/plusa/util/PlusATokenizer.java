package psdi.plusa.util;

public class PlusATokenizer
{
	/**
	 * Returns the first line of File, without its line terminator.
	 * Removes that line from File.
	 */
	public static PlusAString NextLine(PlusAString File)
	{
		String line = "";
		// Only "\n" splits lines. A trailing "\r" is stripped below, so CRLF input also works.
		int pos = File.IndexOf("\n");
		if (pos == -1)
		{
			// The last line has no terminator, so the whole remainder is taken and File is
			// emptied.
			if (File.Length() > 0)
			{
				line = File.Value();
				File.SetValue("");
			}
		}
		else
		{
			line = File.CutHead(pos + 1);
			// CutHead returns the "\n" as well, so it is dropped here.
			line = line.substring(0, line.length() - 1);
		}
		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);
		return new PlusAString(line);
	} // NextLine

	/**
	 * Returns the first word of Line. (Separated by white space)
	 * Removes that word from Line.
	 * Words which are enclosed in double quote are returned without the first 
	 * and the last double quote. Double quotes inside these words are retained.
	 * Trailing and leading white-space are removed from the returned value.
	 */
	public static String NextWord(PlusAString Line)
	{
		Line.Trim();
		String Value = Line.Value();
		int pos = Value.indexOf(' ');
		// For a quoted word, the closing quote becomes the delimiter instead of the first space.
		// Example: "\"a b\" c" yields "a b".
		if (Value.startsWith("\"") && Value.indexOf('\"', 1) != -1)
		{
			// use the next double quote as delimiter
			pos = Value.indexOf('\"', 1);
		}
		if (pos == -1)
		{ // only one word found
			if (Value.length() > 0)
			{
				Line.SetValue("");
			}
			else
				Value = "";
		}
		else
		{
			// The delimiter is removed along with the word and is later removed by trim.
			Value = Line.CutHead(pos + 1);
		}
		if (Value.length() > 1 && Value.startsWith("\"") && Value.endsWith("\""))
		{
			Value = Value.substring(1, Value.length() - 1);
		}

		Value = Value.trim();

		return Value;
	} // NextWord

	public static String sDefaultDelimiters 
		= ":\"\\ -;,.'=+|/`~!@#$%^&*()[]{}<>|?";
	/**
	 * NextToken - splits off the next token using the default delimiters.
	 */
	public static String NextToken(PlusAString Line)
	{
		return NextToken(Line, sDefaultDelimiters);

	} // NextToken

	/**
	 * NextToken - splits off the next token using the given delimiter string.
	 */
	public static String NextToken(PlusAString Line, String sDelim)
	{
		String szLineText = Line.Value();
		String szToken = "";
		int i = 0;
		while (i < szLineText.length())
		{
			char aChar = szLineText.charAt(i++);
			szToken += aChar;
			if (sDelim.indexOf(aChar) > -1)
			{
				// A delimiter ends the token only when it follows real text. It is then pushed
				// back, so the next call starts on it.
				if (!szToken.trim().equals(""))
				{
					if (i > 1)
						i--;
					break;
				}
				else
				{
					// A token made only of spaces and a delimiter keeps collecting characters,
					// unless the next character is not a space.
					if (i != szLineText.length()
							&& (szLineText.charAt(i) != ' '))
						break;
				}
			}
		}
		Line.CutHead(i);
		return szToken.substring(0, i);
	} // NextToken
} // class PlusATokenizer
