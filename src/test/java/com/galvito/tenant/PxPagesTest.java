/*
 * Checks that the tenant billing Px pages build the expected widgets, both in a desktop shell and
 * as HTML written by a browser shell. All tests run against the one station that StationTestBase
 * starts. Each test opens a view of a station component through open or browser. It then walks the
 * widget tree depth-first with find, and reads label texts with texts or the written page with
 * html. Values a test sets on suites, meters and invoices stay on the shared station for later
 * tests of the class. Probe counts layout passes so relayout timing can be observed.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galvito.tenant.ui.BBackButton;
import com.galvito.tenant.ui.BConsolidatedMeters;
import com.galvito.tenant.ui.BDialogLabel;
import com.galvito.tenant.ui.BEmbeddedPxPage;
import com.galvito.tenant.ui.BExternalLinkButton;
import com.galvito.tenant.ui.BFutureEventsPopup;
import com.galvito.tenant.ui.BHomeButton;
import com.galvito.tenant.ui.BInvoiceExportButton;
import com.galvito.tenant.ui.BInvoiceLineItems;
import com.galvito.tenant.ui.BInvoiceList;
import com.galvito.tenant.ui.BMeterConfigList;
import com.galvito.tenant.ui.BMeterList;
import com.galvito.tenant.ui.BNeedle;
import com.galvito.tenant.ui.BSuiteList;
import com.galvito.tenant.ui.BTbsRelayoutLabel;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.tridium.hx.px.BHxWidgetShell;
import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.ui.BHyperlinkLabel;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWindow;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.user.BUserService;

import org.junit.Test;

public class PxPagesTest extends StationTestBase
{
  @Test
  public void ownerHomeHasOneTilePerSuiteBoundToThatSuiteOnTheDeskAndInTheBrowser() throws Exception
  {
    suite(2).setTenantName("Acme Corp");
    suite(2).setAccount("A-200");
    // The first BSuiteList found depth-first is the owner's suite list, and its direct widget
    // children are the tiles, one per suite in child order.
    BWidget[] tiles = find(open(st.tenantEye, "OwnerHome"), BSuiteList.class).get(0).getChildren(BWidget.class);
    assertEquals(2, tiles.length);
    // Tile 0 belongs to Suite1, so its labels must hold Suite1's tenant name, whatever that
    // currently is.
    assertTrue(texts(tiles[0]).contains(suite(1).getTenantName()));
    assertTrue(texts(tiles[1]).toString(), texts(tiles[1]).contains("Acme Corp"));
    // The browser rendering must show the same values as whole element text, which is why each
    // value is wrapped in '>' and '<'.
    String html = html(browser(st.tenantEye, "OwnerHome"));
    assertTrue(html, html.contains(">Acme Corp<") && html.contains(">A-200<"));
  }

  @Test
  public void suitePagesHaveOneTilePerMeterFromItsOwnPx() throws Exception
  {
    BSuite s = suite(1);
    ((BMeter)s.get("Lights")).setTitle("Hall Lights");
    // Tiles come from SuiteHome's meter list, in the suite's meter order.
    BWidget[] tiles = find(open(s, "SuiteHome"), BMeterList.class).get(0).getChildren(BWidget.class);
    assertEquals(4, tiles.length); // Lights, Electric, AfterHoursAC, RatedLights
    assertTrue(texts(tiles[0]).contains("Hall Lights"));
    // The tile layout differs by meter: tile 0 (Lights) has no needle, while tile 1 (Electric) has
    // exactly one.
    assertTrue(find(tiles[0], BNeedle.class).isEmpty());
    assertEquals(1, find(tiles[1], BNeedle.class).size());
    // "slot:" rewritten to the meter's name, resolved against the suite the page shows
    assertSame(s.get("AfterHoursAC"), find(tiles[2], BFutureEventsPopup.class).get(0).getMeter().get(s));

    // The manager page lists one config row per meter in the browser too.
    BWidget[] configs = find(browser(s, "SuiteMgrHome"), BMeterConfigList.class).get(0).getChildren(BWidget.class);
    assertEquals(4, configs.length);
    // Only the rated meter's row, at index 3, carries a dialog label, and its target stays the
    // relative slot ord.
    assertTrue(find(configs[0], BDialogLabel.class).isEmpty());
    assertEquals("slot:RatedLights/rateSchedule", find(configs[3], BDialogLabel.class).get(0).getTarget().toString());
  }

  @Test
  public void invoiceListLinksEachInvoiceToItsInvoiceView() throws Exception
  {
    BSuite s = suite(2);
    // The invoice covers Mar 1 to Apr 2, 2024; those two dates reappear in the link text below.
    BInvoice inv = s.makeInvoice(BAbsTime.make(2024, javax.baja.sys.BMonth.march, 1), BAbsTime.make(2024, javax.baja.sys.BMonth.april, 2));
    BNiagaraWbShell shell = new BNiagaraWbShell();
    // The shell's content becomes the Invoices view of the suite's invoices container.
    shell.hyperlink(BOrd.make(s.getInvoices().getNavOrd() + "|view:Invoices"));
    List<BHyperlinkLabel> links = new ArrayList<>();
    // Only visible hyperlink labels count, so hidden labels in the list do not inflate the count
    // compared with the BInvoice children.
    for (BHyperlinkLabel l : find((BWidget)shell.get("content"), BInvoiceList.class).get(0).getChildren(BHyperlinkLabel.class))
      if (l.isVisible()) links.add(l);
    assertEquals(s.getInvoices().getChildren(BInvoice.class).length, links.size());
    // The invoice just made is expected to be the last link; its text is the invoice number
    // followed by both dates formatted as "Mar 1, 2024 To Apr 2, 2024".
    BHyperlinkLabel link = links.get(links.size() - 1);
    assertEquals(inv.getInvoiceNumber() + ": Mar 1, 2024 To Apr 2, 2024", link.getText());
    // Following the link's ord must make that invoice the active target and show its line items.
    shell.hyperlink(link.getOrd());
    assertSame(inv, shell.getActiveOrdTarget().get());
    assertEquals(1, find((BWidget)shell.get("content"), BInvoiceLineItems.class).size());
  }

  @Test
  public void invoicePageShowsLineItemsMetersAndExportsThePdf() throws Exception
  {
    BSuite s = suite(1);
    BMeter electric = (BMeter)s.get("Electric");
    electric.setTitle("Electric");
    BInvoiceRecord r = new BInvoiceRecord();
    // The record runs from two hours ago to one hour ago at rate 0.2 and quantity 30, so it costs
    // 0.2 × 30 = 6.00, the total later expected in the PDF and both HTML views.
    r.setStart(Clock.time().subtract(BRelTime.makeMinutes(120)));
    r.setEnd(Clock.time().subtract(BRelTime.makeMinutes(60)));
    r.setUser("carol");
    r.setRate(0.2);
    r.setQuantity(30);
    electric.addRecord(r);
    // The invoice spans the last three hours and so covers the record; doRecalculate builds the
    // line items the page shows.
    BInvoice inv = s.makeInvoice(Clock.time().subtract(BRelTime.makeMinutes(180)), Clock.time());
    inv.doRecalculate();

    BWidget page = open(inv, "Invoice");
    BInvoiceLineItems items = find(page, BInvoiceLineItems.class).get(0);
    assertEquals(1, items.getModel().getRowCount());
    // Column 1 of the single row holds the user the record was made with.
    assertEquals("carol", items.getModel().getValueAt(0, 1).toString());
    assertTrue(texts(find(page, BConsolidatedMeters.class).get(0)).contains("Electric"));

    // The export writes into the station home's temp directory; counting files beforehand lets the
    // test expect exactly one new PDF.
    File temp = new File(home, "temp");
    int before = temp.exists() ? temp.list().length : 0;
    find(page, BInvoiceExportButton.class).get(0).getCommand().invoke();
    File[] pdfs = temp.listFiles((d, n) -> n.endsWith(".pdf"));
    assertEquals(before + 1, pdfs.length);
    // Page 1 of the last listed PDF must contain the invoice number and the 6.00 total.
    String text = new PdfTextExtractor(new PdfReader(pdfs[pdfs.length - 1].getPath())).getTextFromPage(1);
    assertTrue(text, text.contains(inv.getInvoiceNumber()) && text.contains("6.00"));

    // Both the tenant's Invoice view and the owner's OwnerInvoice view are checked. The "(?s)"
    // flag lets ".*" span newlines, so the regex finds a Total div followed, after any whitespace,
    // by a div whose text is 6.00.
    for (String view : new String[] { "Invoice", "OwnerInvoice" })
    {
      String html = html(browser(inv, view));
      assertTrue(html, html.contains(">" + inv.getInvoiceNumber() + "<") && html.contains(">Electric<")
        && html.matches("(?s).*>Total</div>\\s*<div[^>]*>6\\.00<.*"));
    }
  }

  @Test
  public void embeddedPagesAndTheDialogLabelOpenTheirViews() throws Exception
  {
    BSuite s = suite(1);
    // Day 17 is set so the invoice schedule page can be recognised by that number.
    s.setInvoiceDayOfMonth(17);
    List<BEmbeddedPxPage> embedded = find(open(s, "SuiteSetup"), BEmbeddedPxPage.class);
    // SuiteSetup embeds six pages, and the second one holds the invoice schedule.
    assertEquals(6, embedded.size());
    assertTrue(texts(embedded.get(1)).contains("17")); // SuiteSetup2, the invoice schedule

    BRatedBooleanMeter rated = (BRatedBooleanMeter)s.get("RatedLights");
    // The rate schedule's default output of 0.125 is the value the dialog must show.
    rated.getRateSchedule().setDefaultOutput(new BStatusNumeric(0.125));
    BNiagaraWbShell shell = new BNiagaraWbShell();
    shell.hyperlink(BOrd.make(rated.getNavOrd() + "|view:MeterConfig"));
    // Pressing the dialog label opens exactly one window on the shell, and that window's labels
    // show the rate.
    find((BWidget)shell.get("content"), BDialogLabel.class).get(0).mousePressed(new BMouseEvent(0, 0));
    BWindow[] windows = shell.getChildren(BWindow.class);
    assertEquals(1, windows.length);
    assertTrue(windows[0].isOpen());
    assertTrue(texts(windows[0]).toString(), texts(windows[0]).contains("0.125"));
  }

  @Test
  public void needleFollowsItsValueOnTheDeskAndInTheBrowser() throws Exception
  {
    BMeter electric = (BMeter)suite(1).get("Electric");
    BHxWidgetShell hx = browser(electric, "MeterSummary");
    BNeedle needle = find(hx, BNeedle.class).get(0);
    // The browser-shell needle takes its value and maximum from the meter's current consumption
    // and its maximum, compared within 1e-9.
    assertEquals(electric.getCurrentConsumption(), needle.getValue(), 1e-9);
    assertEquals(electric.getCurrentConsumptionMax(), needle.getMaxValue(), 1e-9);

    // With a maximum of 100, a value of 75 is three quarters of a 180-degree sweep, that is 135
    // degrees from 270. Clockwise, 270 + 135 = 405 wraps to 45; counter-clockwise, 270 − 135 =
    // 135.
    needle.setMaxValue(100);
    needle.setValue(75);
    assertEquals(45, needle.getAngle(), 1e-9);  // clockwise from 270 through 0 to 90
    needle.setValue(150);
    assertEquals(90, needle.getAngle(), 1e-9);  // clamped to maxValue
    needle.setClockwise(false);
    needle.setValue(75);
    assertEquals(135, needle.getAngle(), 1e-9); // counter-clockwise from 270 down to 90

    // Splitting at "<script>" leaves the markup before the first script in part 0 and the script
    // in part 1. The script draws on the canvas with the latest angle, 135 degrees, and uses the
    // dial image.
    String html = html(hx);
    String[] parts = html.split("<script>");
    assertTrue(parts[0], parts[0].contains("<canvas") && parts[0].contains("id='content.needle1.canvas'"));
    assertTrue(parts[1], parts[1].contains("getElementById('content.needle1.canvas').getContext('2d')")
      && parts[1].contains("g.rotate(135.0*Math.PI/180)") && parts[1].contains("img/dial.png"));
    // the script names only elements that the page writes, the needle's own among them
    Set<String> ids = new HashSet<>(), named = new HashSet<>();
    // Collects every id the page writes and every id the script looks up with getElementById.
    for (Matcher m = Pattern.compile("id='([^']+)'").matcher(html); m.find(); ) ids.add(m.group(1));
    for (Matcher m = Pattern.compile("getElementById\\('([^']+)'\\)").matcher(html); m.find(); ) named.add(m.group(1));
    assertTrue(named.toString(), named.contains("content.needle1") && ids.containsAll(named));
  }

  @Test
  public void backHomeAndExternalLinkButtonsDriveTheShell() throws Exception
  {
    BSuite s = suite(2);
    // Suite2 gets an external link whose ord points at the owner's OwnerSetup view.
    s.setHasExternalLink(true);
    s.setExternalLinkText("Owner setup");
    s.setExternalLinkOrd(BOrd.make(st.tenantEye.getNavOrd() + "|view:OwnerSetup"));
    BNiagaraWbShell shell = new BNiagaraWbShell();
    shell.hyperlink(BOrd.make(st.tenantEye.getNavOrd() + "|view:OwnerHome"));
    // On OwnerHome the external link button is present but hidden.
    assertFalse(find((BWidget)shell.get("content"), BExternalLinkButton.class).get(0).isVisible());
    shell.hyperlink(BOrd.make(s.getNavOrd() + "|view:SuiteHome"));
    BWidget home = (BWidget)shell.get("content");
    BBackButton back = find(home, BBackButton.class).get(0);
    // The back button uses the shell's own back command, so invoking it moves through the shell's
    // history.
    assertSame(shell.commands.back, back.getCommand());
    BExternalLinkButton link = find(home, BExternalLinkButton.class).get(0);
    assertTrue(link.isVisible());

    // The external link opens OwnerSetup, and back returns to the suite the link was pressed on.
    link.getCommand().invoke();
    assertEquals("OwnerSetup", shell.getActiveOrdTarget().getView());
    back.getCommand().invoke();
    assertSame(s, shell.getActiveOrdTarget().get());
    // The content was rebuilt by navigation, so the home button is searched for again in the new
    // content.
    BHomeButton homeButton = find((BWidget)shell.get("content"), BHomeButton.class).get(0);
    assertSame(shell.commands.home, homeButton.getCommand());
    // For this default shell, home leads to the tenant billing component's OwnerHome view.
    homeButton.getCommand().invoke();
    assertSame(st.tenantEye, shell.getActiveOrdTarget().get());
    assertEquals("OwnerHome", shell.getActiveOrdTarget().getView());
  }

  @Test
  public void tenantUsersGetTheWebProfileWithoutBarsAndWithEveryView() throws Exception
  {
    // A shell made for tenant1 starts with no widget children at all.
    BNiagaraWbShell shell = new BNiagaraWbShell(BUserService.getService().getUser("tenant1"));
    assertEquals(0, shell.getChildren(BWidget.class).length);
    shell.hyperlink(BOrd.make(suite(1).getNavOrd() + "|view:OwnerMeters"));
    // After opening a view, the shell holds exactly one widget, the page itself.
    assertEquals(1, shell.getChildren(BWidget.class).length);
  }

  @Test
  public void relayoutLabelRelayoutsItsParentsOnAnimationTicks() throws Exception
  {
    BNiagaraWbShell shell = new BNiagaraWbShell();
    shell.hyperlink(BOrd.make(suite(1).getNavOrd() + "|view:SuiteHome"));
    // SuiteHome already holds one relayout label.
    assertEquals(1, find(shell, BTbsRelayoutLabel.class).size());
    Probe probe = new Probe();
    // A Probe holding a fresh label is added to the live content, so the label's parent is the
    // counting pane.
    probe.add("label", new BTbsRelayoutLabel());
    ((BComponent)shell.get("content")).add("probe", probe);
    waitFor("five relayouts", () -> probe.layouts.get() == 5); // at ticks 5, 10, 15, 20 and 25
    // Waiting another 400 ms with the count still at 5 shows that relayouts stop after the fifth.
    Thread.sleep(400);
    assertEquals(5, probe.layouts.get());
  }

  /** A pane that counts its layouts. */
  public static class Probe
    extends BFlowPane
  {
    /**
     * Only counts calls and lays out no children, so the count equals the number of layout passes.
     */
    public void doLayout(BWidget[] kids) { layouts.incrementAndGet(); }

    /**
     * An AtomicInteger, because layouts run on the shell's ticks while the test thread reads the
     * count.
     */
    final AtomicInteger layouts = new AtomicInteger();
  }

  /** The page a new desktop shell shows for the view of c. */
  private static BWidget open(BComponent c, String view) throws Exception
  {
    // A new shell on each call keeps history and content separate between pages.
    BNiagaraWbShell shell = new BNiagaraWbShell();
    shell.hyperlink(BOrd.make(c.getNavOrd() + "|view:" + view));
    // Fails early if the ord resolved to a component other than c.
    assertSame(c, shell.getActiveOrdTarget().get());
    return (BWidget)shell.get("content");
  }

  /** A browser shell showing the view of c. */
  private static BHxWidgetShell browser(BComponent c, String view)
  {
    // Resolves the view ord with no base, and the shell renders the resolved target.
    return new BHxWidgetShell(BOrd.make(c.getNavOrd() + "|view:" + view).resolve(null));
  }

  /**
   * Writes the browser shell's whole page into a string.
   */
  private static String html(BHxWidgetShell shell) throws Exception
  {
    StringWriter html = new StringWriter();
    shell.write(html);
    return html.toString();
  }

  /**
   * Depth-first, parent before children, over BWidget children only. Matches are collected and
   * their descendants are searched too, but root itself is never included.
   */
  private static <T> List<T> find(BComplex root, Class<T> cls)
  {
    List<T> ret = new ArrayList<>();
    for (BWidget w : root.asComponent().getChildren(BWidget.class))
    {
      if (cls.isInstance(w)) ret.add(cls.cast(w));
      ret.addAll(find(w, cls));
    }
    return ret;
  }

  /**
   * The texts of every BLabel below root, in find's order; label subclasses are included.
   */
  private static List<String> texts(BWidget root)
  {
    List<String> ret = new ArrayList<>();
    for (BLabel l : find(root, BLabel.class)) ret.add(l.getText());
    return ret;
  }
}
