/*
 * Models one billed suite as a component whose child meters feed its invoices. doPoll sums meter
 * charges, fees and tax into the current* properties. makeInvoice snapshots suite and owner
 * settings into a new BInvoice and files it under invoices. It then advances invoiceNumber and
 * lastInvoice and recomputes nextInvoice and each meter's stats. Both invoice actions update every
 * meter first and bill from lastInvoice up to now, so successive invoices cover back-to-back
 * periods. Override actions fan out to meters implementing IScheduledMeter, hasScheduledMeters is
 * rescanned on start and whenever a property is added or removed, and the user actions delegate to
 * UserMgmt.
 */
package com.galvito.tenant;

import com.galvito.tenant.util.BDateTime;
import com.galvito.tenant.util.BHours;
import com.galvito.tenant.util.BTbsObject;

import java.util.Vector;

import javax.baja.agent.BPxView;
import javax.baja.email.BEmailAddressList;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMonth;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * A suite is something that has meters and is billed independently of other suites.
 */

public class BSuite extends BTbsObject
{

  /**
   * Base module path that each BPxView property below appends its own .px file name to, so moving
   * the view files means changing only this prefix.
   */
  public static final String PX = "module://kodarotenant/px/";

  
  ////////////////////////////////////////////////////////////////
  // Configuration
  ////////////////////////////////////////////////////////////////
  
  /**
   * The configuration problem message, if any
   */
  public static final Property message         = newProperty(258, "", null);
  /**
   * Read and written only through the generic property API here; no method shown sets it.
   */
  public String getMessage()                   { return getString(message); }
  public void setMessage(String v)             { setString(message, v, null); }

  /**
   * Paired with message: the text explains the problem, and this flag says whether one is
   * currently present.
   */
  public static final Property messageEnabled   = newProperty(258, false, null);
  /**
   * This indicates whether there is a configuration problem or not
   */
  public boolean getMessageEnabled()            { return getBoolean(messageEnabled); }
  public void setMessageEnabled(boolean v)      { setBoolean(messageEnabled, v, null); }

  /**
   * Maintained by checkForScheduledMeters on start and on every property add or remove, so a value
   * set by hand is overwritten at the next rescan.
   */
  public static final Property hasScheduledMeters  = newProperty(258, true, null);
  /** 
   * Indicates whether this suite contains a ScheduledMeter.
   */
  public boolean getHasScheduledMeters()    { return getBoolean(hasScheduledMeters); }
  public void setHasScheduledMeters(boolean v) { setBoolean(hasScheduledMeters, v, null); }

  /*
   * Display info for the link
   */
  public static final Property hasExternalLink = newProperty(256, false, null);
  /**
   * The hasExternalLink, externalLinkText, externalLinkOrd and externalLinkImage properties
   * describe one optional link; none of them is read by the shown methods.
   */
  public boolean getHasExternalLink()          { return getBoolean(hasExternalLink); }
  public void setHasExternalLink(boolean v)    { setBoolean(hasExternalLink, v, null); }

  public static final Property externalLinkText = newProperty(256, "", null);
  public String getExternalLinkText()          { return getString(externalLinkText); }
  public void setExternalLinkText(String v)    { setString(externalLinkText, v, null); }

  /**
   * Defaults to BOrd.NULL, meaning no link target until one is configured.
   */
  public static final Property externalLinkOrd = newProperty(256, BOrd.NULL, null);
  public BOrd getExternalLinkOrd()             { return (BOrd)get(externalLinkOrd); }
  public void setExternalLinkOrd(BOrd v)       { set(externalLinkOrd, v, null); }

  /**
   * Also defaults to BOrd.NULL, so no image is configured until one is set.
   */
  public static final Property externalLinkImage = newProperty(256, BOrd.NULL, null);
  public BOrd getExternalLinkImage()           { return (BOrd)get(externalLinkImage); }
  public void setExternalLinkImage(BOrd v)     { set(externalLinkImage, v, null); }

  ////////////////////////////////////////////////////////////////
  // Current Invoice
  ////////////////////////////////////////////////////////////////
  
  /**
   * This indicates the current total charges
   */
  public static final Property currentCharges   = 
     newProperty(3, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Written by doPoll as the plain sum of every meter's getInvoiceCharges, before fees and tax;
   * the precision facet shows it with two decimal places.
   */
  public double getCurrentCharges()             { return getDouble(currentCharges); }
  public void setCurrentCharges(double v)       { setDouble(currentCharges, v, null); }

  /**
   * This indicates the current total fees
   */
  public static final Property currentFees             = 
     newProperty(3, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Written by doPoll as fee1 + fee2 + fee3, for example 10 + 0 + 5 = 15.
   */
  public double getCurrentFees()                       { return getDouble(currentFees); }
  public void setCurrentFees(double v)                 { setDouble(currentFees, v, null); }

  /**
   * This indicates the current subtotal
   */
  public static final Property currentSubtotal         = 
     newProperty(3, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Written by doPoll as currentCharges plus currentFees, before tax and before the minimum is
   * applied.
   */
  public double getCurrentSubtotal()                   { return getDouble(currentSubtotal); }
  public void setCurrentSubtotal(double v)             { setDouble(currentSubtotal, v, null); }

  /**
   * This indicates the current total
   */
  public static final Property currentTotal         = 
     newProperty(3, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Written by doPoll as subtotal plus tax, raised to minInvoice if lower; this is the figure
   * shown for the running period, not a stored invoice total.
   */
  public double getCurrentTotal()                   { return getDouble(currentTotal); }
  public void setCurrentTotal(double v)             { setDouble(currentTotal, v, null); }

  ////////////////////////////////////////////////////////////////
  // Invoice Configuration
  ////////////////////////////////////////////////////////////////
  public static final Property autoInvoice      = newProperty(256, false, null);
  /**
   * This indicates whether we should auto-invoice for this suite.
   */
  public boolean getAutoInvoice()               { return getBoolean(autoInvoice); }
  /**
   * Only stored here; the shown code never reads it to decide whether autoInvoiceNow runs.
   */
  public void setAutoInvoice(boolean v)         { setBoolean(autoInvoice, v, null); }

  public static final Property autoEmailInvoice      = newProperty(256, true, null);
  /**
   * This indicates whether auto-generated invoices for this suite are emailed.
   */
  public boolean getAutoEmailInvoice()               { return getBoolean(autoEmailInvoice); }
  /**
   * Checked by doAutoInvoiceNow together with isRunning, and only for invoices whose total is
   * non-zero.
   */
  public void setAutoEmailInvoice(boolean v)         { setBoolean(autoEmailInvoice, v, null); }

  /**
   * The numeric facet limits entries to 1 through 31 with no decimals; days past the end of a
   * shorter month are clamped by setNextInvoice and started.
   */
  public static final Property invoiceDayOfMonth = newProperty(256, 1, BFacets.makeNumeric(null, 0, 1, 31));
  /**
   * The day of the month that an invoice should be generated
   */
  public int getInvoiceDayOfMonth()             { return getInt(invoiceDayOfMonth); }
  /**
   * Changing this while running makes changed() recompute nextInvoice right away.
   */
  public void setInvoiceDayOfMonth(int v)       { setInt(invoiceDayOfMonth, v, null); }

  /**
   * Passed through BFormat against this suite before use, so it may contain format patterns that
   * resolve to suite properties; the number is appended directly after it.
   */
  public static final Property invoiceNumberPrefix = newProperty(256, "INV", null);
  /**
   * The prefix put in front of the invoice number
   */
  public String getInvoiceNumberPrefix()             { return getString(invoiceNumberPrefix); }
  public void setInvoiceNumberPrefix(String v)       { setString(invoiceNumberPrefix, v, null); }
  
  public static final Property invoiceRetentionMonths = newProperty(256, 48, null);
  /**
   * The number of months to keep the monthly invoice data
   */
  public int getInvoiceRetentionMonths()             { return getInt(invoiceRetentionMonths); }
  /**
   * Stored here but not read by any shown method; no retention pruning is triggered from this
   * class.
   */
  public void setInvoiceRetentionMonths(int v)       { setInt(invoiceRetentionMonths, v, null); }
  
  /**
   * makeInvoice reads this value for the new invoice and then stores value + 1, so with 1000 and
   * prefix INV the invoice is INV1000 and the property becomes 1001.
   */
  public static final Property invoiceNumber    = newProperty(256, 1000, null);
  /**
   * The number to use for the next invoice number.
   */
  public int getInvoiceNumber()                 { return getInt(invoiceNumber); }
  public void setInvoiceNumber(int v)           { setInt(invoiceNumber, v, null); }

  /**
   * The minimum invoice for those
   * properties that are subject to minimum billing amounts.
   */
  public static final Property minInvoice = newProperty(256, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Applied by doPoll after tax as a floor on currentTotal, and copied onto each invoice by
   * makeInvoice.
   */
  public double getMinInvoice()           { return getDouble(minInvoice); }
  public void setMinInvoice(double v)     { setDouble(minInvoice, v, null); }

  /**
   * Any applicable monthly fee for the suite
   */
  public static final Property fee1 = newProperty(256, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Added to charges in doPoll before tax, so tax is charged on fees too; makeInvoice copies it to
   * the invoice.
   */
  public double getFee1()           { return getDouble(fee1); }
  public void setFee1(double v)     { setDouble(fee1, v, null); }

  /**
   * The display name for the fee
   */
  public static final Property fee1Description = 
     newProperty(256, "Fees", BFacets.make("fieldWidth", BInteger.make(15)));
  /**
   * Run through BFormat against this suite when copied to an invoice, unlike the amount, which is
   * copied as is.
   */
  public String getFee1Description()              { return getString(fee1Description); }
  public void setFee1Description(String v)        { setString(fee1Description, v, null); }

  /**
   * Any applicable monthly fee for the suite
   */
  public static final Property fee2 = newProperty(256, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Treated exactly like fee1: summed into currentFees and copied unchanged to each invoice.
   */
  public double getFee2()           { return getDouble(fee2); }
  public void setFee2(double v)     { setDouble(fee2, v, null); }

  /**
   * The display name for the fee
   */
  public static final Property fee2Description = 
     newProperty(256, "Fees", BFacets.make("fieldWidth", BInteger.make(15)));
  /**
   * Formatted with BFormat against this suite in makeInvoice, the same way as fee1Description.
   */
  public String getFee2Description()              { return getString(fee2Description); }
  public void setFee2Description(String v)        { setString(fee2Description, v, null); }

  /**
   * Any applicable monthly fee for the suite
   */
  public static final Property fee3 = newProperty(256, 0.0, BFacets.make("precision", BDouble.make(2)));
  /**
   * Treated exactly like fee1 and fee2.
   */
  public double getFee3()           { return getDouble(fee3); }
  public void setFee3(double v)     { setDouble(fee3, v, null); }

  /**
   * The display name for the fee
   */
  public static final Property fee3Description = 
     newProperty(256, "Fees", BFacets.make("fieldWidth", BInteger.make(15)));
  /**
   * Formatted with BFormat against this suite in makeInvoice.
   */
  public String getFee3Description()              { return getString(fee3Description); }
  public void setFee3Description(String v)        { setString(fee3Description, v, null); }

  /**
    * The tax rate expressed as a fraction, such as 0.085 equals 8.5%
    */
  public static final Property taxRate =
       newProperty(256, 0.0, BFacets.makeNumeric(null, 5, 0.0, 1.0));
  /**
   * The facet holds it between 0.0 and 1.0 with five decimals; doPoll multiplies the pre-tax
   * subtotal by it.
   */
  public double getTaxRate()             { return getDouble(taxRate); }
  public void setTaxRate(double v)       { setDouble(taxRate, v, null); }

  /**
   * Who to send invoice email
   */
  public static final Property emailRecipients = newProperty(256, BEmailAddressList.NULL, null);
  /**
   * Copied as is onto each invoice made by makeInvoice; the invoice does the actual sending.
   */
  public BEmailAddressList getEmailRecipients()  { return (BEmailAddressList)get(emailRecipients); }
  public void setEmailRecipients(BEmailAddressList v) { set(emailRecipients, v, null); }

  public static final Property emailSubject = newProperty(256, "Invoice", null);
  /**
   * Formatted with BFormat against this suite when copied to an invoice, so it can carry
   * suite-specific text.
   */
  public String getEmailSubject()                 { return getString(emailSubject); }
  public void setEmailSubject(String v)           { setString(emailSubject, v, null); }

  public static final Property emailBody = newProperty(256, "See attached.", null);
  /**
   * Formatted the same way as emailSubject in makeInvoice.
   */
  public String getEmailBody()                    { return getString(emailBody); }
  public void setEmailBody(String v)              { setString(emailBody, v, null); }

  public static final Property emailLineItems = newProperty(256, BEmailDetailsEnum.csv, null);
  public BEmailDetailsEnum getEmailLineItems()     { return (BEmailDetailsEnum)get(emailLineItems); }
  public void setEmailLineItems(BEmailDetailsEnum v) { set(emailLineItems, v, null); }
  
  /**
   * The account name for statements
   */
  public static final Property account          = newProperty(256, "Suite 104", null);
  /**
   * started() replaces an empty value with the suite's display name, so statements never go out
   * with a blank account.
   */
  public String getAccount()                    { return getString(account); }
  public void setAccount(String v)              { setString(account, v, null); }

  /**
   * The tenant name for statements
   */
   public static final Property tenantName         = newProperty(256, "", null);
   /**
    * Also filled from the display name by started() when empty.
    */
   public String getTenantName()                         { return getString(tenantName); }
   public void setTenantName(String v)                   { setString(tenantName, v, null); }


  /**
   * Tenant information for statements
   */
  public static final Property tenantLine1         = newProperty(256, "", null);
  /**
   * The six tenant lines are copied verbatim into each invoice; unlike invoiceText1 to
   * invoiceText6 they are not passed through BFormat.
   */
  public String getTenantLine1()                    { return getString(tenantLine1); }
  public void setTenantLine1(String v)              { setString(tenantLine1, v, null); }
  public static final Property tenantLine2         = newProperty(256, "", null);
  public String getTenantLine2()                    { return getString(tenantLine2); }
  public void setTenantLine2(String v)              { setString(tenantLine2, v, null); }
  public static final Property tenantLine3         = newProperty(256, "", null);
  public String getTenantLine3()                    { return getString(tenantLine3); }
  public void setTenantLine3(String v)              { setString(tenantLine3, v, null); }
  public static final Property tenantLine4         = newProperty(256, "", null);
  public String getTenantLine4()                    { return getString(tenantLine4); }
  public void setTenantLine4(String v)              { setString(tenantLine4, v, null); }
  public static final Property tenantLine5         = newProperty(256, "", null);
  public String getTenantLine5()                    { return getString(tenantLine5); }
  public void setTenantLine5(String v)              { setString(tenantLine5, v, null); }
  public static final Property tenantLine6         = newProperty(256, "", null);
  public String getTenantLine6()                    { return getString(tenantLine6); }
  public void setTenantLine6(String v)              { setString(tenantLine6, v, null); }
  
  public static final Property invoiceText1    = newProperty(256, "", null);
  /**
   * The six invoice text lines are expanded with BFormat against this suite when makeInvoice
   * copies them.
   */
  public String getInvoiceText1()                   { return getString(invoiceText1); }
  public void setInvoiceText1(String v)             { setString(invoiceText1, v, null); }
  public static final Property invoiceText2    = newProperty(256, "", null);
  public String getInvoiceText2()                   { return getString(invoiceText2); }
  public void setInvoiceText2(String v)             { setString(invoiceText2, v, null); }
  public static final Property invoiceText3    = newProperty(256, "", null);
  public String getInvoiceText3()                   { return getString(invoiceText3); }
  public void setInvoiceText3(String v)             { setString(invoiceText3, v, null); }
  public static final Property invoiceText4    = newProperty(256, "", null);
  public String getInvoiceText4()                   { return getString(invoiceText4); }
  public void setInvoiceText4(String v)             { setString(invoiceText4, v, null); }
  public static final Property invoiceText5    = newProperty(256, "", null);
  public String getInvoiceText5()                   { return getString(invoiceText5); }
  public void setInvoiceText5(String v)             { setString(invoiceText5, v, null); }
  public static final Property invoiceText6    = newProperty(256, "", null);
  public String getInvoiceText6()                   { return getString(invoiceText6); }
  public void setInvoiceText6(String v)             { setString(invoiceText6, v, null); }
  
  ////////////////////////////////////////////////////////////////
  // Last and Next Invoice
  ////////////////////////////////////////////////////////////////
  
  public static final Property lastInvoice         = newProperty(256, BDateTime.make(2007, BMonth.january, 1), null);
  /**
   * Start of the next billing period: makeInvoice sets it to the end of the invoice it just made,
   * and doBeginOccupancy sets it to the current time.
   */
  public BDateTime getLastInvoice()                { return (BDateTime)get(lastInvoice); }
  public void setLastInvoice(BDateTime v)          { set(lastInvoice, v, null); }
  
  public static final Property nextInvoice         = newProperty(256, BDateTime.make(2007, BMonth.january, 1), null);
  /**
   * Derived by setNextInvoice from lastInvoice and invoiceDayOfMonth; started() also treats the
   * default value as meaning not yet set and seeds it.
   */
  public BDateTime getNextInvoice()                { return (BDateTime)get(nextInvoice); }
  public void setNextInvoice(BDateTime v)          { set(nextInvoice, v, null); }

  ////////////////////////////////////////////////////////////////
  // Views
  ////////////////////////////////////////////////////////////////
  
  public static final Property invoices      = newProperty(0, new BInvoices(), null);
  /**
   * Container that makeInvoice adds each new BInvoice to and that doBeginOccupancy empties.
   */
  public BInvoices getInvoices()                   { return (BInvoices)get(invoices); }
  public void setInvoices(BInvoices v)             { set(invoices, v, null); }

  /**
   * Each of these view properties wraps a BPxView pointing at one file under PX; they hold no
   * billing state.
   */
  public static final Property SuiteHome      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteHome.px")), null);
  public BPxView getSuiteHome()                   { return (BPxView)get(SuiteHome); }
  public void setSuiteHome(BPxView v)             { set(SuiteHome, v, null); }
  
  public static final Property SuiteMgrHome      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteMgrHome.px")), null);
  public BPxView getSuiteMgrHome()                   { return (BPxView)get(SuiteMgrHome); }
  public void setSuiteMgrHome(BPxView v)             { set(SuiteMgrHome, v, null); }
  
  public static final Property SuiteMgrConfig      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteMgrConfig.px")), null);
  public BPxView getSuiteMgrConfig()                   { return (BPxView)get(SuiteMgrConfig); }
  public void setSuiteMgrConfig(BPxView v)             { set(SuiteMgrConfig, v, null); }
  
  public static final Property OwnerSuiteSummary      = newProperty(0, new BPxView(BOrd.make(PX + "OwnerSuiteSummary.px")), null);
  public BPxView getOwnerSuiteSummary()                   { return (BPxView)get(OwnerSuiteSummary); }
  public void setOwnerSuiteSummary(BPxView v)             { set(OwnerSuiteSummary, v, null); }
  
  public static final Property OwnerUserConfig      = newProperty(0, new BPxView(BOrd.make(PX + "OwnerUserConfig.px")), null);
  public BPxView getOwnerUserConfig()                   { return (BPxView)get(OwnerUserConfig); }
  public void setOwnerUserConfig(BPxView v)             { set(OwnerUserConfig, v, null); }
  
  public static final Property OwnerMeters      = newProperty(0, new BPxView(BOrd.make(PX + "OwnerMeters.px")), null);
  public BPxView getOwnerMeters()                   { return (BPxView)get(OwnerMeters); }
  public void setOwnerMeters(BPxView v)             { set(OwnerMeters, v, null); }
  
  public static final Property SuiteSetup      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteSetup.px")), null);
  public BPxView getSuiteSetup()                   { return (BPxView)get(SuiteSetup); }
  public void setSuiteSetup(BPxView v)             { set(SuiteSetup, v, null); }
  
  public static final Property SuiteSetup1      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteSetup1.px")), null);
  public BPxView getSuiteSetup1()                   { return (BPxView)get(SuiteSetup1); }
  public void setSuiteSetup1(BPxView v)             { set(SuiteSetup1, v, null); }
  
  public static final Property SuiteSetup2      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteSetup2.px")), null);
  public BPxView getSuiteSetup2()                   { return (BPxView)get(SuiteSetup2); }
  public void setSuiteSetup2(BPxView v)             { set(SuiteSetup2, v, null); }
  
  public static final Property SuiteSetup3      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteSetup3.px")), null);
  public BPxView getSuiteSetup3()                   { return (BPxView)get(SuiteSetup3); }
  public void setSuiteSetup3(BPxView v)             { set(SuiteSetup3, v, null); }
  
  public static final Property SuiteSetup4      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteSetup4.px")), null);
  public BPxView getSuiteSetup4()                   { return (BPxView)get(SuiteSetup4); }
  public void setSuiteSetup4(BPxView v)             { set(SuiteSetup4, v, null); }
  
  public static final Property SuiteSetup5       = newProperty(0, new BPxView(BOrd.make(PX + "SuiteSetup5.px")), null);
  public BPxView getSuiteSetup5()                   { return (BPxView)get(SuiteSetup5); }
  public void setSuiteSetup5(BPxView v)             { set(SuiteSetup5, v, null); }
  
  public static final Property SuiteSetup6      = newProperty(0, new BPxView(BOrd.make(PX + "SuiteSetup6.px")), null);
  public BPxView getSuiteSetup6()                   { return (BPxView)get(SuiteSetup6); }
  public void setSuiteSetup6(BPxView v)             { set(SuiteSetup6, v, null); }
  
  /////////////////////////////////////////////////////////////
  // Actions
  /////////////////////////////////////////////////////////////

  public static final Action addUser = 
    newAction(260, BString.DEFAULT, null);
  /**
   * Adds the named user through UserMgmt via doAddUser.
   */
  public void addUser(BString userName) { invoke(addUser, userName, null); }
  
  public static final Action autoInvoiceNow = 
    newAction(2324, null);
  /**
   * Runs doAutoInvoiceNow, which invoices and may email the result.
   */
  public void autoInvoiceNow() { invoke(autoInvoiceNow, null, null); }
  
  public static final Action cancelAllCurrentOverrides = 
    newAction(276, null);
  /**
   * Runs doCancelAllCurrentOverrides on every scheduled meter.
   */
  public void cancelAllCurrentOverrides() { invoke(cancelAllCurrentOverrides, null, null); }
  
  public static final Action cancelOverrides = 
    newAction(276, BString.DEFAULT, null);
  /**
   * The string argument is forwarded to each scheduled meter's cancelOverride.
   */
  public void cancelOverrides(BString by) { invoke(cancelOverrides, by, null); }
  
  public static final Action beginOccupancy = 
    newAction(276, null);
  /**
   * Runs doBeginOccupancy, which resets meter history and discards all stored invoices.
   */
  public void beginOccupancy() { invoke(beginOccupancy, null, null); }
  
  public static final Action getHomePage = 
    newAction(2308, BBoolean.TRUE, null);
  /**
   * The default argument is BBoolean.TRUE; the result comes from UserMgmt.getHomePage.
   */
  public BOrd getHomePage(BBoolean fromManagersPOV) { return (BOrd)invoke(getHomePage, fromManagersPOV, null); }
  
  public static final Action getUsers = 
    newAction(2308, null);
  /**
   * Returns whatever component UserMgmt.getUsers builds for this suite.
   */
  public BComponent getUsers() {return (BComponent) invoke(getUsers, null, null);}
  
  public static final Action invoice = 
    newAction(276, null);
  /**
   * Runs doInvoice, which creates an invoice but never emails it.
   */
  public void invoice() { invoke(invoice, null, null); }
  
  public static final Action overrideAll = 
    newAction(276, new BOverrideEvent(), null);
  /**
   * The parameter default shown to users comes from getActionParameterDefault rather than this
   * empty BOverrideEvent.
   */
  public void overrideAll(BOverrideEvent evt) { invoke(overrideAll, evt, null); }
  
  public static final Action overrideAllNow = 
    newAction(276, BHours.DEFAULT, null);
  /**
   * Runs doOverrideAllNow; a zero-hour argument does nothing.
   */
  public void overrideAllNow(BHours hours) { invoke(overrideAllNow, hours, null); }
  
  public static final Action poll = 
    newAction(2068, null);
  /**
   * Runs doPoll to refresh the current* totals.
   */
  public void poll() { invoke(poll, null, null); }
  
  public static final Action removeUser = 
    newAction(260, BString.DEFAULT, null);
  /**
   * Only the user name is passed on to UserMgmt.removeUser, not this suite.
   */
  public void removeUser(BString userName) { invoke(removeUser, userName, null); }
  
  public static final Action updateUser = 
    newAction(260, new BComponent(), null);
  /**
   * The prototype component is handed to UserMgmt.updateUsers together with this suite.
   */
  public void updateUser(BComponent prototype) { invoke(updateUser, prototype, null); }
  
  /////////////////////////////////////////////////////////////
  // Action Implementations
  /////////////////////////////////////////////////////////////

  public void doAddUser(BString userName) {UserMgmt.addUser(this, userName, false);}
  
  /**
   * Unlike doInvoice, this does not return early when the suite is stopped; isRunning only decides
   * whether the email goes out.
   */
  public void doAutoInvoiceNow() 
  {
    try
    {
      // Each meter is updated before the invoice is built so its records reach up to the invoice
      // end time.
      BMeter[] meters = getMeters();
      for(int i=meters.length; --i >=0;) // update recent and add history
      {
        meters[i].doUpdate();
      }      
      // Bills from lastInvoice up to now; makeInvoice then moves lastInvoice to now, so the next
      // run starts where this one ended.
      BInvoice inv = makeInvoice(getLastInvoice().toAbsTime(), Clock.time());
      inv.doRecalculate();
      
      // Because the test is != 0, a negative total such as a credit is emailed too.
      if (inv.getTotal() != 0)  // only email nonzero invoices
      {
        if (this.isRunning() && this.getAutoEmailInvoice()) inv.sendEmail();
      }

    }
    catch(Exception x)
    { 
      // Logged under the TenantEye log first, then reported to the owning BTenantBilling, so a
      // failure in any step above surfaces in both places.
      Log.getLog("TenantEye").error(this.toPathString(), x);
      this.getOwner().handleError(this, "Problem invoicing", x); 
    }    
  }
  
  /**
   * Resets billing for a new occupant: meters are updated, their history cleared and stats
   * recomputed, then every stored invoice is removed.
   */
  public void doBeginOccupancy() 
  { 
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;) // update recent and add history
    {
      meters[i].doUpdate();
      // Both arguments are null here, unlike the suite-level clearOldHistory, which passes a
      // cutoff time.
      meters[i].clearOldHistory(null, null);
      meters[i].computeInvoiceStats();
    }    
    // Runs after the meter loop, so meter stats are recomputed before the old invoices disappear.
    getInvoices().removeAll();
    // Billing restarts at the current time, and setNextInvoice derives the next due date from it.
    setLastInvoice(BDateTime.make(Clock.time()));
    setNextInvoice();
  }
  
  /**
   * Affects only meters implementing IScheduledMeter; others are skipped.
   */
  public void doCancelAllCurrentOverrides()
  {
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;) // cancel current!
    {
      if (meters[i] instanceof IScheduledMeter)
      {
        IScheduledMeter m = (IScheduledMeter)meters[i];
        m.cancelCurrentOverride();
      }
    }    
  }
  
  /**
   * Delegates entirely to UserMgmt; the flag picks which point of view the home page is chosen
   * for.
   */
  public BOrd doGetHomePage(BBoolean fromManagersPOV)
  { 
    return UserMgmt.getHomePage(this, fromManagersPOV); 
  }
  
  /**
   * Delegates to UserMgmt with this suite.
   */
  public BComponent doGetUsers()
  { 
    return UserMgmt.getUsers(this); 
  }
  
  /**
   * Same steps as doAutoInvoiceNow without the email and the log entry, and it does nothing while
   * the suite is not running.
   */
  public void doInvoice()
  { 
    if (this.isRunning() == false) return;

    try
    {
      BMeter[] meters = getMeters();
      for(int i=meters.length; --i >=0;) // update recent and add history
      {
        meters[i].doUpdate();
      }      
      // The invoice is stored and the invoice number advanced inside makeInvoice even though
      // nothing is sent.
      BInvoice inv = makeInvoice(getLastInvoice().toAbsTime(), Clock.time());
      inv.doRecalculate();
    }
    catch(Exception x)
    { 
      // Errors go only to the owner's handleError, not to the TenantEye log.
      this.getOwner().handleError(this, "Problem invoicing", x); 
    }
  }
  
  /**
   * Each scheduled meter decides what cancelOverride does with the by string.
   */
  public void doCancelOverrides(BString by)
  {
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;) // cancel current!
    {
      if (meters[i] instanceof IScheduledMeter)
      {
        IScheduledMeter m = (IScheduledMeter)meters[i];
        m.cancelOverride(by);
      }
    }   
  }
  
  /**
   * Returns without touching any meter when the event has a null start.
   */
  public void doOverrideAll(BOverrideEvent evt, Context cx)
  {
    if (evt.getStart().isNull()) return;  //sanity
    
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;)
    {
      if (meters[i] instanceof IScheduledMeter)
      {
        IScheduledMeter m = (IScheduledMeter)meters[i];
        // Each scheduled meter gets its own deep copy from newCopy(true), so no two meters share
        // the same event instance.
        m.doOverride((BOverrideEvent)evt.newCopy(true), cx);
      }
    }
  }
  
  /**
   * A zero-hour request returns at once; other values, including negative ones, go to each
   * scheduled meter.
   */
  public void doOverrideAllNow(BHours hours, Context cx)
  {
    if (hours.getHours() == 0) return;  //sanity
    
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;)
    {
      if (meters[i] instanceof IScheduledMeter)
      {
        IScheduledMeter m = (IScheduledMeter)meters[i];
        m.doOverrideNow(hours, cx);
      }
    }
  }
  
  /** 
   * Totals the meters' invoice charges plus fees and tax into the
   * current charges, fees, subtotal and total.
   */
  public void doPoll()
  {
    // Worked example: charges of 100 and 50 give 150; fees 10, 0 and 5 give a subtotal of 165; a
    // tax rate of 0.085 adds 14.025 for 179.025; with minInvoice 200 the total becomes 200.
    double amt = 0;
    
    BMeter[] meters = getMeters();
    for (int i=0; i<meters.length; ++i)
        amt += meters[i].getInvoiceCharges();
    
    // Charges are stored before the fees are added, so currentCharges holds meter charges only.
    setCurrentCharges(amt);
    
    setCurrentFees(getFee1() +getFee2()+ getFee3());
    amt += getCurrentFees();
    
    setCurrentSubtotal(amt);
    
    // Tax is applied to the subtotal, so fees are taxed along with meter charges.
    amt += amt * getTaxRate();    
    
    // The minimum is checked after tax, so it compares against the taxed amount.
    if (amt < getMinInvoice()) amt = getMinInvoice();     
      
    setCurrentTotal(amt);        
  }

  public void doRemoveUser(BString userName)
  { 
    // The suite itself is not passed, so which user gets removed depends only on the name.
    UserMgmt.removeUser(userName); 
  }
  
  public void doUpdateUser(BComponent prototype)
  { 
    // UserMgmt.updateUsers receives both this suite and the prototype.
    UserMgmt.updateUsers(this, prototype); 
  }
    
  ///////////////////////////////////////////////////////////////
  // BComponent
  ///////////////////////////////////////////////////////////////

  public BValue getActionParameterDefault(Action action)
  {
    // Only overrideAll gets a computed default; every other action falls back to the superclass.
    if (action == overrideAll)
    {
      // Worked example: at 14:37 adding an hour gives 15:37, truncating to the hour gives start
      // 15:00 and end 16:00, so the default override is the next full hour, never the current
      // partial one.
      BAbsTime now   = Clock.time().add(BRelTime.HOUR);
      BAbsTime start =  BAbsTime.make(now.getYear(), now.getMonth(), now.getDay(), now.getHour(), 0);
      BAbsTime end = start.add(BRelTime.HOUR);
      BOverrideEvent ret = new BOverrideEvent();
      ret.setStart(start);
      ret.setEnd(end);
      return ret;
    }
    return super.getActionParameterDefault(action);
  }
  
  /**
   * Any property added, not only a meter, triggers a rescan of the children.
   */
  public void added(Property p, Context cx)
  {
    super.added(p, cx);
    // Runs after super.added so the new child is already present when the scan counts scheduled
    // meters.
    checkForScheduledMeters();
  }
  
  /**
   * Returns the TYPE registered below for this class.
   */
  public Type getType() { return TYPE; }
  /**
   * Returns the per-instance door icon set in the icon field.
   */
  public BIcon getIcon()
  {
    return icon;
  }

  /**
   * Registers this class with the type system; getType returns it.
   */
  public static final Type TYPE = Sys.loadType(BSuite.class);
  
  /**
   * Only invoiceDayOfMonth is watched, and only while running; changes made while stopped leave
   * nextInvoice as it is.
   */
  public void changed(Property p, Context cx)
  {
    if (isRunning() && p == invoiceDayOfMonth)
    {
     setNextInvoice(); 
    }
    super.changed(p, cx);
  }
  
  /**
   * Map all of our meters and tally their scheduled meter overrides.
   * Return the total dollar cost.
   */
  public double calculateCost(BOverrideEvent event)
  {
    // Sums calculateCost over every meter implementing IScheduledMeter; with no such meters, or a
    // null event start, the result is 0.
    double ret = 0;
    if (event.getStart().isNull()) return 0;  //sanity
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;)
    {
      if (meters[i] instanceof IScheduledMeter)
      {
        IScheduledMeter m = (IScheduledMeter)meters[i];
        ret += m.calculateCost(event);
      }
    }
    return ret;
  }
  
  /**
   * Only direct child components that are BMeter instances; each action here walks this array.
   */
  public BMeter[] getMeters()
  {
    return getChildren(BMeter.class);
  }
  
  /**
   * An end before the start yields an empty array, while equal times still query the meters.
   */
  public BInvoiceRecord[] getInvoiceRecords(BAbsTime start, BAbsTime end)
  {
    if (start.isAfter(end)) return new BInvoiceRecord[] {};
    // Records are collected meter by meter in child order, each meter's own records kept in the
    // order it returns them.
    Vector v = new Vector();
    BMeter[] meters = getMeters();
    BInvoiceRecord[] records;
    for (int i=0; i<meters.length; ++i)
    {
      records = meters[i].getInvoiceRecords(start, end);
      for (int j=0; j<records.length; ++j) 
          v.addElement(records[j]);
    }    
    // The Vector is copied into an array of exactly its size, so a suite without meters gives an
    // empty array.
    BInvoiceRecord[] ret = new BInvoiceRecord[ v.size() ];
    v.copyInto(ret);
    return ret;
  }    
  
  /** 
   * Only a BTenantBilling may be our parent.
   */
  public boolean isParentLegal(BComponent c)
  {
    // Any other parent is refused, which is why getOwner can treat the parent as a BTenantBilling.
    return c instanceof BTenantBilling;
  }

  /**
   * Builds, stores and returns one invoice for start to end, advancing the invoice counter and
   * lastInvoice as side effects; callers recalculate totals afterwards.
   */
  public BInvoice makeInvoice(BAbsTime start, BAbsTime end)
  {
    BInvoice ret = new BInvoice();
    
    int num = getInvoiceNumber();
    // The prefix is expanded with BFormat against this suite before the number is appended.
    String prefix = format(this, getInvoiceNumberPrefix());
    
    ret.setInvoiceNumber(prefix + num);
    // The counter moves forward as soon as a number is taken, before the invoice is filed.
    ++num;
    setInvoiceNumber(num);

    ret.setStart(start);
    ret.setEnd(end);
    // A new invoice starts with zero adjustment and blank comment lines; these are not copied from
    // the suite.
    ret.setAdjustment(0);
    ret.setComments1("");
    ret.setComments2("");
    ret.setComments3("");
    
    // Sender addresses and owner lines come from the parent BTenantBilling, so the parent must be
    // set when this runs.
    BTenantBilling tb = getOwner();
    ret.setInvoiceFrom(tb.getInvoiceFrom());
    ret.setInvoiceCc(tb.getInvoiceCc());
    ret.setInvoiceBcc(tb.getInvoiceBcc());

    ret.setOwnerName(tb.getOwnerName());
    ret.setOwnerLine1(tb.getOwnerLine1());
    ret.setOwnerLine2(tb.getOwnerLine2());
    ret.setOwnerLine3(tb.getOwnerLine3());
    ret.setOwnerLine4(tb.getOwnerLine4());
    ret.setOwnerLine5(tb.getOwnerLine5());
    ret.setOwnerLine6(tb.getOwnerLine6());
    ret.setAccount(getAccount());
    ret.setMinInvoice(getMinInvoice());
    ret.setFee1(getFee1());
    ret.setFee1Description(format(this, getFee1Description()));
    ret.setFee2(getFee2());
    ret.setFee2Description(format(this, getFee2Description()));
    ret.setFee3(getFee3());
    ret.setFee3Description(format(this, getFee3Description()));
    ret.setTaxRate(getTaxRate());
    // The recipient list is copied unchanged, while the subject and body are expanded with
    // BFormat.
    ret.setEmailRecipients(getEmailRecipients());
    ret.setEmailSubject(format(this, getEmailSubject()));
    ret.setEmailBody(format(this, getEmailBody()));
    ret.setTenantName(getTenantName());
    ret.setTenantLine1(getTenantLine1());
    ret.setTenantLine2(getTenantLine2());
    ret.setTenantLine3(getTenantLine3());
    ret.setTenantLine4(getTenantLine4());
    ret.setTenantLine5(getTenantLine5());
    ret.setTenantLine6(getTenantLine6());
    
    ret.setInvoiceText1(format(this, getInvoiceText1()));
    ret.setInvoiceText2(format(this, getInvoiceText2()));
    ret.setInvoiceText3(format(this, getInvoiceText3()));
    ret.setInvoiceText4(format(this, getInvoiceText4()));
    ret.setInvoiceText5(format(this, getInvoiceText5()));
    ret.setInvoiceText6(format(this, getInvoiceText6()));
    
    // invoiceYYYYMMDD? - the trailing '?' lets the container make the name unique
    String name = "invoice" + end.getYear() + num(end.getMonth()) + num(end.getDay()) + "?";
    // Worked example: an end on the 9th of March gives invoice, the four-digit year, 0309 and a
    // trailing ?; num pads the month and day to two digits.
    getInvoices().add(name, ret);
    
    // The end becomes the next invoice's start, and setNextInvoice then derives the next due date
    // from it.
    setLastInvoice(BDateTime.make(end));
    setNextInvoice();
    
    BMeter[] meters = getMeters();
    // Stats are recomputed after lastInvoice has moved, so each meter sees the new period
    // boundary.
    for(int i=meters.length; --i >=0;)
    {
      meters[i].computeInvoiceStats();
    }    
    
    return ret;    
  }
  
  /**
   * Mirrors added so removing the last scheduled meter clears hasScheduledMeters.
   */
  public void removed(Property p, BValue old, Context cx)
  {
    super.removed(p, old, cx);
    checkForScheduledMeters();
  }
  
  /**
   * The account and tenant name fall back to the display name only when empty, so configured
   * values are kept across restarts.
   */
  public void started() throws Exception
  {
    super.started();
    if (getAccount().equals("")) setAccount(getDisplayName(null));
    if (getTenantName().equals("")) setTenantName(getDisplayName(null));
    // nextInvoice is seeded only while it still equals its default value. It uses next month and
    // the configured day, clamped to that month's length.
    if (nextInvoice.getDefaultValue().equals( getNextInvoice()))
    {
      BAbsTime t = Clock.time().nextMonth();
      // Worked example: with invoiceDayOfMonth 31 and a 30-day next month, the seeded date is the
      // 30th.
      setNextInvoice(BDateTime.make(t.getYear(), t.getMonth(), Math.min(getInvoiceDayOfMonth(), BAbsTime.getDaysInMonth(t.getYear(), t.getMonth()))));
    }
    // Rescans on start because meters loaded with the component do not necessarily pass through
    // added.
    checkForScheduledMeters();
  }
  
  /**
   * Only defers to the superclass; no suite state is cleared on stop.
   */
  public void stopped() throws Exception
  {
    super.stopped();
  }                
 
  ///////////////////////////////////////////////////////////////
  // Implementation
  ///////////////////////////////////////////////////////////////
  protected String format(BObject base, String format) { return BFormat.format(format, base); }
  
  /**
   * Call clearOldHistory on all our meters
   */
  void clearOldHistory(BAbsTime before, Context cx)
  {
    // Forwards the cutoff to each meter; the context argument is not passed on.
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;)
    {
      meters[i].clearOldHistory(before, null);
    }
  }
  /**
   * See if any of our meters are scheduled or not.
   * If there is at least one, hasScheduledMeters is set true.
   */
  private void checkForScheduledMeters()
  {
    // Stops at the first IScheduledMeter found; the flag is set to false only when no meter
    // matches, including when there are no meters.
    BMeter[] meters = getMeters();
    for(int i=meters.length; --i >=0;)
    {
      if (meters[i] instanceof IScheduledMeter)
      {
        setHasScheduledMeters(true);
        return;
      }
    }
    setHasScheduledMeters(false);
  }
  
  /**
   * Zero-pads to two digits: 7 gives 07 and 12 gives 12; numbers of three or more digits are
   * returned unchanged.
   */
  private String num(int i)
  {
    if (i >= 10) return String.valueOf(i);
    else return "0" + i;
  }
  
  private String num(BMonth month)
  {
    // BMonth ordinals start at 0, so january gives 01 and december gives 12.
    return num(month.getOrdinal() + 1);
  }
  
  /**
   * Computes the next due date from lastInvoice: the configured day in the same month when it is
   * still ahead and exists there, otherwise that day in the following month, clamped to its
   * length.
   */
  private void setNextInvoice()
  {
    BAbsTime last = getLastInvoice().toAbsTime();
    int dy = last.getDay();
    int yr = last.getYear();
    BMonth mn = last.getMonth();
    
    int dim =  BAbsTime.getDaysInMonth(yr, mn);
    
    int idy = getInvoiceDayOfMonth();
    // Worked example: last invoice on the 10th with day 15 gives the 15th of the same month; day
    // 31 after the 20th of a 30-day month fails the dim test and moves to the next month; an equal
    // day, such as 1 after the 1st, also moves on.
    if (idy > dy  && idy <= dim)
    {
      setNextInvoice(BDateTime.make(BAbsTime.make(yr, mn, idy))); 
      return;
    }
    
    // otherwise the invoice falls in the following month, clamped to its last day
    dy = idy;
    
    // December rolls over to January of the following year; other months advance by one ordinal.
    if (mn == BMonth.december)
    {
      ++yr;
      mn = BMonth.january;
    }
    else mn = BMonth.make(mn.getOrdinal() + 1);
      
    dim =  BAbsTime.getDaysInMonth(yr, mn);
    
    // Worked example: day 31 in a 30-day month becomes the 30th, and day 30 in February becomes
    // its last day, 28 or 29 depending on the year.
    if (dy > dim) dy = dim;

    setNextInvoice(BDateTime.make(BAbsTime.make(yr, mn, dy)));
  }
  
  /**
   * Standard door icon, held per instance and returned by getIcon.
   */
  private BIcon icon = BIcon.std("door.png");
}
