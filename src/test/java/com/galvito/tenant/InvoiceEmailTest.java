/*
 * Checks invoice email through the files the station writes into numbered folders under
 * home/outbox, each holding message.txt and its attachments. outbox() counts the folders before an
 * action, so message(before + n) finds the n-th new one, waiting until message.txt and every
 * attachment it lists are on disk. billedSuite1 sets up Suite1 with recipients, the owner's sender
 * and error addresses, and records worth 2.5*2 + 2.5*1 + 0.1*50 = 12.50. The tests cover the three
 * detail modes, error reports when recipients or the sender are missing, recalculate-and-send, and
 * automatic invoicing that mails non-zero totals only.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.galvito.tenant.util.BDateTime;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;

import org.junit.Test;

public class InvoiceEmailTest extends StationTestBase
{
  @Test
  public void sendEmailMailsTheInvoicePdfWithCsvPdfOrNoDetails() throws Exception
  {
    BSuite s = billedSuite1();
    s.setEmailSubject("Invoice for %tenantName%");
    // The expected sorted file names for the csv, pdf and none detail modes, in the order the loop
    // sets them.
    String[][] details = { { "invoice.csv", "invoice.pdf", "message.txt" }, { "details.pdf", "invoice.pdf", "message.txt" }, { "invoice.pdf", "message.txt" } };
    for (int d = 0; d < 3; d++)
    {
      s.setEmailLineItems(new BEmailDetailsEnum[] { BEmailDetailsEnum.csv, BEmailDetailsEnum.pdf, BEmailDetailsEnum.none }[d]);
      BInvoice inv = s.makeInvoice(Clock.time().subtract(DAY), Clock.time());
      inv.doRecalculate();
      int before = outbox();
      inv.sendEmail();
      File msg = message(before + 1);
      String[] files = msg.list();
      Arrays.sort(files);
      assertArrayEquals(details[d], files);
      String head = read(new File(msg, "message.txt"));
      assertTrue(head, head.startsWith("From: owner@example.com\nTo: tenant@example.com\n"));
      assertTrue(head, head.contains("Subject: Invoice for Suite1\n") && head.endsWith("\nSee attached."));
      String pdf = pdfText(new File(msg, "invoice.pdf"));
      assertTrue(pdf, pdf.contains(inv.getInvoiceNumber()) && pdf.contains("Total") && pdf.contains("12.50"));
      assertTrue(pdf, pdf.contains("Lights") && pdf.contains("Electric")); // the per-meter block
      if (d == 0)
      {
        String[] csv = read(new File(msg, "invoice.csv")).split("\n", -1);
        // The split limit of -1 keeps the trailing empty string; the layout is account, tenant,
        // blank, column header, blank, then each meter's rows with a blank line after each meter.
        assertEquals(10, csv.length);
        assertEquals(Arrays.asList(s.getAccount(), "Suite1", "", "Meter,User,Start,End,Rate,Quantity", ""), Arrays.asList(csv).subList(0, 5));
        // Rate and quantity are written with five decimals at the end of each row.
        assertTrue(csv[5], csv[5].startsWith("\"Lights\",\"alice\",") && csv[5].endsWith(",2.50000,2.00000"));
        assertTrue(csv[6], csv[6].startsWith("\"Lights\",\"bob\","));
        assertEquals("", csv[7]);
        assertTrue(csv[8], csv[8].startsWith("\"Electric\",\"alice\",") && csv[8].endsWith(",0.10000,50.00000"));
      }
      if (d == 1)
      {
        String t = pdfText(new File(msg, "details.pdf"));
        assertTrue(t, t.contains("meter") && t.contains("quantity") && t.contains("bob") && t.contains("50.00000"));
      }
    }
  }

  @Test
  public void noRecipientsOrNoFromSendsNothingAndReportsToTheOwner() throws Exception
  {
    BSuite s = billedSuite1();
    BInvoice inv = s.makeInvoice(Clock.time().subtract(DAY), Clock.time());
    // With no recipients, nothing is sent to the tenant and a report goes to the error address
    // instead.
    inv.setEmailRecipients(BEmailAddressList.NULL);
    int before = outbox();
    inv.sendEmail();
    String report = read(new File(message(before + 1), "message.txt"));
    assertTrue(report, report.contains("To: errors@example.com\n") && report.contains("Subject: Tenant Billing Error\n"));
    assertTrue(report, report.contains("has no email recipients"));

    // A Cc address alone passes the recipient check, so the next report is about the missing
    // sender.
    inv.setInvoiceCc(BEmailAddressList.make("cc@example.com")); // a Cc alone is enough
    inv.setInvoiceFrom(BEmailAddress.NULL);
    inv.sendEmail();
    report = read(new File(message(before + 2), "message.txt"));
    assertTrue(report, report.contains("Invoice not sent, no owner email: " + s.getAccount()));

    inv.setInvoiceFrom(BEmailAddress.make("owner@example.com"));
    inv.sendEmail();
    String sent = read(new File(message(before + 3), "message.txt"));
    // The invoice goes out with an empty To line, addressed only through Cc.
    assertTrue(sent, sent.contains("To: \nCc: cc@example.com\n") && sent.contains("Attachment: invoice.pdf"));
    assertEquals(before + 3, outbox());
  }

  @Test
  public void recalculateSendEmailAndAutoInvoiceNowMailFreshNonZeroTotals() throws Exception
  {
    BSuite s = billedSuite1();
    BInvoice inv = s.makeInvoice(Clock.time().subtract(DAY), Clock.time());
    inv.setAdjustment(7.5);
    int before = outbox();
    inv.recalculateSendEmail();
    // The 7.5 adjustment is added to 12.50, giving 20.00 on the recalculated invoice.
    assertTrue(pdfText(new File(message(before + 1), "invoice.pdf")).contains("20.00"));

    // Suite2 has no records and no fees: its automatic invoice is made but not mailed.
    BSuite s2 = suite(2);
    s2.setEmailRecipients(BEmailAddressList.make("tenant2@example.com"));
    int invoices = s2.getInvoices().getChildren(BInvoice.class).length;
    s2.doAutoInvoiceNow();
    assertEquals(invoices + 1, s2.getInvoices().getChildren(BInvoice.class).length);

    // Moving lastInvoice back a day puts all three records in the period, so the automatic invoice
    // mails 12.50.
    s.setLastInvoice(BDateTime.make(Clock.time().subtract(DAY)));
    s.autoInvoiceNow();
    String pdf = pdfText(new File(message(before + 2), "invoice.pdf"));
    assertTrue(pdf, pdf.contains("12.50"));
    // After a short wait, the outbox count proves that no further message, such as one for
    // Suite2's zero invoice, was written.
    Thread.sleep(200);
    assertEquals(before + 2, outbox());
  }

  private static final BRelTime DAY = BRelTime.makeMinutes(24 * 60);

  /** Suite1 mails to tenant@example.com from the owner, with three records (12.50) in the last day on two meters. */
  private static synchronized BSuite billedSuite1()
  {
    BSuite s = suite(1);
    st.tenantEye.setInvoiceFrom(BEmailAddress.make("owner@example.com"));
    st.tenantEye.setErrorEmail(BEmailAddressList.make("errors@example.com"));
    s.setEmailRecipients(BEmailAddressList.make("tenant@example.com"));
    BMeter lights = (BMeter)s.get("Lights");
    BMeter electric = (BMeter)s.get("Electric");
    // Suite1 is shared, so its titles and records are added only on the first call; the address
    // settings are applied on every call.
    if (lights.getTitle().equals("Lights")) return s;
    lights.setTitle("Lights");
    electric.setTitle("Electric");
    lights.addRecord(record(3, "alice", 2.5, 2));
    lights.addRecord(record(2, "bob", 2.5, 1));
    electric.addRecord(record(3, "alice", 0.1, 50));
    return s;
  }

  /** A record of one hour ending hoursAgo - 1 hours ago. */
  private static BInvoiceRecord record(int hoursAgo, String user, double rate, double quantity)
  {
    BInvoiceRecord r = new BInvoiceRecord();
    r.setStart(Clock.time().subtract(BRelTime.makeMinutes(60 * hoursAgo)));
    r.setEnd(Clock.time().subtract(BRelTime.makeMinutes(60 * hoursAgo - 60)));
    r.setUser(user);
    r.setRate(rate);
    r.setQuantity(quantity);
    return r;
  }

  private static int outbox()
  {
    String[] n = new File(home, "outbox").list();
    return n == null ? 0 : n.length;
  }

  /** The n-th message of the outbox, once it and the attachments it lists are written. */
  private static File message(int n) throws Exception
  {
    File dir = new File(home, "outbox/" + n);
    waitFor("message " + n, () -> {
      try
      {
        for (String line : read(new File(dir, "message.txt")).split("\n"))
          if (line.startsWith("Attachment: ") && !new File(dir, line.substring(12, line.indexOf(" ("))).isFile()) return false;
        return true;
      }
      catch (Exception e) { return false; }
    });
    Thread.sleep(50);
    return dir;
  }

  private static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); }

  private static String pdfText(File f) throws Exception
  {
    PdfReader r = new PdfReader(f.getPath());
    StringBuilder s = new StringBuilder();
    // Page numbers start at 1.
    for (int p = 1; p <= r.getNumberOfPages(); p++) s.append(new PdfTextExtractor(r).getTextFromPage(p)).append('\n');
    return s.toString();
  }
}
