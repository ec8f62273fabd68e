/*
 * Checks whether a sequence of identifiers can be produced, in order, from a start symbol of an
 * EBNF-style grammar given as text. The grammar text becomes a rule map, and a Checker is built
 * for the start symbol. Each identifier is then offered to every live Checker in turn. Checkers
 * split themselves at alternatives, optional parts and repetitions by adding new Checkers to a
 * shared list, and they kill themselves on a mismatch. The check passes if any Checker is still
 * alive after a final end-of-input pass, and Message() then reports the outcome.
 */
package psdi.plusa.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * PlusACMLinear:
 * Implements a linear EBNF checker
 */
public class PlusACMLinear
{
    /**
     * Limits how many nested repetition expansions one chain of Checkers may make, because the
     * mode argument of check doubles as the recursion depth.
     */
    private int m_iMaxRecursiveDepth = 5;
    /**
     * Cap on the total check calls made with a positive mode in one evaluation; going past it
     * throws the maxChecks error.
     */
    private int m_iMaxChecks = 5000;
    private boolean m_bPrint = false;
    
    public PlusACMLinear()
    {   super();
    }
    
    public PlusACMLinear(int iMaxRecursiveDepth, int iMaxChecks, boolean bPrint)
    {   super();
        m_iMaxRecursiveDepth = iMaxRecursiveDepth;
        m_iMaxChecks = iMaxChecks;
        m_bPrint = bPrint;
    }
    
    /**
     * Every ID is trimmed and quoted before matching, so it is compared against the quoted
     * terminals of the grammar; the start ID is trimmed too.
     */
    public boolean Check(String sCheckID, String IDs[], String sEBNF) throws MXException
    {
        // Writes the quoted values back into the caller's array, so the caller sees the changed
        // entries after the call.
        for (int i = 0; i < IDs.length; i++) IDs[i] = PlusAString.addQuotes(IDs[i].trim());
        boolean bResult = evaluate(sCheckID.trim(), IDs, sEBNF);
        return bResult;
    }
    
    /**
     * Holds the outcome text of the most recent evaluation, set by result().
     */
    private String m_sResultMessage = ""; 
    
    public String Message()
    {   return m_sResultMessage;
    }

    private boolean evaluate(String sStartID, String IDs[], String sEBNF) throws MXException
    {   return eval(sStartID, IDs, new EBNF(sEBNF));
    }

    /**
     * Runs one Checker per live parse path; the list v is shared with every Checker so that they
     * can add the branches they spawn.
     */
    private boolean eval(String sStartID, String IDs[], EBNF e) throws MXException
    {
        /** New vector to hold the checkers, and put one checker on it with the sStartID */
        Vector v = new Vector();
        // The start symbol is the whole initial expression of the first Checker.
        v.add(new Checker(sStartID, e, v));
        /** iterate through the IDs, calling each checker with it */
        for (int i = 0; i < IDs.length; i++)
        {
            /** Clone it and get an iterator for the clone since you have to not overwrite the last one yet */
            Vector snapshot = (Vector)v.clone();
            // Iterates a copy, because check() adds spawned Checkers to v; those new Checkers are
            // already checked by their creator and must not see the same ID twice.
            Iterator j = snapshot.iterator();
            while (j.hasNext()) ((Checker)j.next()).check(1, IDs[i], i);
            // Pruning after each ID keeps only paths that consumed it.
            removeDeadCheckers(v);
        }
        /** Now check the checks to resolve any to zero length or that have accumulated on the list */
        Vector snapshot = (Vector)v.clone();
        Iterator j = snapshot.iterator();
        while (j.hasNext()) ((Checker)j.next()).check(0, null, -1);
        removeDeadCheckers(v);
        /** Ok, if it's still alive, return true */
        boolean bResult = v.size() > 0;
        // Result is false when no path survives, including when the start symbol needs at least
        // one ID and the list is empty.
        result(bResult, IDs, e);
        return bResult;
    }
    
    private void removeDeadCheckers(Vector v)
    {
        // Remove all dead checkers
        Iterator j = v.iterator();
        while (j.hasNext()) if (!((Checker)j.next()).isAlive()) j.remove();
    }
    
    /**
     * Uses the furthest step any Checker matched to place the error: with 3 IDs and a best match
     * of 2 the message is "Incomplete after position 3", and with a best match of -1 it names
     * IDs[0] as invalid in position 1.
     */
    private void result(boolean bResult, String IDs[], EBNF e)
    {
        if (bResult)
            m_sResultMessage = "OK";
        else
            if (e.getMatch() == (IDs.length - 1)) 
                m_sResultMessage = "Incomplete after position " + (e.getMatch() + 1);
            else
                m_sResultMessage = IDs[e.getMatch() + 1] + " is not valid in position " + (e.getMatch() + 2);
    }
    
    /**
     * One parse path, made of the expression still to be matched plus the shared EBNF state and
     * the shared Checker list.
     */
    private class Checker
    {
        /**
         * The remaining expression; tokens are consumed from its head as they are matched or
         * expanded.
         */
        private PlusAString x;
        private EBNF e;
        private Vector m_Checkers;
        
        public Checker(String s, EBNF ebnf, Vector v)
        {   
            x = new PlusAString(s);
            e = ebnf;
            m_Checkers = v;
        }
        
        private boolean m_bAlive = true;
        
        public boolean isAlive()
        {   return m_bAlive;
        }
        
        private String id()
        {   return PlusARap.RPad("- " + hashCode(), 10);
        }
        
        private void match()
        {   e.setMatch(m_iStep);
        }
        
        private void kill()
        {   m_bAlive = false;
        }
        
        /**
         * Index of the ID currently being checked, which match() records as progress.
         */
        private int m_iStep;
        
        /**
         * In mode 1 or more it tries to consume sID, and the mode value also counts nesting depth
         * for repetitions; in mode 0 it only resolves the end of input. A live Checker that
         * returns normally has consumed sID and keeps the rest of its expression for the next ID.
         */
        public void check(int iMode, String sID, int iStep) throws MXException
        {
            // The counter lives in the EBNF object, so it sums over every Checker of one
            // evaluation.
            if (iMode > 0)
            {   e.incCheck();
                if (e.getChecks() > m_iMaxChecks) throw new MXApplicationException("plusautil", "maxChecks", new String[] {Integer.toString(e.getChecks())});
            }
            m_iStep = iStep;
            // An empty expression can accept no more IDs, but at end of input it means success, so
            // it stays alive in mode 0.
            if (x.Length() == 0)
            {
                if (iMode > 0) kill();
                return;
            }
            while (x.Length() > 0)
            {
                // See if it's simple
                String s = next(x);
                // A quoted terminal must equal the ID exactly; the token has already been removed
                // from x, so a match leaves the rest waiting for the next ID.
                if (isSimple(s))
                {
                    // A required terminal that is still present at end of input means the sequence
                    // is incomplete.
                    if (iMode == 0)
                    {   
                        kill();
                        return;
                    };
                    if (s.equals(sID)) match(); else kill();
                    return;
                }
                else
                // See if set of simple optionals
                if (isOptional(s) && isSimple(removeOptional(s)))
                {
                    // A single optional terminal: a match consumes the ID, and otherwise it is
                    // skipped and the loop tries the same ID on the next token.
                    if (iMode == 0) continue;
                    if (removeOptional(s).equals(sID)) { match(); return;}
                    // Skipping the optional terminal left nothing to match the ID against.
                    if (x.Length() == 0) { kill(); return; }
                }
                else
                // See if it's alternative
                if (isAlt(s))
                {   
                    // Each alternative is prefixed to the rest of the expression as a separate
                    // Checker with the same mode, and this Checker dies because its branches
                    // replace it.
                    Iterator i = getAlts(s);
                    while (i.hasNext())
                    {
                        // Make a new Checker for every combination, and make them check
                        Checker n = new Checker(i.next().toString().trim() + x.Value(), e, m_Checkers);
                        m_Checkers.add(n);
                        n.check(iMode, sID, iStep);
                    }
                    kill();
                    return;
                }
                else
                // See if it's optional
                if (isOptional(s))
                {
                    // Branching: one new Checker takes the bracket contents, while this one
                    // carries on as if the optional part were absent.
                    if (iMode == 0) continue;
                    // Make a new Checker without the brackets, and make it check
                    Checker n = new Checker(removeOptional(s) + x.Value(), e, m_Checkers);
                    m_Checkers.add(n);
                    // Note: Even if current mode = 0, the new checker should start at 1
                    n.check(1, sID, iStep);
                    // And continue on this one
                    if (x.Length() == 0) { kill(); return; }
                }
                else
                // See if it's repeated, if so, slice-off the current one iterate down to a certain level
                if (isRepeated(s))
                {
                    if (iMode == 0) continue;
                    // Make a new Checker without the brackets, and make it check
                    if (iMode > m_iMaxRecursiveDepth) { kill(); return; }
                    // One branch takes one occurrence followed by the repetition again, with the
                    // mode raised by one; with the default depth of 5 a branch created at mode 5
                    // is checked at mode 6 and then dies.
                    Checker n = new Checker(removeRepeated(s) + ", " + s + x.Value(), e, m_Checkers);
                    m_Checkers.add(n);
                    n.check(iMode + 1, sID, iStep);
                    // And continue on this one
                    if (x.Length() == 0) { kill(); return; }
                }
                else
                // See if it's factored, if so, slice-off the current one and iterate down
                if (isFactored(s))
                {
                    // For example, a token "3 * 'A'" puts "'A'," at the head of x three times
                    // through AddHead, and the loop then reads those copies as ordinary tokens.
                    for (int i = 0; i < getFactor(s) ; i++) x.AddHead(getFactoredTerm(s) + ",");
                }
                else
                expand(s, x, e);
            }
        }
        
        /**
         * A single quoted terminal with no top-level list, alternative or repetition.
         */
        public boolean isSimple(String s)
        {   return !isList(s) && !isAlt(s) && !isRepeated(s) && PlusAString.hasBrks(s, '\"');
        }
        
        public boolean isList(String s)
        {   return s.indexOf(",") > -1;
        }
        
        /**
         * Only a '|' outside brackets counts: "'A' | ['B' | 'C']" is an alternative, but "['B' |
         * 'C']" is not.
         */
        public boolean isAlt(String s)
        {   int iDepth = 0;
            for (int i = 0; i < s.length(); i++)
            {   char c = s.charAt(i);
                if (c == '[' || c == '{' || c == '(') iDepth++;
                else if (c == ']' || c == '}' || c == ')') iDepth--;
                else if (c == '|' && iDepth <= 0) return true;
            }
            return false;
        }
        
        /**
         * Splits on top-level '|' only, so "'A' | ['B' | 'C']" yields "'A' " and " ['B' | 'C']";
         * the pieces are left untrimmed and are trimmed by the caller.
         */
        public Iterator getAlts(String s)
        {   Vector v = new Vector();
            int iDepth = 0;
            int iStart = 0;
            for (int i = 0; i < s.length(); i++)
            {   char c = s.charAt(i);
                if (c == '[' || c == '{' || c == '(') iDepth++;
                else if (c == ']' || c == '}' || c == ')') iDepth--;
                else if (c == '|' && iDepth == 0) { v.add(s.substring(iStart, i)); iStart = i + 1; }
            }
            v.add(s.substring(iStart));
            return v.iterator();
        }
        
        public boolean isOptional(String s)
        {   return PlusAString.hasBrks(s, '[', ']');
        }
        
        public String removeOptional(String s)
        {   return PlusAString.remBrks(s, '[', ']').trim();
        }
        
        public String makeOptional(String s)
        {   return PlusAString.addBrks(s, '[', ']');
        }
        
        public boolean isRepeated(String s)
        {   return PlusAString.hasBrks(s, '{', '}');
        }
        
        public String removeRepeated(String s)
        {   return PlusAString.remBrks(s, '{', '}').trim();
        }
        
        /**
         * Only a number before '*' qualifies; getFactor throws NumberFormatException if that text
         * is not an integer.
         */
        public boolean isFactored(String s) throws MXException
        {   return (s.indexOf('*') > -1) && ((getFactor(s) > -1) & (getFactoredTerm(s) != null));
        }
        
        public int getFactor(String s)
        {   return Integer.parseInt(s.substring(0, s.indexOf('*')).trim());
        }
        
        public String getFactoredTerm(String s) throws MXException
        {
            String term = s.substring(s.indexOf('*') + 1).trim();
            // A factored repetition is rejected with the factoredTerm error instead of being
            // expanded.
            if (isRepeated(term)) throw new MXApplicationException("plusautil", "factoredTerm", new String[] {s});
            return term;
        }
        
        /**
         * Replaces a meta identifier with its definition from the rule map; an undefined name
         * throws undefinedMetaIdentifier.
         */
        public void expand(String sID, PlusAString x, EBNF e) throws MXException
        {
            x.AddHead(e.getSyntax(sID));
        }
        
        /**
         * Returns the next comma-separated token, trimmed, skipping tokens that are only a comma;
         * it returns an empty string when nothing is left.
         */
        public String next(PlusAString Line)
        {
           String sToken = "";
           while (Line.Trim().length() > 0)
           {
              sToken = PlusATokenizer.NextToken(Line,",");
              if (!sToken.trim().equals(",")) break;
           }
           return sToken.trim();
        }
    }
    
    /**
     * Rule map and shared counters for one evaluation: the check count, and the furthest ID index
     * matched by any Checker.
     */
    private class EBNF
    {
        private HashMap m_map;
        
        /**
         * Single quotes are turned into double quotes so that either quoting style forms terminals
         * recognised by isSimple.
         */
        public EBNF(String sEBNF)
        {   
            // Replace all ' with "
            sEBNF = PlusARap.Replace(sEBNF, "'", "\"");
            // Build the Hash Table
            m_map = BuildMetaIdentifiers(sEBNF);
            printRules();
        }
        
        /**
         * Rules are separated by ";" tokens; each rule's key and value come from PlusARap.LEI and
         * PlusARap.LEV, trimmed, and a later rule with the same key replaces the earlier one.
         */
        private HashMap BuildMetaIdentifiers(String sEBNF)
        {   
            HashMap m = new HashMap();
            PlusAString Line = new PlusAString(sEBNF);
            while ( Line.Trim().length() > 0 )
            {
               String sRule = PlusATokenizer.NextToken(Line,";");
               if (!sRule.trim().equals(";"))
               {  m.put(PlusARap.LEI(sRule).trim(), PlusARap.LEV(sRule).trim());
               }
            }
            return m;
        }
        
        private String getSyntax(String sID) throws MXException
        {
            if (!m_map.containsKey(sID)) throw new MXApplicationException("plusautil", "undefinedMetaIdentifier", new String[] {sID});
            return (String)m_map.get(sID);
        }
        
        private int m_iChecks = 0;
        
        public void incCheck()
        {   m_iChecks++;
        }
        
        public int getChecks()
        {   return m_iChecks;
        }
        
        private int m_iMatch = -1;
        
        /**
         * Keeps the maximum, so a path that dies later cannot lower the progress reported in the
         * error message.
         */
        public void setMatch(int i)
        {   if (m_iMatch < i) m_iMatch = i;
        }
        
        public int getMatch()
        {   return m_iMatch;
        }
        
        private void printRules()
        {
            Iterator i = m_map.entrySet().iterator();
            while (i.hasNext())
            {
                Map.Entry e = (Map.Entry)i.next();
            }
        }
    }
        
}
