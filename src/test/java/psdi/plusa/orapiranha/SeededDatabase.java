package psdi.plusa.orapiranha;

import java.nio.file.Files;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import oracle.jdbc.driver.OracleDriver;

/** A fresh stand-in database for one test class, seeded by the project's RapTestData if asked. */
class SeededDatabase
{
    static Connection open(boolean seed) throws Exception
    {
        // Each call points the driver at a new temporary directory, so a new connection never sees
        // rows from an earlier one.
        System.setProperty(OracleDriver.DIR_PROPERTY, Files.createTempDirectory("plusa").toString());
        Connection c = new OracleDriver().defaultConnection();
        if (seed)
            new RapTestData(new Rap(c));
        return c;
    }

    static Date date(int year, int month, int day)
    {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day, so equal arguments give equal instants at
        // midnight. The month is given minus one because Calendar counts months from 0.
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }
}
