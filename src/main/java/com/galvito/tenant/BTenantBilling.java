/*
 * A Baja service component that holds the landlord-side billing configuration: a master rate
 * schedule, owner contact lines, email addresses, and px views. It exposes user-management actions
 * that all delegate to UserMgmt. Actions posted to it run through its own thread pool rather than
 * the caller's thread. It emails error reports and schedule-override notices and reports email
 * failures through the message/messageEnabled pair. When started as a service it makes sure two
 * roles exist and tags every BTbsUser with one of them. A static list tracks running instances:
 * started adds each one, stopped removes it, and all access is synchronized on that list.
 */
package com.galvito.tenant;

import com.galvito.tenant.util.BTbsPollScheduler;
import com.galvito.tenant.util.BTbsThreadPool;
import com.tridium.util.ThrowableUtil;

import java.util.ArrayList;
import java.util.Collection;

import javax.baja.agent.BPxView;
import javax.baja.category.BCategoryService;
import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BEmailService;
import javax.baja.gx.BImage;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.role.BRole;
import javax.baja.role.BRoleService;
import javax.baja.schedule.BNumericSchedule;
import javax.baja.security.BPermissions;
import javax.baja.security.BPermissionsMap;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.user.BUserService;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BTenantBilling is the container for all tenant related information.
 * 
 **/
public final class BTenantBilling
  extends BComponent
  implements BIService {
  
  // useMasterRateSchedule
  public static final Property useMasterRateSchedule = newProperty(256,false,null);
  public boolean getUseMasterRateSchedule() { return getBoolean(useMasterRateSchedule); }
  public void setUseMasterRateSchedule(boolean v) { setBoolean(useMasterRateSchedule,v,null); }

  // masterRateSchedule
  public static final Property masterRateSchedule = newProperty(256,makeMasterSchedule(),null);
  /**
   * The default comes from makeMasterSchedule, so a fresh component starts with a schedule whose
   * default output is 0.0 and whose facets show two decimal places.
   */
  public BNumericSchedule getMasterRateSchedule() { return (BNumericSchedule)get(masterRateSchedule); }
  public void setMasterRateSchedule(BNumericSchedule v) { set(masterRateSchedule,v,null); }
  
  // hasExternalLink
  public static final Property hasExternalLink = newProperty(256,false,null);
  public boolean getHasExternalLink() { return getBoolean(hasExternalLink); }
  public void setHasExternalLink(boolean v) { setBoolean(hasExternalLink,v,null); }

  // externalLinkText
  public static final Property externalLinkText = newProperty(256,"",null);
  public String getExternalLinkText() { return getString(externalLinkText); }
  public void setExternalLinkText(String v) { setString(externalLinkText,v,null); }

  // externalLinkOrd
  public static final Property externalLinkOrd = newProperty(256,BOrd.NULL,null);
  public BOrd getExternalLinkOrd() { return (BOrd)get(externalLinkOrd); }
  public void setExternalLinkOrd(BOrd v) { set(externalLinkOrd,v,null); }

  // externalLinkImage
  public static final Property externalLinkImage = newProperty(256,BOrd.NULL,null);
  public BOrd getExternalLinkImage() { return (BOrd)get(externalLinkImage); }
  public void setExternalLinkImage(BOrd v) { set(externalLinkImage,v,null); }

  // sendOverrideNotifications
  public static final Property sendOverrideNotifications = newProperty(0,false,null);
  /**
   * handleOverride checks this flag before anything else, so while it is false no body is built
   * and no email service lookup happens.
   */
  public boolean getSendOverrideNotifications() { return getBoolean(sendOverrideNotifications); }
  public void setSendOverrideNotifications(boolean v) { setBoolean(sendOverrideNotifications,v,null); }

  // currencySymbol
  public static final Property currencySymbol = newProperty(256,"$",null);
  public String getCurrencySymbol() { return getString(currencySymbol); }
  public void setCurrencySymbol(String v) { setString(currencySymbol,v,null); }

  // unusedUserDuration
  public static final Property unusedUserDuration = newProperty(4,365,BFacets.makeNumeric(BUnit.getUnit("day"),0,0,3650));
  /**
   * The facets give this value the day unit and a 0 to 3650 range, with 365 as the default.
   */
  public int getUnusedUserDuration() { return getInt(unusedUserDuration); }
  public void setUnusedUserDuration(int v) { setInt(unusedUserDuration,v,null); }

  // invoiceFrom
  public static final Property invoiceFrom = newProperty(256,BEmailAddress.NULL,null);
  /**
   * handleOverride passes this address as the first argument of every override notification it
   * builds.
   */
  public BEmailAddress getInvoiceFrom() { return (BEmailAddress)get(invoiceFrom); }
  public void setInvoiceFrom(BEmailAddress v) { set(invoiceFrom,v,null); }

  // invoiceCc
  public static final Property invoiceCc = newProperty(256,BEmailAddressList.NULL,null);
  public BEmailAddressList getInvoiceCc() { return (BEmailAddressList)get(invoiceCc); }
  public void setInvoiceCc(BEmailAddressList v) { set(invoiceCc,v,null); }

  // invoiceBcc
  public static final Property invoiceBcc = newProperty(256,BEmailAddressList.NULL,null);
  public BEmailAddressList getInvoiceBcc() { return (BEmailAddressList)get(invoiceBcc); }
  public void setInvoiceBcc(BEmailAddressList v) { set(invoiceBcc,v,null); }

  /**
   * Owner page header.
   */

  public static final Property ownerPageHeader = 
    newProperty(256, "TenantEye", null);  
    
  /** Getter for ownerPageHeader property*/
  public String getOwnerPageHeader() { return getString(ownerPageHeader); }
  
  /** Setter for ownerPageHeader property */
  public void setOwnerPageHeader(String header) { setString(ownerPageHeader, header, null); }
  
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Owner
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // ownerName
  public static final Property ownerName = newProperty(256,"Owner",null);
  /**
   * Both email bodies, from handleError and handleOverride, start with an "Owner:" line that takes
   * this value.
   */
  public String getOwnerName() { return getString(ownerName); }
  public void setOwnerName(String v) { setString(ownerName,v,null); }

  // ownerLine1
  public static final Property ownerLine1 = newProperty(256,"Address 1",null);
  public String getOwnerLine1() { return getString(ownerLine1); }
  public void setOwnerLine1(String v) { setString(ownerLine1,v,null); }

  // ownerLine2
  public static final Property ownerLine2 = newProperty(256,"Address 2",null);
  public String getOwnerLine2() { return getString(ownerLine2); }
  public void setOwnerLine2(String v) { setString(ownerLine2,v,null); }

  // ownerLine3
  public static final Property ownerLine3 = newProperty(256,"City, State, Zip",null);
  public String getOwnerLine3() { return getString(ownerLine3); }
  public void setOwnerLine3(String v) { setString(ownerLine3,v,null); }

  // ownerLine4
  public static final Property ownerLine4 = newProperty(256,"Phone 1",null);
  public String getOwnerLine4() { return getString(ownerLine4); }
  public void setOwnerLine4(String v) { setString(ownerLine4,v,null); }

  // ownerLine5
  public static final Property ownerLine5 = newProperty(256,"Phone 2",null);
  public String getOwnerLine5() { return getString(ownerLine5); }
  public void setOwnerLine5(String v) { setString(ownerLine5,v,null); }

  // ownerLine6
  public static final Property ownerLine6 = newProperty(256,"http://www.owner.example",null);
  public String getOwnerLine6() { return getString(ownerLine6); }
  public void setOwnerLine6(String v) { setString(ownerLine6,v,null); }

  // ownerLogo
  public static final Property ownerLogo = newProperty(256,BImage.make(BOrd.make("module://kodarotenant/img/GALVITO_Logo_Light_Header.png")),null);
  public BImage getOwnerLogo() { return (BImage)get(ownerLogo); }
  public void setOwnerLogo(BImage v) { set(ownerLogo,v,null); }

  // errorEmail
  public static final Property errorEmail = newProperty(256,BEmailAddressList.NULL,null);
  /**
   * handleError sends its report to this list; nothing else in this class reads it.
   */
  public BEmailAddressList getErrorEmail() { return (BEmailAddressList)get(errorEmail); }
  public void setErrorEmail(BEmailAddressList v) { set(errorEmail,v,null); }

  // message
  public static final Property message = newProperty(258,"",null);
  /**
   * This text always travels with messageEnabled. configFatal, configFail, configOk,
   * doClearMessage and the failure path of handleError each write both together, so the text and
   * the flag stay consistent.
   */
  public String getMessage() { return getString(message); }
  public void setMessage(String v) { setString(message,v,null); }

  // messageEnabled
  public static final Property messageEnabled = newProperty(258,false,null);
  public boolean getMessageEnabled() { return getBoolean(messageEnabled); }
  public void setMessageEnabled(boolean v) { setBoolean(messageEnabled,v,null); }

  /**
   * User home page.
   */
  public static final Property OwnerHome =
    newProperty(256, new BPxView(BOrd.make("module://kodarotenant/px/OwnerHome.px")), null);

  /** Getter for OwnerHome property*/
  public BPxView getOwnerHome() { return (BPxView)get(OwnerHome); }
  
  /** Setter for OwnerHome property*/
  public void setOwnerHome(BPxView val) { set(OwnerHome, val, null); }

  /**
   * Owner Setup view.
   * 
   */
  public static final Property OwnerSetup =
    newProperty(256, new BPxView(BOrd.make("module://kodarotenant/px/OwnerSetup.px")), null);

  /** Getter for OwnerSetup property*/
  public BPxView getOwnerSetup() { return (BPxView)get(OwnerSetup); }
  
  /** Setter for OwnerSetup property*/
  public void setOwnerSetup(BPxView val) { set(OwnerSetup, val, null); }
  
  /**
   * Output View showing rate tables.
   */
  public static final Property OwnerMasterRates =
    newProperty(256, new BPxView(BOrd.make("module://kodarotenant/px/OwnerMasterRates.px")), null);

  /** Getter for OwnerMasterRates property*/
  public BPxView getOwnerMasterRates() { return (BPxView)get(OwnerMasterRates); }
  
  /** Setter for OwnerMasterRates property*/
  public void setOwnerMasterRates(BPxView val) { set(OwnerMasterRates, val, null); }
  
  /**
   * Company Owner Suites view.
   * 
   */
  public static final Property OwnerSuites =
    newProperty(256, new BPxView(BOrd.make("module://kodarotenant/px/OwnerSuites.px")), null);

  /** Getter for OwnerSuites property*/
  public BPxView getOwnerSuites() { return (BPxView)get(OwnerSuites); }
  
  /** Setter for OwnerSuites property*/
  public void setOwnerSuites(BPxView val) { set(OwnerSuites, val, null); }
  
  /**
   * Installation detail view.
   * 
   */
  public static final Property SystemSetup =
    newProperty(256, new BPxView(BOrd.make("module://kodarotenant/px/SystemSetup.px")), null);

  /** Getter for SystemSetup property*/
  public BPxView getSystemSetup() { return (BPxView)get(SystemSetup); }
  
  /** Setter for SystemSetup property*/
  public void setSystemSetup(BPxView val) { set(SystemSetup, val, null); }
  

  public static final Property license = newProperty(256, new BTbsLicense(), null);
  public BTbsLicense getLicense() { return (BTbsLicense)get(license); }
  public void setLicense(BTbsLicense v) { set(license, v, null); }

  /**
   * pollScheduler.
   */
  public static final Property pollScheduler = newProperty(260, makePollScheduler(), null);
  /**
   * The default is built once by makePollScheduler when the property is declared.
   */
  public BTbsPollScheduler getPollScheduler() { return (BTbsPollScheduler)get(pollScheduler); }
  public void setPollScheduler(BTbsPollScheduler v) { set(pollScheduler, v, null); }

  /**
   * threadPool.
   */
  public static final Property threadPool = newProperty(260, makeThreadPool(), null);
  /**
   * enqueue reads this slot on every call, so work goes to whichever pool is stored here at the
   * moment of posting.
   */
  public BTbsThreadPool getThreadPool() { return (BTbsThreadPool)get(threadPool); }
  public void setThreadPool(BTbsThreadPool v) { set(threadPool, v, null); }

  /** 
   * addUser Action.
   *
   */
  public static final Action addUser = newAction(260, BString.DEFAULT, null);
  /**
   * Baja dispatches this invocation to doAddUser with the same BString, which it takes to be a
   * user name.
   */
  public void addUser(BString arg) { invoke(addUser, arg, null); }

  /** 
   * clearMessage Action.
   *
   */
  public static final Action clearMessage = newAction(256, null);
  public void clearMessage() { invoke(clearMessage, null, null); }

  /** 
   * getHomePage Action.
   *
   */
  public static final Action getHomePage = newAction(2308, null);
  /**
   * The returned value is cast to BOrd and comes from doGetHomePage, which asks UserMgmt for this
   * component's home ord.
   */
  public BOrd getHomePage() { return (BOrd)invoke(getHomePage, null, null); }

  /** 
   * getUsers Action.
   *
   */
  public static final Action getUsers = newAction(2308, null);
  public BComponent getUsers() { return (BComponent)invoke(getUsers, null, null); }

  /** 
   * getUserService Action.
   *
   */
  public static final Action getUserService = newAction(2308, null);
  public BUserService getUserService() { return (BUserService)invoke(getUserService, null, null); }

  /** 
   * removeUser Action.
   *
   */
  public static final Action removeUser = newAction(260, BString.DEFAULT, null);
  public void removeUser(BString arg) { invoke(removeUser, arg, null); }

  /** 
   * updateUser Action.
   *
   */
  public static final Action updateUser = newAction(260, new BComponent(), null);
  /**
   * The default argument is an empty BComponent. doUpdateUser passes the caller's component and
   * this service to UserMgmt.updateUsers.
   */
  public void updateUser(BComponent arg) { invoke(updateUser, arg, null); }

  /**
   * Base ord of the module's px files.
   */
  public static final String PX = "module://kodarotenant/px/";

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; }
  /**
   * getType and getServiceTypes both return this TYPE, so lookups for this service type find this
   * component.
   */
  public static final Type TYPE = Sys.loadType(BTenantBilling.class);
  
  /**
   * Shows msg and raises the flag. The text stays visible until configOk or the clearMessage
   * action resets both.
   */
  public void configFatal(String msg)
  {
    setMessage(msg);
    setMessageEnabled(true);
  }

  /**
   * Behaves exactly like configFatal: the message is stored and enabled with no further effect.
   */
  public void configFail(String msg)
  {
    setMessage(msg);
    setMessageEnabled(true);
  }
  
  /**
   * Blanks the text and drops the flag, which returns the pair to its default state.
   */
  public void configOk()
  {
    setMessage("");
    setMessageEnabled(false);
  }
  
  public void doAddUser(BString name)
  {
    UserMgmt.addUser(this, name, true);
  }
  
  /**
   * The flag is cleared before the text, so for a moment an enabled flag never sits next to an
   * empty message.
   */
  public void doClearMessage() 
  { 
    setMessageEnabled(false);
    setMessage("");
  }

  public BOrd doGetHomePage()
  {
    return UserMgmt.getHomePage(this, BBoolean.TRUE);
  }
  
  public BComponent doGetUsers() 
  {
    return UserMgmt.getUsers(this);
  }
  
  public BUserService doGetUserService()
  {
    return UserMgmt.getUserService();
  }
  
  /**
   * Only the name reaches UserMgmt.removeUser; this component is not passed along.
   */
  public void doRemoveUser(BString name)
  {
    UserMgmt.removeUser(name);
  }
  
  public void doUpdateUser(BComponent c)
  {
    UserMgmt.updateUsers(this, c);
  }
  
  /**
   * This is the single entry point onto the thread pool. post wraps every action invocation and
   * routes it through here.
   */
  public void enqueue(Runnable r)
  {
    getThreadPool().post(r);
  }
  
  /**
   * The list is filled by started and emptied by stopped, so col receives only the components that
   * are currently running. col must accept additions.
   */
  public static void getAllInstances(Collection col)
  {
    // Copies the live instances into col under the instances lock.
    synchronized(instances) { col.addAll(instances); }
  }

  ////////////////////////////////////////////////////////////////
  // BIService
  ////////////////////////////////////////////////////////////////

  public BIcon getIcon() { return icon; }
  
  /**
   * Every log call in this class goes through this method, which looks up the named log each time
   * it is called.
   */
  public Log getLog()
  {
    return Log.getLog("TenantEye");
  }


  public Type[] getServiceTypes()
  {
    return new Type[] { TYPE };
  }  
  
  /**
   * The error is logged before the try block, so the log entry exists even when emailing fails.
   * Because its name is read outside the try, tenant must not be null. The body lists the owner,
   * tenant, message and full stack trace. For example, msg "meter read failed" gives "Owner:
   * Owner\nTenant: Suite A\nMessage: meter read failed\nDetails:\n" followed by the trace.
   */
  public void handleError(BSuite tenant, String msg, Throwable t)
  {
    getLog().error(tenant.getName() + ": " + msg, t);
    try
    {
      StringBuffer buf = new StringBuffer();
      buf.append("Owner: ").append(getOwnerName());
      buf.append("\nTenant: ").append(tenant.getTenantName());
      buf.append("\nMessage: ").append(msg);
      buf.append("\nDetails:\n");
      buf.append(ThrowableUtil.dumpToString(t));
      
      BEmail email = new BEmail(getErrorEmail(), 
                                "Tenant Billing Error", 
                                buf.toString());
      
      
      // Sys.getService throws ServiceNotFoundException when no email service is installed. The
      // catch below handles that case the same way as a send failure.
      BEmailService emailService = (BEmailService)Sys.getService(BEmailService.TYPE);
      emailService.send(email);
    }
    catch(Throwable x)
    {
      // Any failure while building or sending the report is shown through the message pair rather
      // than rethrown, so callers of handleError never see an exception from the email path.
      setMessage("Failure emailing error report, contact tech support!");
      setMessageEnabled(true);
    }
  }
  
  public void handleOverride(BSuite tenant, BOverrideEvent evt, Context cx)
  {
    if (!getSendOverrideNotifications()) return;
    try
    {
      String location = tenant.getAccount();
      String tenantName = tenant.getTenantName();
      
      StringBuffer buf = new StringBuffer();
      buf.append("Owner: ").append(getOwnerName());
      buf.append("\nLocation: ").append(location);
      buf.append("\nTenant: ").append(tenantName);
      // A null context omits the User line entirely; a context supplies the username of the user
      // who made the change.
      if (cx != null)
        buf.append("\nUser: ").append(cx.getUser().getUsername());
      buf.append("\nStart: ").append(evt.getStart().toString(null));
      buf.append("\nEnd: ").append(evt.getEnd().toString(null));
      
      // The subject joins the tenant name and account with a slash, for example "Scheduled
      // Override Suite A/101".
      BEmail email = new BEmail(getInvoiceFrom(), 
                                "Scheduled Override " + tenantName + "/" + location, 
                                buf.toString());
      
      
      BEmailService emailService = (BEmailService)Sys.getService(BEmailService.TYPE);
      emailService.send(email);
    }
    catch(Exception x) 
    { 
      // Unlike handleError, failures here are only logged under this component's path; the message
      // property is left alone.
      getLog().error(this.toPathString(), x);
    }
  }  
  
  // Async actions run on this component's thread pool.
  public IFuture post(Action a, BValue arg, Context cx)
  {
    // The action runs later on a pool thread with the original context. Callers receive null
    // instead of a future, so they cannot wait on the invocation or read its result through this
    // path.
    enqueue(new Invocation(this, a, arg, cx));
    return null;
  }
  
  public void serviceStarted()
  {
    // Takes the same lock that started, stopped and getAllInstances use, so role setup never
    // interleaves with changes to the instance list.
    synchronized(BTenantBilling.instances)
    {
      BRole teManagerRole = new BRole();
      teManagerRole.setPermissions(BPermissionsMap.SUPER_USER);
      
      BRole teSuiteRole = new BRole();
      // make spreads read, write and invoke permissions across every category, so suite users get
      // the same rights everywhere.
      teSuiteRole.setPermissions(make(BPermissions.make("rwi")));
      
      BRoleService svc = BRoleService.getService();
      
      // The manager role is added when the name is missing, and replaces something under that name
      // that is not a BRole. An existing BRole is left untouched, so its permissions are not reset
      // on restart.
      BValue role = svc.get("tenantEyeManager");
      if (role == null) svc.add("tenantEyeManager", teManagerRole);
      else if (!(role instanceof BRole)) svc.set("tenantEyeManager", teManagerRole);
      
      role = svc.get("tenantEyeSuiteUser");
      if (role == null) svc.add("tenantEyeSuiteUser", teSuiteRole);
      else if (!(role instanceof BRole)) svc.set("tenantEyeSuiteUser", teSuiteRole);
      
      // Users homed on this component are managers, all others are suite users.
      BTbsUser[] users = BUserService.getService().getChildren(BTbsUser.class);
      for(int i = 0; i < users.length; i++)
      {
        // getHomePage().get() resolves each user's home ord. A user homed on a BTenantBilling gets
        // the manager role; every other BTbsUser gets the suite role. Roles are a comma-separated
        // string. A role is appended only when it is absent, so restarts do not duplicate it. For
        // example, "operator" becomes "operator" plus a comma and the role name, while an empty
        // string becomes just the role name.
        BObject obj = users[i].getHomePage().get();
        String roles = users[i].getRoles();
        if (obj instanceof BTenantBilling)
        {
          if (!roles.contains("tenantEyeManager"))
          {
            if (!roles.isEmpty()) roles += ",";
            roles += "tenantEyeManager";
            users[i].setRoles(roles);
          }
        }
        else 
        {
          if (!roles.contains("tenantEyeSuiteUser"))
          {
            if (!roles.isEmpty()) roles += ",";
            roles += "tenantEyeSuiteUser";
            users[i].setRoles(roles);
          }
        }
      }
    }  
  }
  
  /**
   * Nothing is undone on stop: the roles and the user role assignments made in serviceStarted
   * remain.
   */
  public void serviceStopped() { }
  
  ////////////////////////////////////////////////////////////////
  // Lifecycle
  ////////////////////////////////////////////////////////////////

  @Override
  public void started()
    throws Exception
  {
    // The instance is added only after super.started returns. If super.started throws
    // ServiceNotFoundException, the error is logged, the method returns normally, and this
    // component is never listed in instances. Any other exception propagates.
    try
    {
      super.started();
      synchronized(instances) { instances.add(this); }
    } catch(ServiceNotFoundException x)
    {
      getLog().error("TenantEye not registered as a service.", x);
    }
  }
  
  @Override
  public void stopped() 
    throws Exception
  {
    // Removal comes before super.stopped, so getAllInstances stops returning a component that is
    // shutting down. Removing one that was never added is a no-op.
    synchronized(instances) { instances.remove(this); }
    super.stopped();
  }
  
  ////////////////////////////////////////////////////////////////
  // Statics
  ////////////////////////////////////////////////////////////////
  
  // Permissions map giving p in every category, sized to at least 8.
  static BPermissionsMap make(BPermissions p)
  {
    // The array covers every category and never has fewer than 8 entries. Three categories give 8
    // entries and twelve give 12. If the category lookup throws, the size falls back to 8.
    int len = 8;
    try
    {
      len = BCategoryService.getService().getCategories().length;
      if (len < 8) len = 8;
    }
    catch(Exception x) { }
    
    BPermissions[] perms = new BPermissions[len];
    // Counts down from len-1 to 0, so every slot holds the same p.
    for(int i = len; --i >= 0;) perms[i] = p;    
    return BPermissionsMap.make(perms);
  }
  
  private static BNumericSchedule makeMasterSchedule()
  {
    // Supplies the masterRateSchedule default: output 0.0 when no event is active, with numeric
    // facets at two decimals.
    BNumericSchedule ret = new BNumericSchedule();
    ret.setDefaultOutput(new BStatusNumeric(0.0d));
    ret.setFacets(BFacets.makeNumeric(2));
    return ret;
  }
  
  private static BTbsPollScheduler makePollScheduler()
  {
    // Called once during class initialization to supply the pollScheduler property default.
    BTbsPollScheduler ret = new BTbsPollScheduler();
    return ret;
  }
  
  private static BTbsThreadPool makeThreadPool()
  {
    // Called once during class initialization to supply the threadPool property default.
    BTbsThreadPool ret = new BTbsThreadPool();
    return ret;
  }
  
  /**
   * A raw list of running BTenantBilling components. Every access in this class synchronizes on
   * the list itself, and serviceStarted also holds that lock.
   */
  private static ArrayList instances = new ArrayList();
  /**
   * getIcon returns this standard icon for every instance.
   */
  private static BIcon icon = BIcon.std("site.png");
}
