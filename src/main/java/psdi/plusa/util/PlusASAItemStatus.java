/*
 * Maps status codes to display color names, with null and unknown codes falling back to Black. The
 * two-argument form shows a non-serialized item as Pink only when it has no more specific status.
 */
package psdi.plusa.util;

public class PlusASAItemStatus
{
    /**
     * Example: (true, null) and (true, OK) give Pink, (true, AOG) gives Red, and (false, null)
     * falls through to Black.
     */
    public static String getColor(boolean isNonSerialized, String color)
    {
		// if it's not serialized, then make it pink and don't
		// show any other status color.
	    if((isNonSerialized) && 
	       ((color == null) || color.equals("OK")) )
	        return "Pink";
	    else
	        return getColor(color);
	}
    
    /**
     * Codes are matched exactly and case-sensitively with equals, so ok or a code with spaces
     * around it returns Black.
     */
    public static String getColor(String color)
    {
        if(color == null)
            return "Black";
        if(color.equals("AOG")) 
            return "Red";
        if(color.equals("SIR")) 
            return "Red";
        if(color.equals("SSR")) 
            return "Red";
        if(color.equals("ISR")) 
            return "Red";
        if(color.equals("SMM")) 
            return "Red";
        if(color.equals("SEI")) 
            return "Red";
        if(color.equals("BMR")) 
            return "Red";
        if(color.equals("ENR")) 
            return "Red";
        if(color.equals("EBD")) 
            return "Red";
        if(color.equals("XDP")) 
            return "Red";
        if(color.equals("EBW")) 
            return "Orange";
        if(color.equals("NAD")) 
            return "Orange";
        if(color.equals("EBA")) 
            return "Orange";
        if(color.equals("SED")) 
            return "Orange";
        if(color.equals("EMC")) 
            return "Green";
        if(color.equals("EID")) 
            return "Green";
        if(color.equals("BMD")) 
            return "Green";
        if(color.equals("SMO")) 
            return "Green";
        if(color.equals("SEO")) 
            return "Blue";
        if(color.equals("OK")) 
            return "Black";
        if(color.equals("INACTIVE")) 
            return "Gray";
        if(color.equals("INVALID")) 
            return "Red";
        if(color.equals("ALERT")) 
            return "Orange";
        if(color.equals("CONVERSIONS PENDING")) 
            return "Green";
        return "Black";
    }
    
}
