// Start example for the stand-in host: builds a station with its services and a tenant-billing tree, and starts it.
package station;

import java.io.File;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import com.galvito.tenant.BBooleanMeter;
import com.galvito.tenant.BMeter;
import com.galvito.tenant.BNumericMeter;
import com.galvito.tenant.BRatedBooleanMeter;
import com.galvito.tenant.BRatedNumericMeter;
import com.galvito.tenant.BRatedScheduledMeter;
import com.galvito.tenant.BRatedScheduledNumericMeter;
import com.galvito.tenant.BScheduledMeter;
import com.galvito.tenant.BScheduledNumericMeter;
import com.galvito.tenant.BSmartPhoneInterface;
import com.galvito.tenant.BSuite;
import com.galvito.tenant.BTenantBilling;
import com.galvito.tenant.BTenantServlet;
import com.tridium.platform.BSystemPlatformService;

import javax.baja.category.BCategoryService;
import javax.baja.email.BEmailService;
import javax.baja.history.BHistoryService;
import javax.baja.role.BRoleService;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordCache;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.user.BUserService;
import javax.baja.web.BWebService;
import javax.baja.web.BWebServlet;

public final class TenantStation
{
  /** Builds the station in home with its logins, and starts it to steady state. */
  public static TenantStation start(File home)
  {
    BStation station = new BStation(home);
    BComponent services = new BComponent();
    services.add("UserService", new BUserService());
    services.add("RoleService", new BRoleService());
    services.add("CategoryService", new BCategoryService());
    services.add("HistoryService", new BHistoryService());
    services.add("EmailService", new BEmailService());
    services.add("PlatformService", new BSystemPlatformService());
    BWebService web = new BWebService();
    web.add("TenantServlet", new BTenantServlet());
    BSmartPhoneInterface mobile = new BSmartPhoneInterface();
    mobile.set(BWebServlet.servletName, BString.make("mobile"));
    web.add("SmartPhoneInterface", mobile);
    services.add("WebService", web);
    station.add("Services", services);

    BTenantBilling tenantEye = new BTenantBilling();
    station.add("TenantEye", tenantEye);
    BSuite suite1 = new BSuite();
    suite1.add("Lights", new BBooleanMeter());
    suite1.add("Electric", new BNumericMeter());
    suite1.add("AfterHoursAC", new BScheduledMeter());
    suite1.add("RatedLights", new BRatedBooleanMeter());
    tenantEye.add("Suite1", suite1);
    BSuite suite2 = new BSuite();
    suite2.add("AfterHoursHeat", new BScheduledNumericMeter());
    suite2.add("RatedElectric", new BRatedNumericMeter());
    suite2.add("RatedAfterHoursAC", new BRatedScheduledMeter());
    suite2.add("RatedAfterHoursHeat", new BRatedScheduledNumericMeter());
    tenantEye.add("Suite2", suite2);

    TenantStation ret = new TenantStation(station, tenantEye, web);
    tenantEye.addUser(BString.make("owner"));
    ret.password("owner");
    suite1.addUser(BString.make("tenant1"));
    ret.password("tenant1");
    suite2.addUser(BString.make("tenant2"));
    ret.password("tenant2");
    station.startStation();
    return ret;
  }

  private TenantStation(BStation station, BTenantBilling tenantEye, BWebService web)
  {
    this.station = station;
    this.tenantEye = tenantEye;
    this.web = web;
  }

  private void password(String login)
  {
    StringBuilder pw = new StringBuilder();
    for (int i = 0; i < 10; i++) pw.append((char)('a' + random.nextInt(26)));
    ((BPasswordCache)BUserService.getService().getUser(login).getAuthenticator()).setPassword(BPassword.make(pw.toString()));
    logins.put(login, pw.toString());
  }

  public void stop() { station.stopStation(); }

  public static void main(String[] args) throws Exception
  {
    File home = new File(System.getProperty("station.home", "station"));
    TenantStation s = start(home);
    System.out.println("Station started in " + home.getAbsolutePath());
    for (BSuite suite : s.tenantEye.getChildren(BSuite.class))
    {
      StringBuilder meters = new StringBuilder();
      for (BMeter m : suite.getMeters()) meters.append(' ').append(m.getName()).append(" (").append(m.getType().getTypeName()).append(')');
      System.out.println("  TenantEye/" + suite.getName() + ":" + meters);
    }
    s.logins.forEach((login, pw) -> System.out.println("  login " + login + " / " + pw));
    System.out.println("Tenant portal: http://127.0.0.1:" + s.web.getPort() + "/tenant (tenant logins)");
    System.out.println("Mobile page:   http://127.0.0.1:" + s.web.getPort() + "/mobile (tenant logins)");
    Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    Thread.currentThread().join();
  }

  public final BStation station;
  public final BTenantBilling tenantEye;
  public final BWebService web;
  public final Map<String, String> logins = new LinkedHashMap<>();
  private static final SecureRandom random = new SecureRandom();
}
