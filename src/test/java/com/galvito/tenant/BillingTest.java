/*
 * Exercises billing end to end on the running station: meters turn active time or meter readings
 * into consumption and charges, close periods into stored invoice records, and suites and invoices
 * total those records with fees, adjustment, minimum and tax. Tests use the station's preset
 * suites through suite(n), or new suites from newSuite, each under its own name so their totals
 * are kept apart. Work the station finishes asynchronously, such as writing a record or filling an
 * invoice, is awaited with waitFor before anything is asserted. The helpers at the end build
 * records from a start, end, rate and quantity, and read a meter's whole stored history back.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.galvito.tenant.util.BComplexTable;
import com.galvito.tenant.util.BDateTime;

import javax.baja.collection.TableCursor;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;

import org.junit.Test;

public class BillingTest extends StationTestBase
{
  @Test
  public void booleanMeterBillsActiveTimeIntoHistory() throws Exception
  {
    BBooleanMeter m = (BBooleanMeter)suite(1).get("Lights");
    m.setUser("tenant1");
    m.setMeterIn(new BStatusBoolean(true));
    m.setRateIn(new BStatusNumeric(2));
    // Waits for the meter to go active and stamp activityBegan itself, so that the stamp cannot
    // overwrite the start the test sets next.
    waitFor("activity", () -> m.getActive() && !m.getActivityBegan().isNull());
    // 90 minutes and 20 seconds ago; the zero-tolerance assertion below expects the 20 extra
    // seconds not to count: 90 minutes is 1.5 hours, and at rate 2 that gives charges of 3.
    BAbsTime began = ago(90 * MIN + 20000);
    m.setActivityBegan(began);
    m.poll();
    assertEquals(1.5, m.getCurrentConsumption(), 0);
    assertEquals(3, m.getCurrentCharges(), 1e-9);
    assertEquals(3, m.getInvoiceCharges(), 1e-9);

    // update closes the current period into a stored record; the record is written asynchronously,
    // so the test polls history until it appears.
    m.update();
    waitFor("record", () -> history(m).length == 1);
    BInvoiceRecord r = history(m)[0];
    assertEquals(began, r.getStart());
    assertEquals(2, r.getRate(), 0);
    assertEquals(1.5, r.getQuantity(), 0);
    assertEquals("tenant1", r.getUser());
    assertEquals(0, r.getEnd().getMillis() % MIN); // ends now, snapped to a whole minute (00:00 until 00:05)
    assertTrue(Math.abs(Clock.time().getMillis() - r.getEnd().getMillis()) <= 5 * MIN);
    // Round-trips the record through its binary form to check that the meter title and user
    // survive storage.
    ByteArrayOutputStream stored = new ByteArrayOutputStream();
    r.doWrite(new DataOutputStream(stored));
    BInvoiceRecord back = new BInvoiceRecord();
    back.doRead(new DataInputStream(new ByteArrayInputStream(stored.toByteArray())));
    assertEquals(m.getTitle(), back.getMeter()); // the stored form keeps the meter
    assertEquals("tenant1", back.getUser());

    // Once the input drops, current charges go back to zero while invoice charges keep the 3
    // already billed.
    m.setMeterIn(new BStatusBoolean(false));
    waitFor("stop", () -> !m.getActive());
    m.poll();
    assertEquals(0, m.getCurrentCharges(), 0);
    assertEquals(3, m.getInvoiceCharges(), 1e-9);

    // Shorter than a minute, zero charge, or starting before the last stored record: dropped.
    BAbsTime later = Clock.time().add(BRelTime.make(2 * MIN));
    m.addRecord(record(later, later.add(BRelTime.make(40000)), 2, 1));
    m.addRecord(record(later, later.add(BRelTime.make(3 * MIN)), 0, 1));
    m.addRecord(record(ago(200 * MIN), ago(100 * MIN), 2, 1));
    // All three records are rejected, so the history still holds only the record written by
    // update.
    assertEquals(1, history(m).length);
  }

  @Test
  public void numericMeterBillsReadingLessStartWithRolloverAndDailyMode() throws Exception
  {
    BNumericMeter m = (BNumericMeter)suite(1).get("Electric");
    m.setMeterIn(new BStatusNumeric(100));
    m.setRateIn(new BStatusNumeric(0.5));
    // Waits until the meter has taken 100 as its starting reading.
    waitFor("activity", () -> m.getActive() && m.getMeterStart() == 100);
    m.setMeterIn(new BStatusNumeric(140));
    m.poll();
    m.poll();
    // 140 less the start of 100 is 40, and at rate 0.5 that is 20 in charges.
    assertEquals(40, m.getCurrentConsumption(), 0);
    assertEquals(20, m.getCurrentCharges(), 0);

    // With a max value of 150, a fall from 140 to 20 counts as a rollover: 150 - 140 = 10, plus
    // 20, adds 30, so 40 + 30 = 70.
    m.setMaxValue(150);
    m.setMeterIn(new BStatusNumeric(20));
    m.poll();
    assertEquals(70, m.getCurrentConsumption(), 0);
    m.setMeterIn(new BStatusNumeric(0)); // a reset keeps what was counted
    m.poll();
    assertEquals(70, m.getCurrentConsumption(), 0);

    // Simple daily: the day before is billed from midnight to midnight.
    BAbsTime now = Clock.time();
    // Today's midnight, built from the current year, month and day.
    BAbsTime midnight = BAbsTime.make(now.getYear(), now.getMonth(), now.getDay());
    BAbsTime yesterday = midnight.subtract(BRelTime.make(DAY));
    m.setSimpleDailyMeter(true);
    m.setMaxValue(0);
    m.setMeterIn(new BStatusNumeric(160));
    m.setActivityBegan(yesterday);
    // In daily mode the record spans yesterday's midnight to today's, with quantity 160 - 100 =
    // 60; afterwards the meter starts again from 160 and activityBegan moves to midnight.
    m.update();
    waitFor("daily record", () -> history(m).length == 1 && m.getMeterStart() == 160);
    BInvoiceRecord r = history(m)[0];
    assertEquals(yesterday, r.getStart());
    assertEquals(midnight, r.getEnd());
    assertEquals(60, r.getQuantity(), 0);
    assertEquals(midnight, m.getActivityBegan());
  }

  @Test
  public void ratedMetersBillAtTheirRateScheduleOutput() throws Exception
  {
    BRatedBooleanMeter m = (BRatedBooleanMeter)suite(1).get("RatedLights");
    BRatedNumericMeter n = (BRatedNumericMeter)suite(2).get("RatedElectric");
    // Only the rated meters report a rate link; the plain Lights meter does not.
    assertTrue(m.getIsRateLinked() && n.getIsRateLinked());
    assertFalse(((BMeter)suite(1).get("Lights")).getIsRateLinked());

    m.setMeterIn(new BStatusBoolean(true));
    // The schedules' default outputs become the rates: the boolean meter's rateIn is checked
    // straight away, the numeric meter's rate only once it changes.
    m.getRateSchedule().setDefaultOutput(new BStatusNumeric(3));
    n.getRateSchedule().setDefaultOutput(new BStatusNumeric(0.25));
    assertEquals(3, m.getRateIn().getValue(), 0);
    waitFor("activity", () -> m.getActive() && !m.getActivityBegan().isNull());
    waitFor("numeric rate", () -> n.getRate() == 0.25);
    assertEquals(3, m.getRate(), 0);
    // One hour at rate 3 gives charges of 3.
    m.setActivityBegan(ago(60 * MIN));
    m.update();
    waitFor("record", () -> history(m).length == 1);
    assertEquals(3, history(m)[0].getRate(), 0);
    assertEquals(3, history(m)[0].getCharges(), 1e-9);
  }

  @Test
  public void suitePollTotalsMeterChargesFeesTaxAndMinimum() throws Exception
  {
    BSuite s = newSuite("Totals", 2);
    meter(s, 0).addRecord(record(ago(120 * MIN), ago(60 * MIN), 50, 1));
    meter(s, 1).addRecord(record(ago(120 * MIN), ago(60 * MIN), 25, 2));
    // doUpdate runs on each meter so that their records count before the suite polls.
    meter(s, 0).doUpdate();
    meter(s, 1).doUpdate();
    s.setFee1(4);
    s.setFee2(3);
    s.setFee3(3);
    s.setTaxRate(0.085);
    // Charges are 50*1 + 25*2 = 100, fees 4 + 3 + 3 = 10, subtotal 110, and tax of 8.5% adds 9.35,
    // for a total of 119.35.
    s.poll();
    waitFor("totals", () -> s.getCurrentTotal() != 0);
    assertEquals(100, s.getCurrentCharges(), 1e-9);
    assertEquals(10, s.getCurrentFees(), 1e-9);
    assertEquals(110, s.getCurrentSubtotal(), 1e-9);
    assertEquals(119.35, s.getCurrentTotal(), 1e-9);
    // A minimum of 150 is above 119.35, so the total is raised to exactly 150.
    s.setMinInvoice(150);
    s.poll();
    waitFor("minimum", () -> s.getCurrentTotal() == 150);
  }

  @Test
  public void invoiceIsNumberedFilledFromTheSuiteAndChargesItsPeriod() throws Exception
  {
    BSuite s = newSuite("Billed", 1);
    // The invoice period starts at lastInvoice, three days ago, so the record from five to four
    // days ago falls outside it and only the 20 from the recent record is charged.
    BAbsTime last = ago(3 * DAY);
    s.setLastInvoice(BDateTime.make(last));
    meter(s, 0).addRecord(record(ago(5 * DAY), ago(4 * DAY), 7, 1));
    meter(s, 0).addRecord(record(ago(120 * MIN), ago(60 * MIN), 20, 1));
    s.setAccount("B7");
    s.setTenantName("Acme");
    s.setInvoiceNumberPrefix("%account%-");
    s.setInvoiceNumber(41);
    s.setFee1(10);
    s.setFee1Description("Service for %tenantName%");
    s.setInvoiceText1("Account %account% of %parent.ownerName%");
    s.setTaxRate(0.1);

    // The invoice is filled asynchronously; its total becomes 20 + fee 10 = 30, plus 10% tax,
    // giving 33.
    s.getInvoices().newInvoice();
    waitFor("invoice", () -> invoices(s).length == 1 && invoices(s)[0].getTotal() != 0);
    BInvoice inv = invoices(s)[0];
    BAbsTime now = Clock.time();
    // The name is "invoice" plus today's date; the month ordinal counts from zero, so 1 is added.
    assertEquals(String.format("invoice%d%02d%02d", now.getYear(), now.getMonth().getOrdinal() + 1, now.getDay()), inv.getName());
    // The %account% placeholder in the prefix becomes B7, giving B7-41, and the suite's counter
    // moves on to 42.
    assertEquals("B7-41", inv.getInvoiceNumber());
    assertEquals(42, s.getInvoiceNumber());
    assertEquals(last, inv.getStart());
    assertEquals("Service for Acme", inv.getFee1Description());
    assertEquals("Account B7 of " + st.tenantEye.getOwnerName(), inv.getInvoiceText1());
    assertEquals("Acme", inv.getTenantName());
    assertEquals(20, inv.getCharges(), 1e-9);
    assertEquals(33, inv.getTotal(), 1e-9);
    assertEquals(inv.getEnd(), s.getLastInvoice().toAbsTime());

    s.invoice();
    waitFor("second invoice", () -> invoices(s).length == 2);
    assertEquals("B7-42", invoices(s)[1].getInvoiceNumber());
    // A second invoice on the same day gets the first invoice's name with "1" appended.
    assertEquals(inv.getName() + "1", invoices(s)[1].getName());
  }

  @Test
  public void nextInvoiceFollowsTheDayOfMonthRule() throws Exception
  {
    BSuite s = newSuite("Dates", 0);
    // The next date is the first chosen day after lastInvoice: Jan 15 gives Jan 20, Jan 20 itself
    // gives Feb 20, day 31 after Jan 31 is cut to Feb 28, day 31 after April 10 gives May 31, and
    // December 10 with day 5 crosses into January.
    assertEquals(BDateTime.make(2026, BMonth.january, 20), next(s, BDateTime.make(2026, BMonth.january, 15), 20));
    assertEquals(BDateTime.make(2026, BMonth.february, 20), next(s, BDateTime.make(2026, BMonth.january, 20), 20));
    assertEquals(BDateTime.make(2026, BMonth.february, 28), next(s, BDateTime.make(2026, BMonth.january, 31), 31));
    assertEquals(BDateTime.make(2026, BMonth.may, 31), next(s, BDateTime.make(2026, BMonth.april, 10), 31));
    assertEquals(BDateTime.make(2026, BMonth.january, 5), next(s, BDateTime.make(2025, BMonth.december, 10), 5));
  }

  @Test
  public void recalculateAppliesFeesAdjustmentMinimumThenTax() throws Exception
  {
    BSuite s = newSuite("Recalc", 1);
    meter(s, 0).addRecord(record(ago(120 * MIN), ago(60 * MIN), 20, 1));
    s.setFee1(10);
    s.setTaxRate(0.1);
    BInvoice inv = s.makeInvoice(ago(DAY), Clock.time());
    // Subtotal is 20 + fee1 10 + fee3 5 - 5 = 30, tax at 10% is 3, total 33; each fee's enabled
    // flag follows whether it is non-zero.
    inv.setAdjustment(-5);
    inv.setFee3(5);
    inv.recalculate();
    waitFor("recalculate", () -> inv.getTotal() != 0);
    assertEquals(20, inv.getCharges(), 1e-9);
    assertEquals(30, inv.getSubtotal(), 1e-9);
    assertEquals(3, inv.getTax(), 1e-9);
    assertEquals(33, inv.getTotal(), 1e-9);
    assertTrue(inv.getFee1Enabled() && inv.getFee3Enabled() && !inv.getFee2Enabled());
    // The minimum lifts the subtotal to 50 before tax is applied, so the total is 50 + 5 = 55.
    inv.setMinInvoice(50);
    inv.recalculate();
    waitFor("minimum", () -> inv.getTotal() == 55);
    assertEquals(50, inv.getSubtotal(), 1e-9);
  }

  @Test
  public void invoicesPollInvoicesAutomaticallyOnceTheDayHasPassed() throws Exception
  {
    BSuite s = newSuite("Auto", 1);
    s.setAutoInvoice(true);
    // The due date is an hour in the past, so one poll makes an invoice and moves nextInvoice into
    // the future.
    s.setNextInvoice(BDateTime.make(ago(60 * MIN)));
    s.getInvoices().poll();
    waitFor("automatic invoice", () -> invoices(s).length == 1 && s.getNextInvoice().toAbsTime().isAfter(Clock.time()));
  }

  @Test
  public void lineItemsAndMeterSummariesListThePeriodsRecords() throws Exception
  {
    BSuite s = newSuite("Lines", 2);
    meter(s, 0).setTitle("Lights");
    meter(s, 1).setTitle("Heat");
    meter(s, 0).addRecord(record(ago(300 * MIN), ago(240 * MIN), 20, 1));
    meter(s, 0).addRecord(record(ago(120 * MIN), ago(60 * MIN), 20, 2));
    BInvoice inv = s.makeInvoice(ago(DAY), Clock.time());

    BComplexTable items = inv.getLineItems();
    assertEquals(0, new BComplexTable().getColumns().list().length); // a table with no rows yet has no columns
    TableCursor c = items.cursor();
    List<String> rows = new ArrayList<>();
    while (c.next())
    {
      BInvoiceStrings r = (BInvoiceStrings)c.get();
      rows.add(r.getMeter() + " " + r.getQuantity() + " " + r.getRate() + " " + r.getCost());
    }
    // Line items list each record in the period, with cost equal to rate times quantity (20*1 and
    // 20*2), formatted to five decimals.
    assertEquals("[Lights 1.00000 20.00000 20.00000, Lights 2.00000 20.00000 40.00000]", rows.toString());

    c = inv.getMeterSummaries().cursor();
    rows.clear();
    while (c.next())
    {
      BMeterSummary r = (BMeterSummary)c.get();
      rows.add(r.getMeter() + " " + r.getQuantity() + " " + r.getAverageRate() + " " + r.getAmount());
    }
    // Summaries have one row per meter, so Heat is listed with zeros; Lights sums 1 + 2 hours,
    // averages the rate at 20 and totals 60.
    assertEquals("[Lights 3.00000 Hr 20.000/Hr $ 60.000, Heat 0.00000 Hr 0.000/Hr $ 0.000]", rows.toString());
  }

  @Test
  public void invoicesPollRemovesInvoicesAndHistoryPastRetention() throws Exception
  {
    BSuite s = newSuite("Retain", 1);
    BMeter m = meter(s, 0);
    s.setInvoiceRetentionMonths(1);
    m.addRecord(record(ago(41 * DAY), ago(40 * DAY), 2, 1));
    m.addRecord(record(ago(120 * MIN), ago(60 * MIN), 2, 1));
    // With one month of retention, the invoice that ended 40 days ago and the record from 41 to 40
    // days ago are removed, while the recent invoice and record stay.
    s.makeInvoice(ago(70 * DAY), ago(40 * DAY));
    BInvoice recent = s.makeInvoice(ago(40 * DAY), Clock.time());
    s.getInvoices().poll();
    waitFor("retention", () -> invoices(s).length == 1 && history(m).length == 1);
    assertEquals(recent, invoices(s)[0]);
    assertTrue(Math.abs(ago(60 * MIN).getMillis() - history(m)[0].getEnd().getMillis()) < 5000);
  }

  @Test
  public void beginOccupancyClearsHistoryAndInvoicesAndRestartsThePeriod() throws Exception
  {
    BSuite s = newSuite("Occupancy", 1);
    BMeter m = meter(s, 0);
    s.makeInvoice(ago(3 * DAY), ago(2 * DAY));
    m.addRecord(record(ago(120 * MIN), ago(60 * MIN), 2, 1));
    s.setNextInvoice(BDateTime.make(Clock.time().add(BRelTime.make(DAY))));
    // doUpdate brings the record into invoice charges, so the assertion after beginOccupancy shows
    // they were cleared.
    m.doUpdate();
    assertEquals(2, m.getInvoiceCharges(), 0);
    BAbsTime before = Clock.time();
    // Taken before the call, so the expected next invoice, the 1st of next month, is fixed.
    BAbsTime month = before.nextMonth();
    s.beginOccupancy();
    waitFor("occupancy", () -> s.getNextInvoice().equals(BDateTime.make(month.getYear(), month.getMonth(), 1)));
    // lastInvoice is moved up to the moment occupancy began, and existing invoices, history and
    // invoice charges are all cleared.
    assertFalse(s.getLastInvoice().toAbsTime().isBefore(before));
    assertEquals(0, invoices(s).length);
    assertEquals(0, m.getInvoiceCharges(), 0);
    assertEquals(0, history(m).length);
  }

  /**
   * Lengths in milliseconds, as used by BRelTime.make.
   */
  private static final long MIN = 60000L;
  private static final long DAY = 24 * 60 * MIN;

  private static BAbsTime ago(long millis) { return Clock.time().subtract(BRelTime.make(millis)); }

  /** A suite of count boolean meters added to the running TenantEye. */
  private static BSuite newSuite(String name, int count)
  {
    BSuite s = new BSuite();
    // Meters are named M0, M1, and so on, which is how the meter helper finds them again.
    for (int i = 0; i < count; i++) s.add("M" + i, new BBooleanMeter());
    st.tenantEye.add(name, s);
    return s;
  }

  private static BMeter meter(BSuite s, int i) { return (BMeter)s.get("M" + i); }

  private static BInvoice[] invoices(BSuite s) { return s.getInvoices().getChildren(BInvoice.class); }

  /**
   * Runs from a null start to one day ahead, so it returns every stored record, including those
   * that end now.
   */
  private static BInvoiceRecord[] history(BMeter m) { return m.getInvoiceRecords(BAbsTime.NULL, Clock.time().add(BRelTime.make(DAY))); }

  private static BInvoiceRecord record(BAbsTime start, BAbsTime end, double rate, double quantity)
  {
    BInvoiceRecord r = new BInvoiceRecord();
    r.setStart(start);
    r.setEnd(end);
    r.setRate(rate);
    r.setQuantity(quantity);
    return r;
  }

  /** The next invoice date the suite works out when the day of month changes after lastInvoice. */
  private static BDateTime next(BSuite s, BDateTime last, int day)
  {
    s.setLastInvoice(last);
    // The day is first set to a different value so that setting the wanted day is a change that
    // makes the suite work out nextInvoice again.
    s.setInvoiceDayOfMonth(day == 1 ? 2 : 1);
    s.setInvoiceDayOfMonth(day);
    return s.getNextInvoice();
  }
}
