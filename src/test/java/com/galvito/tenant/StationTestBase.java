/*
 * Starts one tenant station in a fresh temporary home before each test class and stops it
 * afterwards, sharing it with subclasses through st and home. It also offers lookup of suites by
 * number and polling for a condition.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import station.TenantStation;

/** Runs the station that the start example builds, once per test class. */
public abstract class StationTestBase
{
  /**
   * A test may replace st with a restarted station; stopStation stops whichever station is
   * current.
   */
  protected static TenantStation st;
  protected static File home;

  @BeforeClass
  public static void startStation() throws Exception
  {
    home = Files.createTempDirectory("station").toFile();
    System.setProperty("web.port", "0"); // the web service takes a free port
    st = TenantStation.start(home);
  }

  @AfterClass
  public static void stopStation()
  {
    // st is null when start failed.
    if (st != null) st.stop();
    st = null;
  }

  /**
   * Suites are children of the tenant billing component named "Suite" plus their number.
   */
  protected static BSuite suite(int n) { return (BSuite)st.tenantEye.get("Suite" + n); }

  protected static void waitFor(String what, BooleanSupplier cond) throws InterruptedException
  {
    // Checks every 20 ms for up to 10 seconds, then asserts once more, so success at the very end
    // still passes.
    long end = System.currentTimeMillis() + 10000;
    while (!cond.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
    assertTrue("timed out waiting for " + what, cond.getAsBoolean());
  }
}
