/*
 * Checks that plusabdiinstances and plusavtreepagesize on a new MAXVARINPUT record take a positive
 * number and refuse zero or a negative one.
 */
package psdi.plusa.app.system.virtual;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.plusa.HostFixture;

public class PlusAFldMaxVarInputTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        HostFixture.boot();
    }

    @Test
    public void zeroOrANegativeNumberIsRefused() throws Exception
    {
        MboRemote input = HostFixture.set("MAXVARINPUT").add();
        // Each field first takes a valid value, showing that the refusal comes from the number
        // itself.
        input.setValue("plusabdiinstances", "2");
        assertEquals("plusalogs/OnlyPositiveValues", HostFixture.refusal(() -> input.setValue("plusabdiinstances", "0")));
        input.setValue("plusavtreepagesize", "50");
        assertEquals("plusalogs/OnlyPositiveValues", HostFixture.refusal(() -> input.setValue("plusavtreepagesize", "-1")));
    }
}
