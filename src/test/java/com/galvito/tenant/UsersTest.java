/*
 * Checks user handling in the tenant billing station: roles set up at service start; adding,
 * listing, updating and removing users on suites and on the owner component; home pages derived
 * from a home slot; and the error report that is logged and emailed. Users are always looked up
 * live from the user service through user, and home builds the expected home-page ord string.
 * Users added in a test are removed again in that test, while other changes stay on the shared
 * station.
 */
package com.galvito.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.galvito.tenant.ui.BTbsProfile;

import javax.baja.category.BCategoryService;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BEmailService;
import javax.baja.naming.BOrd;
import javax.baja.role.BRole;
import javax.baja.role.BRoleService;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordCache;
import javax.baja.security.BPermissions;
import javax.baja.security.BPermissionsMap;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BWebProfileConfig;

import org.junit.Test;

public class UsersTest extends StationTestBase
{
  /**
   * Users of this station are BTbsUser; a name with no user gives null, as the removal checks rely
   * on.
   */
  private static BTbsUser user(String name) { return (BTbsUser)BUserService.getService().getUser(name); }

  /**
   * A home page is the station scheme, the component's handle ord and the view.
   */
  private static String home(BComponent c, String view) { return "station:|" + c.getHandleOrd() + "|view:" + view; }

  @Test
  public void rolesAtServiceStart() throws Exception
  {
    assertEquals("tenantEyeManager", user("owner").getRoles());
    assertEquals("tenantEyeSuiteUser", user("tenant2").getRoles());
    BRoleService rs = BRoleService.getService();
    BRole mgr = (BRole)rs.get("tenantEyeManager");
    // The manager role carries super-user permissions.
    assertEquals(BPermissionsMap.SUPER_USER, mgr.get("permissions"));
    assertTrue(rs.get("tenantEyeSuiteUser") instanceof BRole);

    // A missing role is made again, rwi in every category (at least 8); a present one is left alone.
    rs.remove("tenantEyeSuiteUser");
    BCategoryService cats = BCategoryService.getService();
    // Ten extra categories are added so the rebuilt role's permission map has ten entries.
    for (int i = 0; i < 10; i++) cats.add("cat" + i, new BComponent());
    // Serving start twice shows repeated runs are harmless. The manager role object is kept, the
    // owner's extra role gains the manager role once, and tenant1's empty roles become the
    // suite-user role.
    user("owner").setRoles("admin");
    user("tenant1").setRoles("");
    st.tenantEye.serviceStarted();
    st.tenantEye.serviceStarted();
    assertSame(mgr, rs.get("tenantEyeManager"));
    BPermissions[] rwi = new BPermissions[10];
    // The expected map has "rwi" for each of the ten categories.
    Arrays.fill(rwi, BPermissions.make("rwi"));
    assertEquals(BPermissionsMap.make(rwi), ((BRole)rs.get("tenantEyeSuiteUser")).get("permissions"));
    assertEquals("admin,tenantEyeManager", user("owner").getRoles());
    assertEquals("tenantEyeSuiteUser", user("tenant1").getRoles());
  }

  @Test
  public void addListUpdateAndRemoveUsers() throws Exception
  {
    BSuite s = suite(2);
    s.addUser(BString.make("ann"));
    BTbsUser ann = user("ann");
    assertEquals(home(s, "SuiteHome"), ann.getHomePage().toString());
    // The profile config lives in the slot UserMgmt.getWebProfile names, and its type spec is
    // BTbsProfile's.
    BWebProfileConfig profile = (BWebProfileConfig)ann.get(UserMgmt.getWebProfile(ann));
    assertEquals(BTbsProfile.TYPE.getTypeSpec(), profile.get("typeSpec"));
    st.tenantEye.addUser(BString.make("boss"));
    assertEquals(home(st.tenantEye, "OwnerHome"), user("boss").getHomePage().toString());

    // A login whose user has a home page is refused, also across suites.
    for (String taken : new String[] { "ann", "tenant1", "owner" })
    {
      // The three logins belong to Suite2, Suite1 and the owner, so a clash is refused whichever
      // component the user is homed on.
      try { suite(1).addUser(BString.make(taken)); fail(taken); }
      catch (IllegalArgumentException x) { assertEquals("Login already in use.", x.getMessage()); }
    }
    // A user whose home is gone is taken over.
    user("boss").setHomePage(BOrd.make("station:|h:gone|view:SuiteHome"));
    user("boss").setHomeSlot(BOrd.make("slot:/TenantEye/Suite9"));
    s.addUser(BString.make("boss"));
    assertEquals(home(s, "SuiteHome"), user("boss").getHomePage().toString());

    // Listing gives copies of exactly the users homed on that component.
    BComponent list = s.getUsers();
    BUser[] users = list.getChildren(BUser.class);
    // Suite2 lists tenant2, ann and boss; each listed entry is a copy, not the live user.
    assertEquals(3, users.length);
    for (String n : new String[] { "tenant2", "ann", "boss" }) assertNotSame(user(n), list.get(n));
    assertEquals("[owner]", Arrays.toString(names(st.tenantEye.getUsers())));
    assertEquals("[tenant1]", Arrays.toString(names(suite(1).getUsers())));

    // Updates copy each listed user onto the live one.
    BUser a = (BUser)list.get("ann");
    BAbsTime exp = Clock.time().nextDay();
    a.setEmail("ann@suite2.example");
    a.setEnabled(false);
    a.setExpiration(exp);
    a.setFullName("Ann A.");
    a.setRoles("tenantEyeSuiteUser");
    a.setHomePage(BOrd.make(home(s, "SuiteMgrHome")));
    ((BPasswordCache)a.getAuthenticator()).setPassword(BPassword.make("s3cret"));
    // updateUser takes the whole listing container and copies each listed user onto its live user.
    s.updateUser(list);
    assertEquals("ann@suite2.example", ann.getEmail());
    assertFalse(ann.getEnabled());
    assertEquals(exp, ann.getExpiration());
    assertEquals("Ann A.", ann.getFullName());
    assertEquals("tenantEyeSuiteUser", ann.getRoles());
    assertEquals(home(s, "SuiteMgrHome"), ann.getHomePage().toString());
    assertEquals(BPassword.make("s3cret"), ((BPasswordCache)ann.getAuthenticator()).getPassword());

    // Removing deletes the users from the user service, leaving Suite2 with tenant2 alone.
    s.removeUser(BString.make("ann"));
    st.tenantEye.removeUser(BString.make("boss"));
    assertNull(user("ann"));
    assertNull(user("boss"));
    assertEquals(1, s.getUsers().getChildren(BUser.class).length);
  }

  private static String[] names(BComponent c)
  {
    return Arrays.stream(c.getChildren(BUser.class)).map(BUser::getUsername).toArray(String[]::new);
  }

  @Test
  public void homePages() throws Exception
  {
    BSuite s = suite(1);
    // TRUE gives the manager page and FALSE the tenant page.
    assertEquals(home(s, "SuiteMgrHome"), s.getHomePage(BBoolean.TRUE).toString());
    assertEquals(home(s, "SuiteHome"), s.getHomePage(BBoolean.FALSE).toString());
    assertEquals(home(st.tenantEye, "OwnerHome"), st.tenantEye.getHomePage().toString());

    s.addUser(BString.make("hal"));
    BTbsUser hal = user("hal");
    assertFalse(hal.getCreated().isNull());
    // The last login is empty right after adding, and reading the home page sets it, as the assert
    // after the read shows.
    assertTrue(hal.getLastLogin().isNull());
    assertEquals(home(s, "SuiteHome"), hal.getHomePage().toString());
    assertEquals(s.getSlotPathOrd(), hal.getHomeSlot());
    assertFalse(hal.getLastLogin().isNull());
    // getTenantBilling finds the same tenant billing component for a suite user and for the owner.
    assertSame(st.tenantEye, UserMgmt.getTenantBilling(hal));
    assertSame(st.tenantEye, UserMgmt.getTenantBilling(user("owner")));
    // The third argument true makes the new user a manager of the suite, so its home page is
    // SuiteMgrHome.
    UserMgmt.addUser(s, BString.make("mia"), true); // a suite's manager
    assertEquals(home(s, "SuiteMgrHome"), user("mia").getHomePage().toString());
    s.removeUser(BString.make("mia"));

    // A home page that no longer resolves is rebuilt from the home slot, keeping its view.
    hal.setHomePage(BOrd.make("station:|h:gone|view:SuiteMgrHome"));
    // The rebuilt page is also stored back, as the direct read of the homePage slot shows.
    assertEquals(home(s, "SuiteMgrHome"), hal.getHomePage().toString());
    assertEquals(home(s, "SuiteMgrHome"), hal.get(BTbsUser.homePage).toString());

    // Without a home slot it is unknown.
    hal.setHomePage(BOrd.make("station:|h:gone|view:SuiteHome"));
    hal.setHomeSlot(BOrd.NULL);
    // With neither a resolvable page nor a home slot, getHomePage throws IllegalStateException.
    try { hal.getHomePage(); fail(); }
    catch (IllegalStateException x) { assertEquals("Unknown home page.", x.getMessage()); }
    s.removeUser(BString.make("hal"));
  }

  @Test
  public void errorReportIsLoggedAndEmailed() throws Exception
  {
    BTenantBilling te = st.tenantEye;
    BSuite s = suite(1);
    s.setTenantName("Acme");
    // The list is parsed from a "; "-separated string and encodes back with no space after the
    // separator.
    te.setErrorEmail((BEmailAddressList)BEmailAddressList.NULL.decodeFromString("ops@owner.example; it@owner.example"));
    assertEquals("ops@owner.example;it@owner.example", te.getErrorEmail().encodeToString());

    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    // System.err is captured to read the log, and the finally block restores it even if
    // handleError throws.
    System.setErr(new PrintStream(err, true));
    try { te.handleError(s, "History problem", new IllegalStateException("disk full")); }
    finally { System.setErr(old); }
    String log = err.toString();
    // The log line names the tenant billing component and the suite's name, then the message.
    assertTrue(log, log.contains("ERROR [TenantEye] Suite1: History problem"));
    assertTrue(log, log.contains("MESSAGE [email] Sent \"Tenant Billing Error\" to ops@owner.example;it@owner.example"));

    // The email service leaves each sent message in its own directory under the home's outbox,
    // with a message.txt file.
    File[] sent = new File(home, "outbox").listFiles();
    assertEquals(1, sent.length);
    String mail = new String(Files.readAllBytes(new File(sent[0], "message.txt").toPath()), StandardCharsets.UTF_8);
    assertTrue(mail, mail.contains("To: ops@owner.example;it@owner.example\n"));
    assertTrue(mail, mail.contains("Subject: Tenant Billing Error\n"));
    // The body gives the owner, the tenant name and the message, then the stack trace. Its first
    // frame is in this test class, where the exception was made.
    assertTrue(mail, mail.contains("\n\nOwner: Owner\nTenant: Acme\nMessage: History problem\nDetails:\n"
      + "java.lang.IllegalStateException: disk full\n\tat com.galvito.tenant.UsersTest."));
    // A report that was emailed leaves no message shown on the owner component.
    assertFalse(te.getMessageEnabled());

    // Without an email service the owner shows that the report failed.
    BComponent services = (BComponent)st.station.get("Services");
    BEmailService email = (BEmailService)services.get("EmailService");
    // The email service is removed for one call and put back in the finally block, so later tests
    // still have it.
    services.remove("EmailService");
    try { te.handleError(s, "History problem", new Exception()); }
    finally { services.add("EmailService", email); }
    assertEquals("Failure emailing error report, contact tech support!", te.getMessage());
    assertTrue(te.getMessageEnabled());
    te.clearMessage();
    assertEquals("", te.getMessage());
    assertFalse(te.getMessageEnabled());
    // configFail sets and enables the message, and clearMessage empties and disables it.
    te.configFail("Unlicensed");
    assertEquals("Unlicensed", te.getMessage());
    assertTrue(te.getMessageEnabled());
    te.clearMessage();
  }
}
