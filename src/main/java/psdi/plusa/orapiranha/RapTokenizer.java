package psdi.plusa.orapiranha;

/**
 * Splits text held in a RapString, consuming the part it returns.
 */
public class RapTokenizer
{
    /** Returns the next token from characters in line up to a switching character
     * given in switch_list.
     * @return String token from line up to but not including a switching 
     * character given in switch_list or the remaining part of line whichever
     * comes first.
     */
    public static String nextToken(RapString line, String switch_list)
    {
        // The token is built one character at a time until a switch character is met after
        // non-blank text.
        String searchfor = line.value();
        String token     = "";
        char   nextchar;
        int    skip      = 0;

        while (skip < searchfor.length())
        {
            nextchar = searchfor.charAt(skip++);
            
            token += nextchar;
            
            if (switch_list.indexOf(nextchar) > -1)
            {
                if (!token.trim().equals(""))
                {
                    // This steps back so that the switch character stays in the line and becomes
                    // the next token, unless it was the very first character.
                    if (skip > 1)
                    {
                        skip--;
                    }
                    break;
                }
                else
                {
                    // A switch character after only whitespace is kept as a token by itself,
                    // unless a space follows it, in which case scanning continues.
                    if (skip != searchfor.length() && searchfor.charAt(skip) != ' ')
                    {
                        break;
                    }
                }
            }
        }

        // Now remove already tokenized part from string ...
        line.cutHead(skip);
        
        // Cutting at skip drops the switch character, because token contains it at index skip.
        return token.substring(0, skip);
    }
    
    /**
     * Removes and returns the first line of File without its "\n" or "\r". On empty input it
     * returns an empty line and leaves File empty.
     */
    public static RapString nextLine(RapString File)
    {
        int carriagereturnpos = File.indexOf("\n");
        
        String ThisLine;
        if (carriagereturnpos == -1)
        {
            if (File.length() > 0)
            {
                ThisLine = File.value();
                File.setValue("");
            }
            else
            {
                ThisLine = "";
            }
        }
        else
        {
            ThisLine = File.cutHead(carriagereturnpos + 1); // Cut line, including the newline
            ThisLine = ThisLine.substring(0, ThisLine.length() - 1); // chomp!
        }
        // Now remove a trailing carriage return, as left by DOS line endings.
        if (ThisLine.endsWith("\r"))
        {
             ThisLine=ThisLine.substring(0, ThisLine.length()-1);
        }
        return new RapString(ThisLine);
    }
}
