/*
 * Checks that PlusABoolean.Evaluate computes a clause of T and F with &, |, ! and parentheses. It
 * also checks the message keys it refuses with for an unknown letter and for an unclosed
 * parenthesis.
 */
package psdi.plusa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import psdi.plusa.HostFixture;

public class PlusABooleanTest
{
    @Test
    public void aRuleClauseEvaluatesAndAnInvalidCharacterIsRefused() throws Exception
    {
        assertFalse(PlusABoolean.Evaluate("T & !(F | T)"));
        assertEquals("plusautil/plusaBooleanInvalidChar", HostFixture.refusal(() -> PlusABoolean.Evaluate("T & X")));
        assertEquals("plusautil/plusaBooleanLogicalError", HostFixture.refusal(() -> PlusABoolean.Evaluate("T & (F")));
    }
}
