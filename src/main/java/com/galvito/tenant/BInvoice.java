package com.galvito.tenant;

import com.galvito.tenant.ui.BConsolidatedMeters;
import com.galvito.tenant.util.BComplexTable;
import com.tridium.pdf.BITableToPdf;
import com.tridium.pdf.BPxViewToPdf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.BPxView;
import javax.baja.collection.TableCursor;
import javax.baja.email.BBlobPart;
import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BEmailPartList;
import javax.baja.email.BEmailService;
import javax.baja.file.ExportOp;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.pdf.BPdfExporter;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBlob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  BInvoice represents an Invoice
 *
 */
public class BInvoice
  extends BComponent
{
  public static final String PX = "module://kodarotenant/px/";
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "invoiceNumber"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceNumber</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceNumber
   * @see com.galvito.tenant.BInvoice#setInvoiceNumber
   */
  public static final Property invoiceNumber = newProperty(256, "INV1000", null);
  
  /**
   * Get the <i>invoiceNumber</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceNumber
   */
  public String getInvoiceNumber() { return getString(invoiceNumber); }
  
  /**
   * Set the <i>invoiceNumber</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceNumber
   */
  public void setInvoiceNumber(String v) { setString(invoiceNumber, v, null); }

////////////////////////////////////////////////////////////////
// Property "start"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>start</i> property.
   * @see com.galvito.tenant.BInvoice#getStart
   * @see com.galvito.tenant.BInvoice#setStart
   */
  public static final Property start = newProperty(256, BAbsTime.NULL, 
    BFacets.make(BFacets.SHOW_TIME_ZONE, BBoolean.FALSE));
  
  /**
   * Get the <i>start</i> property.
   * @see com.galvito.tenant.BInvoice#start
   */
  public BAbsTime getStart() { return (BAbsTime)get(start); }
  
  /**
   * Set the <i>start</i> property.
   * @see com.galvito.tenant.BInvoice#start
   */
  public void setStart(BAbsTime v) { set(start, v, null); }

////////////////////////////////////////////////////////////////
// Property "end"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>end</i> property.
   * @see com.galvito.tenant.BInvoice#getEnd
   * @see com.galvito.tenant.BInvoice#setEnd
   */
  public static final Property end = newProperty(256, BAbsTime.NULL, 
    BFacets.make(BFacets.SHOW_TIME_ZONE, BBoolean.FALSE));
  
  /**
   * Get the <i>end</i> property.
   * @see com.galvito.tenant.BInvoice#end
   */
  public BAbsTime getEnd() { return (BAbsTime)get(end); }
  
  /**
   * Set the <i>end</i> property.
   * @see com.galvito.tenant.BInvoice#end
   */
  public void setEnd(BAbsTime v) { set(end, v, null); }

////////////////////////////////////////////////////////////////
// Property "charges"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>charges</i> property.
   * @see com.galvito.tenant.BInvoice#getCharges
   * @see com.galvito.tenant.BInvoice#setCharges
   */
  public static final Property charges = newProperty(256, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>charges</i> property.
   * @see com.galvito.tenant.BInvoice#charges
   */
  public double getCharges() { return getDouble(charges); }
  
  /**
   * Set the <i>charges</i> property.
   * @see com.galvito.tenant.BInvoice#charges
   */
  public void setCharges(double v) { setDouble(charges, v, null); }

////////////////////////////////////////////////////////////////
// Property "adjustment"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>adjustment</i> property.
   * @see com.galvito.tenant.BInvoice#getAdjustment
   * @see com.galvito.tenant.BInvoice#setAdjustment
   */
  public static final Property adjustment = newProperty(256, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>adjustment</i> property.
   * @see com.galvito.tenant.BInvoice#adjustment
   */
  public double getAdjustment() { return getDouble(adjustment); }
  
  /**
   * Set the <i>adjustment</i> property.
   * @see com.galvito.tenant.BInvoice#adjustment
   */
  public void setAdjustment(double v) { setDouble(adjustment, v, null); }

////////////////////////////////////////////////////////////////
// Property "tax"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tax</i> property.
   * @see com.galvito.tenant.BInvoice#getTax
   * @see com.galvito.tenant.BInvoice#setTax
   */
  public static final Property tax = newProperty(257, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>tax</i> property.
   * @see com.galvito.tenant.BInvoice#tax
   */
  public double getTax() { return getDouble(tax); }
  
  /**
   * Set the <i>tax</i> property.
   * @see com.galvito.tenant.BInvoice#tax
   */
  public void setTax(double v) { setDouble(tax, v, null); }

////////////////////////////////////////////////////////////////
// Property "subtotal"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>subtotal</i> property.
   * @see com.galvito.tenant.BInvoice#getSubtotal
   * @see com.galvito.tenant.BInvoice#setSubtotal
   */
  public static final Property subtotal = newProperty(257, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>subtotal</i> property.
   * @see com.galvito.tenant.BInvoice#subtotal
   */
  public double getSubtotal() { return getDouble(subtotal); }
  
  /**
   * Set the <i>subtotal</i> property.
   * @see com.galvito.tenant.BInvoice#subtotal
   */
  public void setSubtotal(double v) { setDouble(subtotal, v, null); }

////////////////////////////////////////////////////////////////
// Property "total"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>total</i> property.
   * @see com.galvito.tenant.BInvoice#getTotal
   * @see com.galvito.tenant.BInvoice#setTotal
   */
  public static final Property total = newProperty(257, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>total</i> property.
   * @see com.galvito.tenant.BInvoice#total
   */
  public double getTotal() { return getDouble(total); }
  
  /**
   * Set the <i>total</i> property.
   * @see com.galvito.tenant.BInvoice#total
   */
  public void setTotal(double v) { setDouble(total, v, null); }

////////////////////////////////////////////////////////////////
// Property "comments1"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>comments1</i> property.
   * @see com.galvito.tenant.BInvoice#getComments1
   * @see com.galvito.tenant.BInvoice#setComments1
   */
  public static final Property comments1 = newProperty(256, "", null);
  
  /**
   * Get the <i>comments1</i> property.
   * @see com.galvito.tenant.BInvoice#comments1
   */
  public String getComments1() { return getString(comments1); }
  
  /**
   * Set the <i>comments1</i> property.
   * @see com.galvito.tenant.BInvoice#comments1
   */
  public void setComments1(String v) { setString(comments1, v, null); }

////////////////////////////////////////////////////////////////
// Property "comments2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>comments2</i> property.
   * @see com.galvito.tenant.BInvoice#getComments2
   * @see com.galvito.tenant.BInvoice#setComments2
   */
  public static final Property comments2 = newProperty(256, "", null);
  
  /**
   * Get the <i>comments2</i> property.
   * @see com.galvito.tenant.BInvoice#comments2
   */
  public String getComments2() { return getString(comments2); }
  
  /**
   * Set the <i>comments2</i> property.
   * @see com.galvito.tenant.BInvoice#comments2
   */
  public void setComments2(String v) { setString(comments2, v, null); }

////////////////////////////////////////////////////////////////
// Property "comments3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>comments3</i> property.
   * @see com.galvito.tenant.BInvoice#getComments3
   * @see com.galvito.tenant.BInvoice#setComments3
   */
  public static final Property comments3 = newProperty(256, "", null);
  
  /**
   * Get the <i>comments3</i> property.
   * @see com.galvito.tenant.BInvoice#comments3
   */
  public String getComments3() { return getString(comments3); }
  
  /**
   * Set the <i>comments3</i> property.
   * @see com.galvito.tenant.BInvoice#comments3
   */
  public void setComments3(String v) { setString(comments3, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee1Enabled"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee1Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#getFee1Enabled
   * @see com.galvito.tenant.BInvoice#setFee1Enabled
   */
  public static final Property fee1Enabled = newProperty(256, false, null);
  
  /**
   * Get the <i>fee1Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#fee1Enabled
   */
  public boolean getFee1Enabled() { return getBoolean(fee1Enabled); }
  
  /**
   * Set the <i>fee1Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#fee1Enabled
   */
  public void setFee1Enabled(boolean v) { setBoolean(fee1Enabled, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee2Enabled"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee2Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#getFee2Enabled
   * @see com.galvito.tenant.BInvoice#setFee2Enabled
   */
  public static final Property fee2Enabled = newProperty(256, false, null);
  
  /**
   * Get the <i>fee2Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#fee2Enabled
   */
  public boolean getFee2Enabled() { return getBoolean(fee2Enabled); }
  
  /**
   * Set the <i>fee2Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#fee2Enabled
   */
  public void setFee2Enabled(boolean v) { setBoolean(fee2Enabled, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee3Enabled"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee3Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#getFee3Enabled
   * @see com.galvito.tenant.BInvoice#setFee3Enabled
   */
  public static final Property fee3Enabled = newProperty(256, false, null);
  
  /**
   * Get the <i>fee3Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#fee3Enabled
   */
  public boolean getFee3Enabled() { return getBoolean(fee3Enabled); }
  
  /**
   * Set the <i>fee3Enabled</i> property.
   * @see com.galvito.tenant.BInvoice#fee3Enabled
   */
  public void setFee3Enabled(boolean v) { setBoolean(fee3Enabled, v, null); }

////////////////////////////////////////////////////////////////
// Property "minInvoiceEnabled"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>minInvoiceEnabled</i> property.
   * @see com.galvito.tenant.BInvoice#getMinInvoiceEnabled
   * @see com.galvito.tenant.BInvoice#setMinInvoiceEnabled
   */
  public static final Property minInvoiceEnabled = newProperty(256, false, null);
  
  /**
   * Get the <i>minInvoiceEnabled</i> property.
   * @see com.galvito.tenant.BInvoice#minInvoiceEnabled
   */
  public boolean getMinInvoiceEnabled() { return getBoolean(minInvoiceEnabled); }
  
  /**
   * Set the <i>minInvoiceEnabled</i> property.
   * @see com.galvito.tenant.BInvoice#minInvoiceEnabled
   */
  public void setMinInvoiceEnabled(boolean v) { setBoolean(minInvoiceEnabled, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceFrom"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceFrom</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceFrom
   * @see com.galvito.tenant.BInvoice#setInvoiceFrom
   */
  public static final Property invoiceFrom = newProperty(256, BEmailAddress.NULL, null);
  
  /**
   * Get the <i>invoiceFrom</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceFrom
   */
  public BEmailAddress getInvoiceFrom() { return (BEmailAddress)get(invoiceFrom); }
  
  /**
   * Set the <i>invoiceFrom</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceFrom
   */
  public void setInvoiceFrom(BEmailAddress v) { set(invoiceFrom, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceCc"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceCc</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceCc
   * @see com.galvito.tenant.BInvoice#setInvoiceCc
   */
  public static final Property invoiceCc = newProperty(256, BEmailAddressList.NULL, null);
  
  /**
   * Get the <i>invoiceCc</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceCc
   */
  public BEmailAddressList getInvoiceCc() { return (BEmailAddressList)get(invoiceCc); }
  
  /**
   * Set the <i>invoiceCc</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceCc
   */
  public void setInvoiceCc(BEmailAddressList v) { set(invoiceCc, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceBcc"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceBcc</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceBcc
   * @see com.galvito.tenant.BInvoice#setInvoiceBcc
   */
  public static final Property invoiceBcc = newProperty(256, BEmailAddressList.NULL, null);
  
  /**
   * Get the <i>invoiceBcc</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceBcc
   */
  public BEmailAddressList getInvoiceBcc() { return (BEmailAddressList)get(invoiceBcc); }
  
  /**
   * Set the <i>invoiceBcc</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceBcc
   */
  public void setInvoiceBcc(BEmailAddressList v) { set(invoiceBcc, v, null); }

////////////////////////////////////////////////////////////////
// Property "ownerName"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>ownerName</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerName
   * @see com.galvito.tenant.BInvoice#setOwnerName
   */
  public static final Property ownerName = newProperty(256, "Owner", null);
  
  /**
   * Get the <i>ownerName</i> property.
   * @see com.galvito.tenant.BInvoice#ownerName
   */
  public String getOwnerName() { return getString(ownerName); }
  
  /**
   * Set the <i>ownerName</i> property.
   * @see com.galvito.tenant.BInvoice#ownerName
   */
  public void setOwnerName(String v) { setString(ownerName, v, null); }

////////////////////////////////////////////////////////////////
// Property "ownerLine1"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>ownerLine1</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerLine1
   * @see com.galvito.tenant.BInvoice#setOwnerLine1
   */
  public static final Property ownerLine1 = newProperty(256, "100 Main Street", null);
  
  /**
   * Get the <i>ownerLine1</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine1
   */
  public String getOwnerLine1() { return getString(ownerLine1); }
  
  /**
   * Set the <i>ownerLine1</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine1
   */
  public void setOwnerLine1(String v) { setString(ownerLine1, v, null); }

////////////////////////////////////////////////////////////////
// Property "ownerLine2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>ownerLine2</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerLine2
   * @see com.galvito.tenant.BInvoice#setOwnerLine2
   */
  public static final Property ownerLine2 = newProperty(256, "Suite 100", null);
  
  /**
   * Get the <i>ownerLine2</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine2
   */
  public String getOwnerLine2() { return getString(ownerLine2); }
  
  /**
   * Set the <i>ownerLine2</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine2
   */
  public void setOwnerLine2(String v) { setString(ownerLine2, v, null); }

////////////////////////////////////////////////////////////////
// Property "ownerLine3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>ownerLine3</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerLine3
   * @see com.galvito.tenant.BInvoice#setOwnerLine3
   */
  public static final Property ownerLine3 = newProperty(256, "Springfield, ST 00000", null);
  
  /**
   * Get the <i>ownerLine3</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine3
   */
  public String getOwnerLine3() { return getString(ownerLine3); }
  
  /**
   * Set the <i>ownerLine3</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine3
   */
  public void setOwnerLine3(String v) { setString(ownerLine3, v, null); }

////////////////////////////////////////////////////////////////
// Property "ownerLine4"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>ownerLine4</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerLine4
   * @see com.galvito.tenant.BInvoice#setOwnerLine4
   */
  public static final Property ownerLine4 = newProperty(256, "Phone: (555) 555-0100", null);
  
  /**
   * Get the <i>ownerLine4</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine4
   */
  public String getOwnerLine4() { return getString(ownerLine4); }
  
  /**
   * Set the <i>ownerLine4</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine4
   */
  public void setOwnerLine4(String v) { setString(ownerLine4, v, null); }

////////////////////////////////////////////////////////////////
// Property "ownerLine5"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>ownerLine5</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerLine5
   * @see com.galvito.tenant.BInvoice#setOwnerLine5
   */
  public static final Property ownerLine5 = newProperty(256, "Fax: (555) 555-0101", null);
  
  /**
   * Get the <i>ownerLine5</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine5
   */
  public String getOwnerLine5() { return getString(ownerLine5); }
  
  /**
   * Set the <i>ownerLine5</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine5
   */
  public void setOwnerLine5(String v) { setString(ownerLine5, v, null); }

////////////////////////////////////////////////////////////////
// Property "ownerLine6"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>ownerLine6</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerLine6
   * @see com.galvito.tenant.BInvoice#setOwnerLine6
   */
  public static final Property ownerLine6 = newProperty(256, "http://www.owner.example", null);
  
  /**
   * Get the <i>ownerLine6</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine6
   */
  public String getOwnerLine6() { return getString(ownerLine6); }
  
  /**
   * Set the <i>ownerLine6</i> property.
   * @see com.galvito.tenant.BInvoice#ownerLine6
   */
  public void setOwnerLine6(String v) { setString(ownerLine6, v, null); }

////////////////////////////////////////////////////////////////
// Property "minInvoice"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>minInvoice</i> property.
   * @see com.galvito.tenant.BInvoice#getMinInvoice
   * @see com.galvito.tenant.BInvoice#setMinInvoice
   */
  public static final Property minInvoice = newProperty(256, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>minInvoice</i> property.
   * @see com.galvito.tenant.BInvoice#minInvoice
   */
  public double getMinInvoice() { return getDouble(minInvoice); }
  
  /**
   * Set the <i>minInvoice</i> property.
   * @see com.galvito.tenant.BInvoice#minInvoice
   */
  public void setMinInvoice(double v) { setDouble(minInvoice, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee1"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee1</i> property.
   * @see com.galvito.tenant.BInvoice#getFee1
   * @see com.galvito.tenant.BInvoice#setFee1
   */
  public static final Property fee1 = newProperty(256, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>fee1</i> property.
   * @see com.galvito.tenant.BInvoice#fee1
   */
  public double getFee1() { return getDouble(fee1); }
  
  /**
   * Set the <i>fee1</i> property.
   * @see com.galvito.tenant.BInvoice#fee1
   */
  public void setFee1(double v) { setDouble(fee1, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee1Description"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee1Description</i> property.
   * @see com.galvito.tenant.BInvoice#getFee1Description
   * @see com.galvito.tenant.BInvoice#setFee1Description
   */
  public static final Property fee1Description = newProperty(256, "Fees", 
    BFacets.make("fieldWidth", BInteger.make(15)));
  
  /**
   * Get the <i>fee1Description</i> property.
   * @see com.galvito.tenant.BInvoice#fee1Description
   */
  public String getFee1Description() { return getString(fee1Description); }
  
  /**
   * Set the <i>fee1Description</i> property.
   * @see com.galvito.tenant.BInvoice#fee1Description
   */
  public void setFee1Description(String v) { setString(fee1Description, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee2</i> property.
   * @see com.galvito.tenant.BInvoice#getFee2
   * @see com.galvito.tenant.BInvoice#setFee2
   */
  public static final Property fee2 = newProperty(256, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>fee2</i> property.
   * @see com.galvito.tenant.BInvoice#fee2
   */
  public double getFee2() { return getDouble(fee2); }
  
  /**
   * Set the <i>fee2</i> property.
   * @see com.galvito.tenant.BInvoice#fee2
   */
  public void setFee2(double v) { setDouble(fee2, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee2Description"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee2Description</i> property.
   * @see com.galvito.tenant.BInvoice#getFee2Description
   * @see com.galvito.tenant.BInvoice#setFee2Description
   */
  public static final Property fee2Description = newProperty(256, "Fees", 
    BFacets.make("fieldWidth", BInteger.make(15)));
  
  /**
   * Get the <i>fee2Description</i> property.
   * @see com.galvito.tenant.BInvoice#fee2Description
   */
  public String getFee2Description() { return getString(fee2Description); }
  
  /**
   * Set the <i>fee2Description</i> property.
   * @see com.galvito.tenant.BInvoice#fee2Description
   */
  public void setFee2Description(String v) { setString(fee2Description, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee3</i> property.
   * @see com.galvito.tenant.BInvoice#getFee3
   * @see com.galvito.tenant.BInvoice#setFee3
   */
  public static final Property fee3 = newProperty(256, 0.0D, makeMoneyFacets());
  
  /**
   * Get the <i>fee3</i> property.
   * @see com.galvito.tenant.BInvoice#fee3
   */
  public double getFee3() { return getDouble(fee3); }
  
  /**
   * Set the <i>fee3</i> property.
   * @see com.galvito.tenant.BInvoice#fee3
   */
  public void setFee3(double v) { setDouble(fee3, v, null); }

////////////////////////////////////////////////////////////////
// Property "fee3Description"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>fee3Description</i> property.
   * @see com.galvito.tenant.BInvoice#getFee3Description
   * @see com.galvito.tenant.BInvoice#setFee3Description
   */
  public static final Property fee3Description = newProperty(256, "Fees", 
    BFacets.make("fieldWidth", BInteger.make(15)));
  
  /**
   * Get the <i>fee3Description</i> property.
   * @see com.galvito.tenant.BInvoice#fee3Description
   */
  public String getFee3Description() { return getString(fee3Description); }
  
  /**
   * Set the <i>fee3Description</i> property.
   * @see com.galvito.tenant.BInvoice#fee3Description
   */
  public void setFee3Description(String v) { setString(fee3Description, v, null); }

////////////////////////////////////////////////////////////////
// Property "taxRate"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>taxRate</i> property.
   * @see com.galvito.tenant.BInvoice#getTaxRate
   * @see com.galvito.tenant.BInvoice#setTaxRate
   */
  public static final Property taxRate = newProperty(256, 0.0D, 
    BFacets.makeNumeric(null, 5, 0.0D, 1.0D));
  
  /**
   * Get the <i>taxRate</i> property.
   * @see com.galvito.tenant.BInvoice#taxRate
   */
  public double getTaxRate() { return getDouble(taxRate); }
  
  /**
   * Set the <i>taxRate</i> property.
   * @see com.galvito.tenant.BInvoice#taxRate
   */
  public void setTaxRate(double v) { setDouble(taxRate, v, null); }

////////////////////////////////////////////////////////////////
// Property "emailRecipients"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>emailRecipients</i> property.
   * @see com.galvito.tenant.BInvoice#getEmailRecipients
   * @see com.galvito.tenant.BInvoice#setEmailRecipients
   */
  public static final Property emailRecipients = newProperty(256, BEmailAddressList.NULL, null);
  
  /**
   * Get the <i>emailRecipients</i> property.
   * @see com.galvito.tenant.BInvoice#emailRecipients
   */
  public BEmailAddressList getEmailRecipients() { return (BEmailAddressList)get(emailRecipients); }
  
  /**
   * Set the <i>emailRecipients</i> property.
   * @see com.galvito.tenant.BInvoice#emailRecipients
   */
  public void setEmailRecipients(BEmailAddressList v) { set(emailRecipients, v, null); }

////////////////////////////////////////////////////////////////
// Property "emailSubject"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>emailSubject</i> property.
   * @see com.galvito.tenant.BInvoice#getEmailSubject
   * @see com.galvito.tenant.BInvoice#setEmailSubject
   */
  public static final Property emailSubject = newProperty(256, "Invoice", null);
  
  /**
   * Get the <i>emailSubject</i> property.
   * @see com.galvito.tenant.BInvoice#emailSubject
   */
  public String getEmailSubject() { return getString(emailSubject); }
  
  /**
   * Set the <i>emailSubject</i> property.
   * @see com.galvito.tenant.BInvoice#emailSubject
   */
  public void setEmailSubject(String v) { setString(emailSubject, v, null); }

////////////////////////////////////////////////////////////////
// Property "emailBody"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>emailBody</i> property.
   * @see com.galvito.tenant.BInvoice#getEmailBody
   * @see com.galvito.tenant.BInvoice#setEmailBody
   */
  public static final Property emailBody = newProperty(256, "See attached.", null);
  
  /**
   * Get the <i>emailBody</i> property.
   * @see com.galvito.tenant.BInvoice#emailBody
   */
  public String getEmailBody() { return getString(emailBody); }
  
  /**
   * Set the <i>emailBody</i> property.
   * @see com.galvito.tenant.BInvoice#emailBody
   */
  public void setEmailBody(String v) { setString(emailBody, v, null); }

////////////////////////////////////////////////////////////////
// Property "account"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>account</i> property.
   * @see com.galvito.tenant.BInvoice#getAccount
   * @see com.galvito.tenant.BInvoice#setAccount
   */
  public static final Property account = newProperty(256, "", null);
  
  /**
   * Get the <i>account</i> property.
   * @see com.galvito.tenant.BInvoice#account
   */
  public String getAccount() { return getString(account); }
  
  /**
   * Set the <i>account</i> property.
   * @see com.galvito.tenant.BInvoice#account
   */
  public void setAccount(String v) { setString(account, v, null); }

////////////////////////////////////////////////////////////////
// Property "tenantName"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tenantName</i> property.
   * @see com.galvito.tenant.BInvoice#getTenantName
   * @see com.galvito.tenant.BInvoice#setTenantName
   */
  public static final Property tenantName = newProperty(256, "", null);
  
  /**
   * Get the <i>tenantName</i> property.
   * @see com.galvito.tenant.BInvoice#tenantName
   */
  public String getTenantName() { return getString(tenantName); }
  
  /**
   * Set the <i>tenantName</i> property.
   * @see com.galvito.tenant.BInvoice#tenantName
   */
  public void setTenantName(String v) { setString(tenantName, v, null); }

////////////////////////////////////////////////////////////////
// Property "tenantLine1"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tenantLine1</i> property.
   * @see com.galvito.tenant.BInvoice#getTenantLine1
   * @see com.galvito.tenant.BInvoice#setTenantLine1
   */
  public static final Property tenantLine1 = newProperty(256, "", null);
  
  /**
   * Get the <i>tenantLine1</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine1
   */
  public String getTenantLine1() { return getString(tenantLine1); }
  
  /**
   * Set the <i>tenantLine1</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine1
   */
  public void setTenantLine1(String v) { setString(tenantLine1, v, null); }

////////////////////////////////////////////////////////////////
// Property "tenantLine2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tenantLine2</i> property.
   * @see com.galvito.tenant.BInvoice#getTenantLine2
   * @see com.galvito.tenant.BInvoice#setTenantLine2
   */
  public static final Property tenantLine2 = newProperty(256, "", null);
  
  /**
   * Get the <i>tenantLine2</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine2
   */
  public String getTenantLine2() { return getString(tenantLine2); }
  
  /**
   * Set the <i>tenantLine2</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine2
   */
  public void setTenantLine2(String v) { setString(tenantLine2, v, null); }

////////////////////////////////////////////////////////////////
// Property "tenantLine3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tenantLine3</i> property.
   * @see com.galvito.tenant.BInvoice#getTenantLine3
   * @see com.galvito.tenant.BInvoice#setTenantLine3
   */
  public static final Property tenantLine3 = newProperty(256, "", null);
  
  /**
   * Get the <i>tenantLine3</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine3
   */
  public String getTenantLine3() { return getString(tenantLine3); }
  
  /**
   * Set the <i>tenantLine3</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine3
   */
  public void setTenantLine3(String v) { setString(tenantLine3, v, null); }

////////////////////////////////////////////////////////////////
// Property "tenantLine4"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tenantLine4</i> property.
   * @see com.galvito.tenant.BInvoice#getTenantLine4
   * @see com.galvito.tenant.BInvoice#setTenantLine4
   */
  public static final Property tenantLine4 = newProperty(256, "", null);
  
  /**
   * Get the <i>tenantLine4</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine4
   */
  public String getTenantLine4() { return getString(tenantLine4); }
  
  /**
   * Set the <i>tenantLine4</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine4
   */
  public void setTenantLine4(String v) { setString(tenantLine4, v, null); }

////////////////////////////////////////////////////////////////
// Property "tenantLine5"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tenantLine5</i> property.
   * @see com.galvito.tenant.BInvoice#getTenantLine5
   * @see com.galvito.tenant.BInvoice#setTenantLine5
   */
  public static final Property tenantLine5 = newProperty(256, "", null);
  
  /**
   * Get the <i>tenantLine5</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine5
   */
  public String getTenantLine5() { return getString(tenantLine5); }
  
  /**
   * Set the <i>tenantLine5</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine5
   */
  public void setTenantLine5(String v) { setString(tenantLine5, v, null); }

////////////////////////////////////////////////////////////////
// Property "tenantLine6"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>tenantLine6</i> property.
   * @see com.galvito.tenant.BInvoice#getTenantLine6
   * @see com.galvito.tenant.BInvoice#setTenantLine6
   */
  public static final Property tenantLine6 = newProperty(256, "", null);
  
  /**
   * Get the <i>tenantLine6</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine6
   */
  public String getTenantLine6() { return getString(tenantLine6); }
  
  /**
   * Set the <i>tenantLine6</i> property.
   * @see com.galvito.tenant.BInvoice#tenantLine6
   */
  public void setTenantLine6(String v) { setString(tenantLine6, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceText1"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceText1</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceText1
   * @see com.galvito.tenant.BInvoice#setInvoiceText1
   */
  public static final Property invoiceText1 = newProperty(256, "", null);
  
  /**
   * Get the <i>invoiceText1</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText1
   */
  public String getInvoiceText1() { return getString(invoiceText1); }
  
  /**
   * Set the <i>invoiceText1</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText1
   */
  public void setInvoiceText1(String v) { setString(invoiceText1, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceText2"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceText2</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceText2
   * @see com.galvito.tenant.BInvoice#setInvoiceText2
   */
  public static final Property invoiceText2 = newProperty(256, "", null);
  
  /**
   * Get the <i>invoiceText2</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText2
   */
  public String getInvoiceText2() { return getString(invoiceText2); }
  
  /**
   * Set the <i>invoiceText2</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText2
   */
  public void setInvoiceText2(String v) { setString(invoiceText2, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceText3"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceText3</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceText3
   * @see com.galvito.tenant.BInvoice#setInvoiceText3
   */
  public static final Property invoiceText3 = newProperty(256, "", null);
  
  /**
   * Get the <i>invoiceText3</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText3
   */
  public String getInvoiceText3() { return getString(invoiceText3); }
  
  /**
   * Set the <i>invoiceText3</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText3
   */
  public void setInvoiceText3(String v) { setString(invoiceText3, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceText4"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceText4</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceText4
   * @see com.galvito.tenant.BInvoice#setInvoiceText4
   */
  public static final Property invoiceText4 = newProperty(256, "", null);
  
  /**
   * Get the <i>invoiceText4</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText4
   */
  public String getInvoiceText4() { return getString(invoiceText4); }
  
  /**
   * Set the <i>invoiceText4</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText4
   */
  public void setInvoiceText4(String v) { setString(invoiceText4, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceText5"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceText5</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceText5
   * @see com.galvito.tenant.BInvoice#setInvoiceText5
   */
  public static final Property invoiceText5 = newProperty(256, "", null);
  
  /**
   * Get the <i>invoiceText5</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText5
   */
  public String getInvoiceText5() { return getString(invoiceText5); }
  
  /**
   * Set the <i>invoiceText5</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText5
   */
  public void setInvoiceText5(String v) { setString(invoiceText5, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceText6"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>invoiceText6</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceText6
   * @see com.galvito.tenant.BInvoice#setInvoiceText6
   */
  public static final Property invoiceText6 = newProperty(256, "", null);
  
  /**
   * Get the <i>invoiceText6</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText6
   */
  public String getInvoiceText6() { return getString(invoiceText6); }
  
  /**
   * Set the <i>invoiceText6</i> property.
   * @see com.galvito.tenant.BInvoice#invoiceText6
   */
  public void setInvoiceText6(String v) { setString(invoiceText6, v, null); }

////////////////////////////////////////////////////////////////
// Property "Invoice"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>Invoice</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoice
   * @see com.galvito.tenant.BInvoice#setInvoice
   */
  public static final Property Invoice = newProperty(4, new BPxView(BOrd.make(PX + "Invoice.px")), null);
  
  /**
   * Get the <i>Invoice</i> property.
   * @see com.galvito.tenant.BInvoice#Invoice
   */
  public BPxView getInvoice() { return (BPxView)get(Invoice); }
  
  /**
   * Set the <i>Invoice</i> property.
   * @see com.galvito.tenant.BInvoice#Invoice
   */
  public void setInvoice(BPxView v) { set(Invoice, v, null); }

////////////////////////////////////////////////////////////////
// Property "InvoiceExport"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>InvoiceExport</i> property.
   * @see com.galvito.tenant.BInvoice#getInvoiceExport
   * @see com.galvito.tenant.BInvoice#setInvoiceExport
   */
  public static final Property InvoiceExport = newProperty(4, new BPxView(BOrd.make(PX + "InvoiceExport.px")), null);
  
  /**
   * Get the <i>InvoiceExport</i> property.
   * @see com.galvito.tenant.BInvoice#InvoiceExport
   */
  public BPxView getInvoiceExport() { return (BPxView)get(InvoiceExport); }
  
  /**
   * Set the <i>InvoiceExport</i> property.
   * @see com.galvito.tenant.BInvoice#InvoiceExport
   */
  public void setInvoiceExport(BPxView v) { set(InvoiceExport, v, null); }

////////////////////////////////////////////////////////////////
// Property "OwnerInvoice"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>OwnerInvoice</i> property.
   * @see com.galvito.tenant.BInvoice#getOwnerInvoice
   * @see com.galvito.tenant.BInvoice#setOwnerInvoice
   */
  public static final Property OwnerInvoice = newProperty(4, new BPxView(BOrd.make(PX + "OwnerInvoice.px")), null);
  
  /**
   * Get the <i>OwnerInvoice</i> property.
   * @see com.galvito.tenant.BInvoice#OwnerInvoice
   */
  public BPxView getOwnerInvoice() { return (BPxView)get(OwnerInvoice); }
  
  /**
   * Set the <i>OwnerInvoice</i> property.
   * @see com.galvito.tenant.BInvoice#OwnerInvoice
   */
  public void setOwnerInvoice(BPxView v) { set(OwnerInvoice, v, null); }

////////////////////////////////////////////////////////////////
// Action "sendEmail"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>sendEmail</i> action.
   * @see com.galvito.tenant.BInvoice#sendEmail()
   */
  public static final Action sendEmail = newAction(272, null);
  
  /**
   * Invoke the <i>sendEmail</i> action.
   * @see com.galvito.tenant.BInvoice#sendEmail
   */
  public void sendEmail() { invoke(sendEmail, null, null); }

////////////////////////////////////////////////////////////////
// Action "getLineItems"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>getLineItems</i> action.
   * @see com.galvito.tenant.BInvoice#getLineItems()
   */
  public static final Action getLineItems = newAction(260, null);
  
  /**
   * Invoke the <i>getLineItems</i> action.
   * @see com.galvito.tenant.BInvoice#getLineItems
   */
  public BComplexTable getLineItems() { return (BComplexTable)invoke(getLineItems, null, null); }

////////////////////////////////////////////////////////////////
// Action "getMeterSummaries"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>getMeterSummaries</i> action.
   * @see com.galvito.tenant.BInvoice#getMeterSummaries()
   */
  public static final Action getMeterSummaries = newAction(260, null);
  
  /**
   * Invoke the <i>getMeterSummaries</i> action.
   * @see com.galvito.tenant.BInvoice#getMeterSummaries
   */
  public BComplexTable getMeterSummaries() { return (BComplexTable)invoke(getMeterSummaries, null, null); }

////////////////////////////////////////////////////////////////
// Action "recalculate"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>recalculate</i> action.
   * @see com.galvito.tenant.BInvoice#recalculate()
   */
  public static final Action recalculate = newAction(276, null);
  
  /**
   * Invoke the <i>recalculate</i> action.
   * @see com.galvito.tenant.BInvoice#recalculate
   */
  public void recalculate() { invoke(recalculate, null, null); }

////////////////////////////////////////////////////////////////
// Action "recalculateSendEmail"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <i>recalculateSendEmail</i> action.
   * @see com.galvito.tenant.BInvoice#recalculateSendEmail()
   */
  public static final Action recalculateSendEmail = newAction(276, null);
  
  /**
   * Invoke the <i>recalculateSendEmail</i> action.
   * @see com.galvito.tenant.BInvoice#recalculateSendEmail
   */
  public void recalculateSendEmail() { invoke(recalculateSendEmail, null, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInvoice.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BComplexTable doGetLineItems()
  {
    // The end bound is pulled back by one millisecond so the query range stops just short of end.
    // For example, an end of midnight on the 1st queries up to 23:59:59.999 on the previous day.
    // doGetMeterSummaries and doRecalculate use the same rule, so the invoice total, the summaries
    // and the line items cover one range.
    BAbsTime end = getEnd();
    end = end.subtract(BRelTime.make(1L));
    
    // One line item is produced per invoice record, for every meter of the owning suite, in meter
    // order. Those records are wrapped as BInvoiceStrings for the table.
    BMeter[] meters = getTenant().getMeters();
    Vector v = new Vector();
    for (int i=0; i<meters.length; ++i)
    {
      BInvoiceRecord[] records = meters[i].getInvoiceRecords(getStart(), end);
      for (int j=0; j<records.length; ++j)
        v.addElement(new BInvoiceStrings(records[j]));
    }
    
    BInvoiceStrings[] recs = new BInvoiceStrings[v.size()];
    v.copyInto(recs);
    
    // The first argument is an empty row instance. The table uses it as the column template, so an
    // invoice with no records still has columns.
    return new BComplexTable(new BInvoiceStrings(), recs);
  }

  public BComplexTable doGetMeterSummaries()
  {
    BAbsTime end = getEnd();
    end = end.subtract(BRelTime.make(1L));
    
    BMeter[] meters = getTenant().getMeters();
    // There is exactly one summary per meter, including meters with no records in the range. Those
    // get zero quantity, rate and amount.
    BMeterSummary[] recs = new BMeterSummary[meters.length];
    for (int i=0; i<meters.length; ++i)
    {
      double quantity = 0.0;
      double cost = 0.0;
      double rate = 0.0;
      BInvoiceRecord[] records = meters[i].getInvoiceRecords(getStart(), end);
      for (int j=records.length; --j >= 0;)
      {
        quantity += records[j].getQuantity();
        cost += records[j].getCharges();
      }
      // The average rate is charges divided by quantity. It stays 0 when there are no charges.
      // Example: charges 30 over quantity 200 gives a rate of 0.15.
      if (cost > 0.0)
        rate = cost / quantity;

      recs[i] = new BMeterSummary();
      recs[i].setMeter(meters[i].getTitle());
      recs[i].setQuantity(quantity, meters[i].getUnitSymbol());
      recs[i].setAverageRate(rate, meters[i].getUnitSymbol());
      // The amount is labelled with the owner's currency symbol. Quantity and rate use the meter's
      // unit symbol.
      recs[i].setAmount(cost, getTenant().getOwner().getCurrencySymbol());
    }

    return new BComplexTable(new BMeterSummary(), recs);
  }

  /**
   * Recomputes the stored money fields from the tenant's records in this order: charges, then
   * fees, then adjustment, then the minimum floor, then tax, then total. Worked example: charges
   * 100, fee1 10, adjustment -5 gives 105. A minInvoice of 120 raises the subtotal to 120. A
   * taxRate of 0.05 gives tax 6 and a total of 126.
   */
  public void doRecalculate()
  {
    BAbsTime end = getEnd();
    end = end.subtract(BRelTime.make(1L));
    
    BInvoiceRecord[] records = getTenant().getInvoiceRecords(getStart(), end);
    double amt = 0.0;
    for (int i=0; i<records.length; ++i)
      amt += records[i].getCharges();

    // The charges field holds only the metered charges, before fees, adjustment or the minimum are
    // applied.
    setCharges(amt);

    amt += getFee1();
    // Each fee flag is derived from its amount, so a zero or negative fee shows as disabled. That
    // fee is still added to the amount.
    setFee1Enabled(getFee1() > 0.0);
    amt += getFee2();
    setFee2Enabled(getFee2() > 0.0);
    amt += getFee3();
    setFee3Enabled(getFee3() > 0.0);

    // The adjustment may be negative. It is applied before the minimum, so it cannot take the
    // subtotal below minInvoice.
    amt += getAdjustment();

    // When minInvoice is zero or less, the flag is off and the floor below has no effect on a
    // non-negative amount.
    setMinInvoiceEnabled(getMinInvoice() > 0.0);
    if (amt < getMinInvoice())
      amt = getMinInvoice();

    setSubtotal(amt);

    // Tax is charged on the subtotal after the minimum floor, not on the raw charges. taxRate is a
    // fraction limited by its facets to the range 0 to 1.
    setTax(amt * getTaxRate());
    amt += getTax();
    setTotal(amt);
  }
  
  /**
   * Recalculation runs first so the emailed PDF shows freshly computed totals.
   */
  public void doRecalculateSendEmail()
  {
    doRecalculate();
    doSendEmail();
  }

  /**
   * A missing email service is thrown to the caller. Every failure inside the try block, including
   * the recipient and sender checks, is passed to the owner's handleError instead of propagating.
   */
  public void doSendEmail()
  {
    BEmailService emailService = (BEmailService)Sys.getService(BEmailService.TYPE);
    if (emailService == null)
      throw new IllegalStateException("Email Service not found!");

    try
    {
      // The message needs at least one recipient in To, Cc or Bcc. An empty To list is acceptable
      // when Cc or Bcc is set.
      if (getEmailRecipients().isNull() && getInvoiceCc().isNull() && getInvoiceBcc().isNull())
        throw new IllegalStateException("Invoice starting " + getStart() + " has no email recipients");
      // A sender address is required.
      if (getInvoiceFrom().isNull())
        throw new IllegalStateException("Invoice not sent, no owner email: " + getTenant().getAccount());

      // do invoice as pdf page
      BPxView view = getInvoiceExport();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The export target resolves this invoice's own nav ord, so the px bindings resolve against
      // this component. The rendered bytes are collected in memory, not written to a file.
      ExportOp op = ExportOp.make(getNavOrd().resolve(this), baos);
      synchronized (BInvoice.class)
      {
        // BConsolidatedMeters reads this static field while the px view renders. The assignment
        // and the export share the class lock so that two invoices exporting at once cannot render
        // with each other's data. Keep both inside this block.
        BConsolidatedMeters.invoice = this;
        BPxViewToPdf exporter = new BPxViewToPdf(view);
        exporter.export(op);
      }
      // The PDF bytes must be complete before toByteArray below builds the attachment.
      baos.flush();

      // create email msg
      BEmail email = new BEmail(getEmailRecipients(), getEmailSubject(), getEmailBody());
      email.setDate(Clock.time());
      email.setFrom(getInvoiceFrom());
      // Cc and Bcc are set only when they are non-null, so null lists never reach the message.
      if (!getInvoiceCc().isNull())
        email.setCc(getInvoiceCc());
      if (!getInvoiceBcc().isNull())
        email.setBcc(getInvoiceBcc());

      // create attachments
      BBlobPart blobpart = new BBlobPart("invoice.pdf", BBlob.make(baos.toByteArray()));
      // Failure to set the MIME type is ignored. The attachment is still sent under its file name.
      try{ blobpart.setMimeType("application/pdf"); } catch(Throwable e){}
      
      BEmailPartList partList = new BEmailPartList();
      partList.add("invoice", blobpart);

      // add line item details: ordinal 1 = csv, 2 = pdf
      switch (getTenant().getEmailLineItems().getOrdinal())
      {
        case BEmailDetailsEnum.CSV:
          partList.add("details", makeDetailsCsv());
          break;

        case BEmailDetailsEnum.PDF:
          partList.add("details", makeDetailsPdf());
          break;

        default:
          break;
      }
      email.setAttachments(partList);
      
      // send email
      emailService.send(email);
    }
    catch (Exception x)
    {
      getTenant().getOwner().handleError(getTenant(), "Emailing invoice", x);
    }
  }

  public BIcon getIcon() { return icon; }

  /**
   * Walks up the ancestors to the nearest BSuite. Returns null when the invoice is not under a
   * suite. Callers here dereference the result directly.
   */
  public BSuite getTenant()
  {
    BComplex c = getParent();
    for(;c!=null; c=c.getParent())
      if (c instanceof BSuite)
        return (BSuite)c;
    
    return null;
  }

  /** Returns if the passed in component type is a legal container for this type. **/
  public boolean isParentLegal(BComponent c)
  {
    // An invoice may only be placed in a BInvoices container.
    return (c instanceof BInvoices);
  }

  /**
   * Money fields display with two decimal places. This is a display facet only; stored values are
   * not rounded.
   */
  public static BFacets makeMoneyFacets()
  {
    return BFacets.make(BFacets.PRECISION , BDouble.make(2.0));
  }

  public void set(Object msg) {}

  /**
   * Builds a CSV with the account and tenant name on the first two lines, then a blank line, then
   * a header row, then one row per line item.
   */
  private BBlobPart makeDetailsCsv()
    throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    
    // writeBytes keeps only the low byte of each char, so characters outside Latin-1 are altered
    // in the output.
    dos.writeBytes(getAccount());
    dos.writeByte('\n');
    dos.writeBytes(getTenantName());
    dos.writeByte('\n');
    dos.writeByte('\n');
    
    dos.writeBytes("Meter,");
    dos.writeBytes("User,");
    dos.writeBytes("Start,");
    dos.writeBytes("End,");
    dos.writeBytes("Rate,");
    dos.writeBytes("Quantity\n");

    TableCursor cursor = doGetLineItems().cursor();
    // lastMeter starts empty, so a blank line is written before the first row and before the first
    // row of each new meter. Rows are grouped only if doGetLineItems returns them meter by meter,
    // which its per-meter loop does.
    String lastMeter = "";
    String curMeter = "";
    while (cursor.next())
    {
      BInvoiceStrings r = (BInvoiceStrings)cursor.get();
      curMeter = r.getMeter();
      if (!curMeter.equals(lastMeter))
        dos.writeByte('\n');
      lastMeter = curMeter;
    
      // Only meter and user are quoted. A double quote inside either value is written as is.
      dos.writeByte('"');
      dos.writeBytes(r.getMeter());
      dos.writeBytes("\",\"");
      dos.writeBytes(r.getUser());
      dos.writeBytes("\",");
      dos.writeBytes(r.getStart());
      dos.writeByte(',');
      dos.writeBytes(r.getEnd());
      dos.writeByte(',');
      dos.writeBytes(r.getRate());
      dos.writeByte(',');
      dos.writeBytes(r.getQuantity());        
      dos.writeByte('\n');
    }

    dos.flush();

    BBlobPart ret = new BBlobPart("invoice.csv", BBlob.make(baos.toByteArray()));
    try{ ret.setMimeType("text/csv"); } catch(Throwable e){}

    return ret;
  }

  /**
   * Finds the first agent on the line-item table that is a BITableToPdf and uses it to render the
   * table as a PDF attachment.
   */
  private BBlobPart makeDetailsPdf()
    throws Exception
  {
    BComplexTable tbl = doGetLineItems();

    BPdfExporter ex = null;
    AgentInfo[] list = tbl.getAgents().list();
    for (int i=0; i<list.length; ++i)
    {
      if (list[i].getAgentType().is(BITableToPdf.TYPE))
      {
        ex = (BPdfExporter)list[i].getInstance();
        break;
      }
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The target pairs this invoice's ord with the in-memory table, so the exporter renders the
    // table and not the invoice component.
    OrdTarget ot = new OrdTarget(getNavOrd().resolve(this), tbl);

    ExportOp op = ExportOp.make(ot, baos);
    ex.export(op);
    baos.flush();

    BBlobPart ret = new BBlobPart("details.pdf", BBlob.make(baos.toByteArray()));
    try{ ret.setMimeType("application/pdf"); } catch(Throwable e){}

    return ret;
  }


  public static class Summary
  {
    public String meter;
    public String quantity;
    public String averageRate;
    public String cost;
  }

  /**
   * Shared by all invoices and returned by getIcon.
   */
  private static BIcon icon = BIcon.std("dollarBill.png");
}
