/*
 * Checks the station-level parts of the tenant billing component: what start brings up,
 * asynchronous and scheduled actions, the licence code and licence file, and small value and byte
 * utilities. It uses the station from StationTestBase. One test stops that station to start a
 * second one on another home, and it always starts the shared one again on the original home
 * before finishing.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.galvito.tenant.license.LicenseMgr;
import com.galvito.tenant.util.BDateTime;
import com.galvito.tenant.util.BHours;
import com.galvito.tenant.util.ByteUtils;
import com.galvito.tenant.util.PollScheduler;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;

import org.junit.Test;

import station.TenantStation;

public class StationTest extends StationTestBase
{
  @Test
  public void startRunsTheServicePartsAndSubscribesToThePollers() throws Exception
  {
    BTenantBilling te = st.tenantEye;
    // After start, the licence, the poll scheduler and the thread pool must all be running.
    assertTrue(te.getLicense().isRunning() && te.getPollScheduler().isRunning() && te.getThreadPool().isRunning());
    assertEquals(8, te.getPollScheduler().getFastCount());   // meters
    assertEquals(2, te.getPollScheduler().getNormalCount()); // suites
    assertEquals(2, te.getPollScheduler().getSlowCount());   // invoices containers

    // A poller hands each subscriber to its poll.
    BSuite s = suite(1);
    s.setFee1(4);
    // A separate scheduler is started so that the subscribe-then-poll path is seen on its own;
    // start returns the scheduler itself.
    PollScheduler p = new PollScheduler("test", 100).start();
    p.subscribe(s);
    // Fee1 only appears in the current fees once a poll has run on the suite.
    waitFor("suite poll", () -> s.getCurrentFees() == 4);
    // Stopped so it does not keep polling Suite2 during later tests.
    p.stop();
  }

  @Test
  public void asyncActionsRunOnTheThreadPoolAndScheduledActionsFire() throws Exception
  {
    BSuite s = suite(2);
    s.setFee2(3);
    // poll returns before the poll runs, so the result is awaited.
    s.poll();
    waitFor("posted poll", () -> s.getCurrentFees() == 3);
    s.setFee2(5);
    // Schedules the suite's poll action 50 ms ahead with no argument.
    Clock.schedule(s, BRelTime.make(50), BSuite.poll, null);
    waitFor("scheduled poll", () -> s.getCurrentFees() == 5);
  }

  @Test
  public void licenceCodeFileInstancesAndKeyChange() throws Exception
  {
    BTbsLicense lic = st.tenantEye.getLicense();
    // The expected code is the host id plus ":kodarotenant:1:10", upper-cased, with spaces turned
    // to '-' and letter 'O' to digit '0'. The last two parts are instance 1 and ten suites.
    String code = (LicenseMgr.getHostId() + ":kodarotenant:1:10").toUpperCase().replace(' ', '-').replace('O', '0');
    assertEquals(code, lic.getProductCode());
    File file = new File(home, "license.galvito");
    // The licence file in the station home stores the suite count.
    assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<suites>10</suites>"));

    // A new TenantEye takes the next free instance; an explicit instance already taken is a duplicate.
    BTenantBilling second = new BTenantBilling();
    BTenantBilling third = new BTenantBilling();
    st.station.add("TenantEye2", second);
    st.station.add("TenantEye3", third);
    assertEquals(2, second.getLicense().getInstance());
    assertEquals(3, third.getLicense().getInstance());
    // Setting the third instance to 2 collides with the second, so the code and the component
    // message both report a duplicate.
    third.getLicense().setInstanceNum(BInteger.make(2));
    assertEquals("Unlicensed: Duplicate Instance", third.getLicense().getProductCode());
    assertEquals("Unlicensed: Duplicate Instance", third.getMessage());
    assertTrue(third.getMessageEnabled());
    // Both extra components are removed so later tests see a single tenant billing component.
    st.station.remove(second);
    st.station.remove(third);

    // A key change is written to the licence file at once, and the status asks for a restart.
    lic.setLicenseKey("KEY-123");
    assertEquals("Please restart the station", lic.getStatus());
    assertTrue(new String(Files.readAllBytes(file.toPath())).contains("key=\"KEY-123\""));
  }

  @Test
  public void licenceKeyAndOptionsAreReadBackOnTheNextStart() throws Exception
  {
    File home2 = Files.createTempDirectory("station").toFile();
    // The prewritten licence holds key ABC, instance 1 and twelve suites, to be read back when the
    // new station starts.
    Files.write(new File(home2, "license.galvito").toPath(), ("<license hid='" + LicenseMgr.getHostId() + "' version='1'><current>"
      + "<kodarotenant:1 key='ABC'><instance>1</instance><suites>12</suites></kodarotenant:1>"
      + "</current></license>").getBytes());
    // The shared station is stopped before the second one starts, and the finally block restarts
    // it on the original home.
    st.stop();
    TenantStation next = TenantStation.start(home2);
    try
    {
      BTbsLicense lic = next.tenantEye.getLicense();
      assertEquals("ABC", lic.getLicenseKey());
      assertEquals(12, lic.getSuites());
      assertTrue(lic.getProductCode().endsWith(":1:12"));
    }
    finally
    {
      next.stop();
      st = TenantStation.start(home);
    }
  }

  @Test
  public void dateTimeAndHoursEncodeDecodeAndCompare() throws Exception
  {
    BDateTime d = BDateTime.make(2026, BMonth.march, 4);
    // A BDateTime holds the same millis as the equal BAbsTime, and it survives an
    // encode-then-decode round trip.
    assertEquals(BAbsTime.make(2026, BMonth.march, 4).getMillis(), d.getLong());
    assertEquals(d, BDateTime.DEFAULT.decodeFromString(d.encodeToString()));
    assertEquals(-1L, BDateTime.make(5L).compareTo(BDateTime.make(6L)));
    // compareTo returns a long, and comparing with a BInteger compares the numbers, so 6 against 6
    // gives 0.
    assertEquals(0L, BDateTime.make(6L).compareTo(BInteger.make(6)));
    assertEquals("4 Mar 2026", d.toString(null));
    BHours h = BHours.make(3);
    assertEquals(h, BHours.DEFAULT.decodeFromString("3"));
    // Three hours is 3 × 3,600,000 = 10,800,000 ms.
    assertEquals(10800000L, h.getMillis());
  }

  @Test
  public void byteUtilsReadWholeValuesFromAStreamThatGivesAByteAtATime() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteUtils.writeInt(-5, out);
    ByteUtils.writeU16(65000, out);
    ByteUtils.writeU32(4000000000L, out);
    // The stream hands out at most one byte per read call, so each reader must loop until a value
    // is complete.
    InputStream in = new ByteArrayInputStream(out.toByteArray())
    {
      public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 1)); }
    };
    assertEquals(-5, ByteUtils.readInt(in));
    assertEquals(65000, ByteUtils.readU16(in));
    assertEquals(4000000000L, ByteUtils.readU32(in));
    // The stream is empty after the three values, so readU16 must throw EOFException rather than
    // return a value.
    try { ByteUtils.readU16(in); fail(); }
    catch (EOFException x) {} // the end of the stream is no value
  }
}
