/*
 * Drives each desktop view the way the host would, by loading a component from the station fixture
 * and invoking the commands of the view's bottom buttons. It also checks the view's tables and the
 * station objects. Any dialog a button opens is answered by a lambda queued with
 * BDialog.enqueueAnswer before that button is pressed, one answer per dialog, in the order the
 * dialogs open. The lambdas reach the dialog's field editors through the helpers: find, fill and
 * type. The email check counts files in the fixture's outbox folder.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.galvito.tenant.ui.BDateTimeFE;
import com.galvito.tenant.ui.BFutureEvents;
import com.galvito.tenant.ui.BFutureEventsPopup;
import com.galvito.tenant.ui.BHoursFE;
import com.galvito.tenant.ui.BInvoiceManager;
import com.galvito.tenant.ui.BOverrideEventFE;
import com.galvito.tenant.ui.BPropertyManagerList;
import com.galvito.tenant.ui.BPropertyManagerTable;
import com.galvito.tenant.ui.BSuiteManager;
import com.galvito.tenant.ui.BTenantList;
import com.galvito.tenant.util.BDateTime;
import com.galvito.tenant.util.BHours;

import javax.baja.agent.AgentInfo;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordCache;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

/** The desktop views, driven headless as the host drives them: loaded, buttons pressed, dialogs answered from the queue. */
public class WorkbenchTest extends StationTestBase
{
  @Test
  public void invoiceManagerRunsItsButtonsOnTheSelectedInvoice() throws Exception
  {
    BSuite s = suite(1);
    // The Email press below is judged by one more file in the outbox, so a sender and the suite's
    // recipients are set before the manager loads.
    st.tenantEye.setInvoiceFrom(BEmailAddress.make("owner@example.com"));
    s.setEmailRecipients(BEmailAddressList.make("tenant@example.com"));
    BInvoiceManager mgr = new BInvoiceManager();
    BWbShell shell = new BWbShell();
    // View is checked through this shell's active ord target, so the manager must be inside a
    // shell before View is pressed.
    shell.add("view", mgr);
    mgr.loadValue(s.getInvoices());
    BMgrTable t = mgr.getModel().getTable();
    TableModel rows = t.getModel();
    int n = rows.getRowCount();
    BButton[] b = buttons(mgr); // New, View, Edit, Recalculate, Email, Delete
    // New adds its row later, so waitFor polls until the count reaches n + 1; the new invoice is
    // then the last row, at index n.
    press(b[0]);
    waitFor("new invoice", () -> rows.getRowCount() == n + 1);
    // With no row selected, View, Recalculate and Delete are disabled; selecting row n enables all
    // five.
    assertFalse(b[1].isEnabled() || b[3].isEnabled() || b[5].isEnabled());
    t.getSelection().select(n);
    assertTrue(b[1].isEnabled() && b[2].isEnabled() && b[3].isEnabled() && b[4].isEnabled() && b[5].isEnabled());
    BInvoice inv = (BInvoice)t.getSelectedComponent();
    assertEquals(inv.getAccount(), rows.getValueAt(n, 0).toString());

    // The test expects a total of exactly 5 after Recalculate, so the new invoice's total comes
    // only from this adjustment.
    inv.setAdjustment(5);
    press(b[3]);
    waitFor("recalculated", () -> inv.getTotal() == 5);
    // The outbox count is taken before Email so the check is relative: mails + 1.
    int mails = outbox();
    press(b[4]);
    waitFor("emailed", () -> outbox() == mails + 1);
    press(b[1]);
    // View opens the selected invoice itself, not a copy, under the OwnerInvoice view.
    assertSame(inv, shell.getActiveOrdTarget().get());
    assertEquals("OwnerInvoice", shell.getActiveOrdTarget().getView());
    // Delete detaches the invoice and the table drops back to the n rows it had before New.
    press(b[5]);
    assertNull(inv.getParent());
    assertEquals(n, rows.getRowCount());
  }

  @Test
  public void suiteManagerEditsASuiteAndOffersNoNew() throws Exception
  {
    BSuiteManager mgr = new BSuiteManager();
    mgr.loadValue(st.tenantEye);
    BMgrTable t = mgr.getModel().getTable();
    TableModel rows = t.getModel();
    // The suite manager shows two suites in 24 columns; column 8 is invoiceDayOfMonth, which the
    // edit below changes.
    assertEquals(2, rows.getRowCount());
    assertEquals(24, rows.getColumnCount());
    assertEquals("invoiceDayOfMonth", rows.getColumnName(8));
    BButton[] b = buttons(mgr);
    assertEquals(1, b.length); // Edit only
    assertFalse(b[0].isEnabled());
    // Row 1 is suite(2), so the edit lands on suite 2 and on table cell (1, 8).
    t.getSelection().select(1);
    assertTrue(b[0].isEnabled());
    // The edit dialog's content holds a field editor per property by name; typing "15" there is
    // expected to save into both the suite and its row.
    BDialog.enqueueAnswer(c -> { type((BWbFieldEditor)((BComponent)c).get("invoiceDayOfMonth"), "15"); return 1; });
    press(b[0]);
    assertEquals(15, suite(2).getInvoiceDayOfMonth());
    assertEquals(BInteger.make(15), rows.getValueAt(1, 8));
  }

  @Test
  public void tenantListAddsEditsAndDeletesSuiteUsers() throws Exception
  {
    BTenantList v = new BTenantList();
    v.loadValue(suite(1));
    TableModel rows = find(v, BTable.class).getModel();
    // Column 5, Manager, shows "Yes" or "No" for the manager field of the user editor.
    assertEquals(6, rows.getColumnCount());
    assertEquals("Manager", rows.getColumnName(5));
    BButton[] b = buttons(v); // Add, Edit, Delete
    BAbsTime exp = BAbsTime.make(2031, BMonth.march, 1);
    // Add opens two dialogs in this order: a text prompt for the login, then the user editor.
    BDialog.enqueueAnswer(c -> { find((BComponent)c, BTextField.class).setText("ann@x.example"); return 1; });
    // In grid order: full name, email, enabled, expiration, password, roles, manager; the asserts
    // below trace each value into the new user.
    BDialog.enqueueAnswer(c -> fill(c, "Ann Lee", "ann@x.example", "false", exp.encodeToString(), "pw1", "admin", "true"));
    press(b[0]);
    BTbsUser ann = user("ann@x.example");
    assertEquals("Ann Lee", ann.getFullName());
    assertEquals("ann@x.example", ann.getEmail());
    assertFalse(ann.getEnabled());
    assertEquals(exp, ann.getExpiration());
    assertEquals(BPassword.make("pw1"), ((BPasswordCache)ann.getAuthenticator()).getPassword());
    // The typed role "admin" is kept and the suite role is appended after it.
    assertEquals("admin,tenantEyeSuiteUser", ann.getRoles());
    assertTrue(ann.getHomePage().toString().endsWith("view:SuiteMgrHome"));
    // The new user is the last row of the table.
    int row = rows.getRowCount() - 1;
    assertEquals("ann@x.example", rows.getValueAt(row, 0));
    assertEquals("Yes", rows.getValueAt(row, 5));

    // Only the manager field is typed; the null entries leave the other six as loaded.
    BDialog.enqueueAnswer(c -> fill(c, null, null, null, null, null, null, "false"));
    press(b[1]);
    assertTrue(ann.getHomePage().toString().endsWith("view:SuiteHome"));
    assertEquals("No", rows.getValueAt(row, 5));
    // Delete opens no dialog and removes both the user and its row.
    press(b[2]);
    assertNull(user("ann@x.example"));
    assertEquals(row, rows.getRowCount());
  }

  @Test
  public void propertyManagerListAddsEditsAndDeletesOwnerUsers() throws Exception
  {
    List<Class> views = new ArrayList<>();
    // The agents on tenantEye are exactly these two view types, in this order.
    for (AgentInfo a : st.tenantEye.getAgents().list()) views.add(a.getAgentType().getTypeClass());
    assertEquals(Arrays.asList(BSuiteManager.class, BPropertyManagerList.class), views); // not the older _Orig copy
    BWbComponentView v = new BPropertyManagerList();
    v.loadValue(st.tenantEye);
    BButton[] b = buttons(v);
    BDialog.enqueueAnswer(c -> { find((BComponent)c, BTextField.class).setText("boss"); return 1; });
    // Roles are typed empty, yet the saved user still gets tenantEyeManager and the OwnerHome
    // page.
    BDialog.enqueueAnswer(c -> fill(c, "Boss", "boss@owner.example", null, null, null, "", null));
    press(b[0]);
    BTbsUser u = user("boss");
    assertEquals("boss@owner.example", u.getEmail());
    assertTrue(u.getRoles(), u.getRoles().contains("tenantEyeManager"));
    assertTrue(u.getHomePage().toString().endsWith("view:OwnerHome"));
    // A second edit keeps the email of the first.
    BDialog.enqueueAnswer(c -> fill(c, "Big Boss", null, null, null, null, null, null));
    press(b[1]);
    assertEquals("Big Boss", u.getFullName());
    assertEquals("boss@owner.example", u.getEmail());
    assertEquals("tenantEyeManager", u.getRoles());
    press(b[2]);
    assertNull(user("boss"));
  }

  @Test
  public void complexPropertyChangeOfATbsUserReloadsTheUserTable() throws Exception
  {
    BAbstractManager userManager = new BAbstractManager();
    userManager.loadValue(BUserService.getService());
    // The property manager table is built over a manager loaded on the user service; the fixture
    // holds at least three users.
    BPropertyManagerTable t = new BPropertyManagerTable(new MgrModel(userManager));
    assertTrue(t.getModel().getRowCount() >= 3);
    // The selection of row 0 is the baseline that the two property changes below are measured
    // against.
    t.getSelection().select(0);
    BTbsUser u = user("tenant2");
    u.setFullName("Tenant Two"); // a simple property: the rows are read again, the selection stays
    assertEquals(1, t.getSelection().getRowCount());
    ((BPasswordCache)u.getAuthenticator()).setPassword(BPassword.make("changed")); // the authenticator is complex
    assertEquals(0, t.getSelection().getRowCount());
  }

  @Test
  public void futureEventsFromThePopupListAndCancelOverrides() throws Exception
  {
    BScheduledBooleanMeter m = (BScheduledBooleanMeter)suite(1).get("AfterHoursAC");
    // The overrides start 2 and 5 hours ahead, so ann's comes first in the future events.
    BOverrideEvent ann = event("ann@x.example", 2), bob = event("bob", 5);
    m.invoke(BScheduledBooleanMeter.override, ann, null);
    m.invoke(BScheduledBooleanMeter.override, bob, null);
    waitFor("two overrides", () -> m.getFutureEvents().length == 2);
    BWbShell shell = new BWbShell();
    // The shell opens suite 1, which holds AfterHoursAC, before the popup with the relative slot
    // ord is added to it.
    shell.hyperlink(suite(1).getSlotPathOrd());
    BFutureEventsPopup popup = new BFutureEventsPopup();
    popup.setMeter(BOrd.make("slot:AfterHoursAC"));
    shell.add("popup", popup);
    BFutureEvents[] view = new BFutureEvents[1];
    // A lambda cannot assign a local, so the BFutureEvents view found in the dialog is kept in a
    // one-element array.
    BDialog.enqueueAnswer(c -> { view[0] = find((BComponent)c, BFutureEvents.class); return 1; });
    popup.mousePressed(null);

    BTable t = find(view[0], BTable.class);
    TableModel rows = t.getModel();
    assertEquals(2, rows.getRowCount());
    // The columns are start, duration and user; row 0 is ann's 60-minute override.
    assertEquals(ann.getStart(), rows.getValueAt(0, 0));
    assertEquals(ann.duration(), rows.getValueAt(0, 1));
    assertEquals("ann@x.example", rows.getValueAt(0, 2));
    t.getSelection().select(0);
    // The first button cancels the selected override; the row leaves the table at once, while the
    // meter is polled until it drops to one event.
    press(buttons(view[0])[0]);
    assertEquals(1, rows.getRowCount());
    waitFor("cancelled", () -> m.getFutureEvents().length == 1);
    assertEquals("bob", m.getFutureEvents()[0].getUser());
    // Removes bob's remaining override, so the meter's override schedule is empty after the test.
    m.getOverrideSchedule().getSpecialEvents().removeAll();
  }

  @Test
  public void fieldEditorsLoadAndSaveHoursDateTimesAndOverrideEvents() throws Exception
  {
    BWbFieldEditor hours = BWbFieldEditor.makeFor(BHours.make(3), BFacets.NULL);
    assertTrue(hours instanceof BHoursFE);
    assertEquals(BHours.make(3), hours.saveValue());
    // The drop-down index is one less than the hours: index 11 gives BHours 12, and the loaded
    // value 3 comes back unchanged.
    find(hours, BListDropDown.class).getList().setSelectedIndex(11);
    assertEquals(BHours.make(12), hours.saveValue());

    BDateTime dt = BDateTime.make(BAbsTime.make(2030, BMonth.june, 1, 8, 30));
    BWbFieldEditor dtFE = BWbFieldEditor.makeFor(dt, BFacets.NULL);
    assertTrue(dtFE instanceof BDateTimeFE);
    assertEquals(dt, dtFE.saveValue());
    BAbsTime later = BAbsTime.make(2030, BMonth.june, 2, 9, 45);
    // The date-time editor reads the time's encoded text: June 2, 09:45 saves as BDateTime of that
    // time.
    find(dtFE, BTextField.class).setText(later.encodeToString());
    assertEquals(BDateTime.make(later), dtFE.saveValue());

    BOverrideEvent e = new BOverrideEvent();
    e.setStart(BAbsTime.make(2030, BMonth.june, 1, 22, 0));
    e.setEnd(BAbsTime.make(2030, BMonth.june, 1, 23, 0));
    BUser tenant1 = BUserService.getService().getUser("tenant1");
    // A context with a user makes the editor stamp that user's name on the event.
    BWbFieldEditor ev = BWbFieldEditor.makeFor(e, new Context()
    {
      public BUser getUser() { return tenant1; }
      public BFacets getFacets() { return BFacets.NULL; }
    });
    assertTrue(ev instanceof BOverrideEventFE);
    assertEquals("tenant1", e.getUser());
    assertTrue(BWbFieldEditor.makeFor(e, null) instanceof BOverrideEventFE); // without a context the user stays
    assertEquals("tenant1", e.getUser());
    // The start is 22:00 on June 1, so an end typed as 02:00 becomes 02:00 on June 2.
    type((BWbFieldEditor)((BComponent)ev.get("content")).get("end"), "02:00"); // before the start: the next day
    assertEquals(BAbsTime.make(2030, BMonth.june, 2, 2, 0), e.getEnd());
    // 21:30 is typed into the start on the same day; saveValue then returns the very event that
    // was edited, not a new one.
    type((BWbFieldEditor)((BComponent)ev.get("content")).get("start"), "21:30");
    assertSame(e, ev.saveValue());
    assertEquals(BAbsTime.make(2030, BMonth.june, 1, 21, 30), e.getStart());
    // The edited override's effective value is true, its on state.
    assertTrue(((BStatusBoolean)e.getEffectiveValue()).getValue());
  }

  private static BTbsUser user(String login) { return (BTbsUser)BUserService.getService().getUser(login); }

  private static BOverrideEvent event(String user, int hoursFromNow)
  {
    BOverrideEvent e = new BOverrideEvent();
    e.setUser(user);
    // Dividing by 60000 and multiplying back drops seconds and millis, so 10:07:42.5 becomes
    // 10:07:00; the L keeps the hour offset in long arithmetic. The end is one hour after this
    // start.
    BAbsTime start = BAbsTime.make(System.currentTimeMillis() / 60000 * 60000 + hoursFromNow * 3600000L);
    e.setStart(start);
    e.setEnd(start.add(BRelTime.makeMinutes(60)));
    return e;
  }

  /** Types into the editors of a user editor in grid order; null leaves one as loaded. */
  private static int fill(Object userFE, String... texts)
  {
    // The user editor's field editors are the children of its content, taken in child order, which
    // is the order the texts must follow.
    BWbFieldEditor[] eds = ((BComponent)((BComponent)userFE).get("content")).getChildren(BWbFieldEditor.class);
    // The loop stops at whichever is shorter, the texts or the editors.
    for (int i = 0; i < texts.length && i < eds.length; i++) if (texts[i] != null) type(eds[i], texts[i]);
    // Returns 1 so the call can itself be a dialog answer.
    return 1;
  }

  /**
   * Only fits plain field editors whose content is a text field.
   */
  private static void type(BWbFieldEditor fe, String text) { ((BTextField)fe.get("content")).setText(text); }

  /**
   * Invokes the command without checking isEnabled, so the tests assert enabled state on their
   * own.
   */
  private static void press(BButton b) { b.getCommand().invoke(); }

  /** The buttons at the bottom of a view. */
  private static BButton[] buttons(BWbEditor v)
  {
    // The view's content must have a child named "bottom"; the buttons are its children, in child
    // order.
    return ((BComponent)((BComponent)v.get("content")).get("bottom")).getChildren(BButton.class);
  }

  private static <T> T find(BComponent root, Class<T> cls)
  {
    // The search is depth-first and visits each node before its children; it returns the first
    // match and does not search inside that match.
    for (BComponent kid : root.getChildren(BComponent.class))
    {
      if (cls.isInstance(kid)) return cls.cast(kid);
      T t = find(kid, cls);
      if (t != null) return t;
    }
    // Returns null when no descendant matches.
    return null;
  }

  /**
   * File.list gives null when the outbox folder does not exist, which counts as zero mails.
   */
  private static int outbox() { String[] n = new File(home, "outbox").list(); return n == null ? 0 : n.length; }
}
