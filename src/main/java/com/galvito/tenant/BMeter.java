package com.galvito.tenant;

import com.galvito.tenant.util.BTbsObject;

import java.util.Vector;

import javax.baja.agent.BPxView;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.history.BCapacity;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.TextUtil;
import javax.baja.schedule.BNumericSchedule;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * Abstract base of the tenant meters. Subclasses supply the current
 * quantity and whether the meter is active; this class records the
 * invoice history and keeps the running totals.
 */
public abstract class BMeter
  extends BTbsObject
{

  public static final String PX = "module://kodarotenant/px/";
  
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
////////////////////////////////////////////////////////////////
// Property "title"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code title} property.
 * @see #getTitle
 * @see #setTitle
 */
public static final Property title = newProperty(256, "Lights/AC/Electricity...", null);

/**
 * Get the {@code title} property.
 * @see #title
 */
public String getTitle() { return getString(title); }

/**
 * Set the {@code title} property.
 * @see #title
 */
public void setTitle(String v) { setString(title, v, null); }

////////////////////////////////////////////////////////////////
// Property "description"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code description} property.
 * @see #getDescription
 * @see #setDescription
 */
public static final Property description = newProperty(0, "", null);

/**
 * Get the {@code description} property.
 * @see #description
 */
public String getDescription() { return getString(description); }

/**
 * Set the {@code description} property.
 * @see #description
 */
public void setDescription(String v) { setString(description, v, null); }

////////////////////////////////////////////////////////////////
// Property "wholeQuantities"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code wholeQuantities} property.
 * True for Meters that should be tallied using whole numbers for
 * quantity only (such as elevators).
 * @see #getWholeQuantities
 * @see #setWholeQuantities
 */
public static final Property wholeQuantities = newProperty(256, false, null);

/**
 * Get the {@code wholeQuantities} property.
 * True for Meters that should be tallied using whole numbers for
 * quantity only (such as elevators).
 * @see #wholeQuantities
 */
public boolean getWholeQuantities() { return getBoolean(wholeQuantities); }

/**
 * Set the {@code wholeQuantities} property.
 * True for Meters that should be tallied using whole numbers for
 * quantity only (such as elevators).
 * @see #wholeQuantities
 */
public void setWholeQuantities(boolean v) { setBoolean(wholeQuantities, v, null); }

////////////////////////////////////////////////////////////////
// Property "unitSymbol"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code unitSymbol} property.
 * Display on the screen ends with ... @ $amount / unit
 * @see #getUnitSymbol
 * @see #setUnitSymbol
 */
public static final Property unitSymbol = newProperty(256, "Hr", null);

/**
 * Get the {@code unitSymbol} property.
 * Display on the screen ends with ... @ $amount / unit
 * @see #unitSymbol
 */
public String getUnitSymbol() { return getString(unitSymbol); }

/**
 * Set the {@code unitSymbol} property.
 * Display on the screen ends with ... @ $amount / unit
 * @see #unitSymbol
 */
public void setUnitSymbol(String v) { setString(unitSymbol, v, null); }

////////////////////////////////////////////////////////////////
// Property "active"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code active} property.
 * Used mainly by the poll() method to cause polling
 * @see #getActive
 * @see #setActive
 */
public static final Property active = newProperty(259, false, null);

/**
 * Get the {@code active} property.
 * Used mainly by the poll() method to cause polling
 * @see #active
 */
public boolean getActive() { return getBoolean(active); }

/**
 * Set the {@code active} property.
 * Used mainly by the poll() method to cause polling
 * @see #active
 */
public void setActive(boolean v) { setBoolean(active, v, null); }

////////////////////////////////////////////////////////////////
// Property "activityBegan"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code activityBegan} property.
 * Time at which the meter began. The meter is generally
 * logged regularly changing its active status so the meter
 * should be queried for this property.
 * @see #getActivityBegan
 * @see #setActivityBegan
 */
public static final Property activityBegan = newProperty(257, BAbsTime.NULL, BFacets.make("showTimeZone", BBoolean.FALSE));

/**
 * Get the {@code activityBegan} property.
 * Time at which the meter began. The meter is generally
 * logged regularly changing its active status so the meter
 * should be queried for this property.
 * @see #activityBegan
 */
public BAbsTime getActivityBegan() { return (BAbsTime)get(activityBegan); }

/**
 * Set the {@code activityBegan} property.
 * Time at which the meter began. The meter is generally
 * logged regularly changing its active status so the meter
 * should be queried for this property.
 * @see #activityBegan
 */
public void setActivityBegan(BAbsTime v) { set(activityBegan, v, null); }

////////////////////////////////////////////////////////////////
// Property "user"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code user} property.
 * Account holder for which the meter is being tracked.
 * @see #getUser
 * @see #setUser
 */
public static final Property user = newProperty(259, "", null);

/**
 * Get the {@code user} property.
 * Account holder for which the meter is being tracked.
 * @see #user
 */
public String getUser() { return getString(user); }

/**
 * Set the {@code user} property.
 * Account holder for which the meter is being tracked.
 * @see #user
 */
public void setUser(String v) { setString(user, v, null); }

////////////////////////////////////////////////////////////////
// Property "currentCharges"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code currentCharges} property.
 * Amount charged for the current accumulated amount.
 * @see #getCurrentCharges
 * @see #setCurrentCharges
 */
public static final Property currentCharges = newProperty(257, 0, BFacets.make("precision", BDouble.make(2)));

/**
 * Get the {@code currentCharges} property.
 * Amount charged for the current accumulated amount.
 * @see #currentCharges
 */
public double getCurrentCharges() { return getDouble(currentCharges); }

/**
 * Set the {@code currentCharges} property.
 * Amount charged for the current accumulated amount.
 * @see #currentCharges
 */
public void setCurrentCharges(double v) { setDouble(currentCharges, v, null); }

////////////////////////////////////////////////////////////////
// Property "currentConsumption"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code currentConsumption} property.
 * Amount that the meter currently reads.
 * @see #getCurrentConsumption
 * @see #setCurrentConsumption
 */
public static final Property currentConsumption = newProperty(257, 0, BFacets.make("precision", BDouble.make(2)));

/**
 * Get the {@code currentConsumption} property.
 * Amount that the meter currently reads.
 * @see #currentConsumption
 */
public double getCurrentConsumption() { return getDouble(currentConsumption); }

/**
 * Set the {@code currentConsumption} property.
 * Amount that the meter currently reads.
 * @see #currentConsumption
 */
public void setCurrentConsumption(double v) { setDouble(currentConsumption, v, null); }

////////////////////////////////////////////////////////////////
// Property "currentConsumptionMax"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code currentConsumptionMax} property.
 * Upper bound for the current consumption, doubled as needed.
 * @see #getCurrentConsumptionMax
 * @see #setCurrentConsumptionMax
 */
public static final Property currentConsumptionMax = newProperty(259, 2, BFacets.make("precision", BDouble.make(0)));

/**
 * Get the {@code currentConsumptionMax} property.
 * Upper bound for the current consumption, doubled as needed.
 * @see #currentConsumptionMax
 */
public double getCurrentConsumptionMax() { return getDouble(currentConsumptionMax); }

/**
 * Set the {@code currentConsumptionMax} property.
 * Upper bound for the current consumption, doubled as needed.
 * @see #currentConsumptionMax
 */
public void setCurrentConsumptionMax(double v) { setDouble(currentConsumptionMax, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceConsumption"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code invoiceConsumption} property.
 * Consumption of the current invoice period. This is the baseConsumption
 * plus the current consumption while the meter is active.
 * @see #getInvoiceConsumption
 * @see #setInvoiceConsumption
 */
public static final Property invoiceConsumption = newProperty(257, 0.0, BFacets.make("precision", BDouble.make(2)));

/**
 * Get the {@code invoiceConsumption} property.
 * Consumption of the current invoice period. This is the baseConsumption
 * plus the current consumption while the meter is active.
 * @see #invoiceConsumption
 */
public double getInvoiceConsumption() { return getDouble(invoiceConsumption); }

/**
 * Set the {@code invoiceConsumption} property.
 * Consumption of the current invoice period. This is the baseConsumption
 * plus the current consumption while the meter is active.
 * @see #invoiceConsumption
 */
public void setInvoiceConsumption(double v) { setDouble(invoiceConsumption, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceConsumptionMax"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code invoiceConsumptionMax} property.
 * Upper bound for the invoice consumption, doubled as needed.
 * @see #getInvoiceConsumptionMax
 * @see #setInvoiceConsumptionMax
 */
public static final Property invoiceConsumptionMax = newProperty(259, 2, BFacets.make("precision", BDouble.make(0)));

/**
 * Get the {@code invoiceConsumptionMax} property.
 * Upper bound for the invoice consumption, doubled as needed.
 * @see #invoiceConsumptionMax
 */
public double getInvoiceConsumptionMax() { return getDouble(invoiceConsumptionMax); }

/**
 * Set the {@code invoiceConsumptionMax} property.
 * Upper bound for the invoice consumption, doubled as needed.
 * @see #invoiceConsumptionMax
 */
public void setInvoiceConsumptionMax(double v) { setDouble(invoiceConsumptionMax, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceCharges"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code invoiceCharges} property.
 * The baseCharges plus the currentCharges while the meter is active.
 * @see #getInvoiceCharges
 * @see #setInvoiceCharges
 */
public static final Property invoiceCharges = newProperty(257, 0.0, BFacets.make("precision", BDouble.make(2)));

/**
 * Get the {@code invoiceCharges} property.
 * The baseCharges plus the currentCharges while the meter is active.
 * @see #invoiceCharges
 */
public double getInvoiceCharges() { return getDouble(invoiceCharges); }

/**
 * Set the {@code invoiceCharges} property.
 * The baseCharges plus the currentCharges while the meter is active.
 * @see #invoiceCharges
 */
public void setInvoiceCharges(double v) { setDouble(invoiceCharges, v, null); }

////////////////////////////////////////////////////////////////
// Property "invoiceSubtotal"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code invoiceSubtotal} property.
 * @see #getInvoiceSubtotal
 * @see #setInvoiceSubtotal
 */
public static final Property invoiceSubtotal = newProperty(257, 0.0, BFacets.make("precision", BDouble.make(2)));

/**
 * Get the {@code invoiceSubtotal} property.
 * @see #invoiceSubtotal
 */
public double getInvoiceSubtotal() { return getDouble(invoiceSubtotal); }

/**
 * Set the {@code invoiceSubtotal} property.
 * @see #invoiceSubtotal
 */
public void setInvoiceSubtotal(double v) { setDouble(invoiceSubtotal, v, null); }

////////////////////////////////////////////////////////////////
// Property "rate"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code rate} property.
 * The rate currently applied, taken from rateIn.
 * @see #getRate
 * @see #setRate
 */
public static final Property rate = newProperty(257, 0.0, BFacets.make("precision", BDouble.make(5)));

/**
 * Get the {@code rate} property.
 * The rate currently applied, taken from rateIn.
 * @see #rate
 */
public double getRate() { return getDouble(rate); }

/**
 * Set the {@code rate} property.
 * The rate currently applied, taken from rateIn.
 * @see #rate
 */
public void setRate(double v) { setDouble(rate, v, null); }

////////////////////////////////////////////////////////////////
// Property "meterOut"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code meterOut} property.
 * True while the meter is active.
 * @see #getMeterOut
 * @see #setMeterOut
 */
public static final Property meterOut = newProperty(266, new BStatusBoolean(false), null);

/**
 * Get the {@code meterOut} property.
 * True while the meter is active.
 * @see #meterOut
 */
public BStatusBoolean getMeterOut() { return (BStatusBoolean)get(meterOut); }

/**
 * Set the {@code meterOut} property.
 * True while the meter is active.
 * @see #meterOut
 */
public void setMeterOut(BStatusBoolean v) { set(meterOut, v, null); }

////////////////////////////////////////////////////////////////
// Property "isRateLinked"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code isRateLinked} property.
 * True for Meters where the rate is associated with a basic
 * schedule eg: evening, weekend, etc. The rate schedule itself is
 * used instead of a single rate as the source of rate truth.
 * @see #getIsRateLinked
 * @see #setIsRateLinked
 */
public static final Property isRateLinked = newProperty(259, false, null);

/**
 * Get the {@code isRateLinked} property.
 * True for Meters where the rate is associated with a basic
 * schedule eg: evening, weekend, etc. The rate schedule itself is
 * used instead of a single rate as the source of rate truth.
 * @see #isRateLinked
 */
public boolean getIsRateLinked() { return getBoolean(isRateLinked); }

/**
 * Set the {@code isRateLinked} property.
 * True for Meters where the rate is associated with a basic
 * schedule eg: evening, weekend, etc. The rate schedule itself is
 * used instead of a single rate as the source of rate truth.
 * @see #isRateLinked
 */
public void setIsRateLinked(boolean v) { setBoolean(isRateLinked, v, null); }

////////////////////////////////////////////////////////////////
// Property "rateIn"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code rateIn} property.
 * Rate input; the meter only runs while it is nonzero, unless
 * no-cost events are logged.
 * @see #getRateIn
 * @see #setRateIn
 */
public static final Property rateIn = newProperty(256, new BStatusNumeric(0.0), BFacets.make("precision", BDouble.make(5)));

/**
 * Get the {@code rateIn} property.
 * Rate input; the meter only runs while it is nonzero, unless
 * no-cost events are logged.
 * @see #rateIn
 */
public BStatusNumeric getRateIn() { return (BStatusNumeric)get(rateIn); }

/**
 * Set the {@code rateIn} property.
 * Rate input; the meter only runs while it is nonzero, unless
 * no-cost events are logged.
 * @see #rateIn
 */
public void setRateIn(BStatusNumeric v) { set(rateIn, v, null); }

////////////////////////////////////////////////////////////////
// Property "historyCapacity"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code historyCapacity} property.
 * The historyCapacity is the capacity at which only the most
 * recent max records are kept.
 * @see #getHistoryCapacity
 * @see #setHistoryCapacity
 */
public static final Property historyCapacity = newProperty(0, BCapacity.UNLIMITED, null);

/**
 * Get the {@code historyCapacity} property.
 * The historyCapacity is the capacity at which only the most
 * recent max records are kept.
 * @see #historyCapacity
 */
public BCapacity getHistoryCapacity() { return (BCapacity)get(historyCapacity); }

/**
 * Set the {@code historyCapacity} property.
 * The historyCapacity is the capacity at which only the most
 * recent max records are kept.
 * @see #historyCapacity
 */
public void setHistoryCapacity(BCapacity v) { set(historyCapacity, v, null); }

////////////////////////////////////////////////////////////////
// Property "hid"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code hid} property.
 * Encoded id of the invoice history.
 * @see #getHid
 * @see #setHid
 */
public static final Property hid = newProperty(68, "", null);

/**
 * Get the {@code hid} property.
 * Encoded id of the invoice history.
 * @see #hid
 */
public String getHid() { return getString(hid); }

/**
 * Set the {@code hid} property.
 * Encoded id of the invoice history.
 * @see #hid
 */
public void setHid(String v) { setString(hid, v, null); }

////////////////////////////////////////////////////////////////
// Property "MeterSummary"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code MeterSummary} property.
 * Px view summarizing the meter.
 * @see #getMeterSummary
 * @see #setMeterSummary
 */
public static final Property MeterSummary = newProperty(0, new BPxView(BOrd.NULL), null);

/**
 * Get the {@code MeterSummary} property.
 * Px view summarizing the meter.
 * @see #MeterSummary
 */
public BPxView getMeterSummary() { return (BPxView)get(MeterSummary); }

/**
 * Set the {@code MeterSummary} property.
 * Px view summarizing the meter.
 * @see #MeterSummary
 */
public void setMeterSummary(BPxView v) { set(MeterSummary, v, null); }

////////////////////////////////////////////////////////////////
// Property "MeterConfig"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code MeterConfig} property.
 * Px view for configuring the meter.
 * @see #getMeterConfig
 * @see #setMeterConfig
 */
public static final Property MeterConfig = newProperty(0, new BPxView(BOrd.NULL), null);

/**
 * Get the {@code MeterConfig} property.
 * Px view for configuring the meter.
 * @see #MeterConfig
 */
public BPxView getMeterConfig() { return (BPxView)get(MeterConfig); }

/**
 * Set the {@code MeterConfig} property.
 * Px view for configuring the meter.
 * @see #MeterConfig
 */
public void setMeterConfig(BPxView v) { set(MeterConfig, v, null); }

////////////////////////////////////////////////////////////////
// Action "poll"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code poll} action.
 * @see #poll()
 */
public static final Action poll = newAction(2052, null);

/**
 * Invoke the {@code poll} action.
 * @see #poll
 */
@Override
public void poll() { invoke(poll, null, null); }

////////////////////////////////////////////////////////////////
// Action "update"
////////////////////////////////////////////////////////////////

/**
 * Slot for the {@code update} action.
 * @see #update()
 */
public static final Action update = newAction(2052, null);

/**
 * Invoke the {@code update} action.
 * @see #update
 */
public void update() { invoke(update, null, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BMeter.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

public BMeter asMeter() { return this; }  // To avoid some casting

  /**
   * At steady state, simple daily meters are forced active and only their totals are rebuilt. All
   * other meters run a full update.
   */
  @Override
  public void atSteadyState() { 
    if (isSimpleDailyMeter()) {
      setActive(true);
      computeInvoiceStats();
    } else {
      update(); 
    }
  }


  /**
   * Cost of an override event. When rateIn is linked to a numeric
   * schedule, the scheduled rates over the event are used.
   *
   * @param  event the override event
   * @return       the cost of the event
   */
  public double calculateCost(BOverrideEvent event) {
    if (!getIsRateLinked())
      return cost(event.getStart(), event.getEnd(), getRateIn());
    
    BComponent src = null;
    BLink[] links = getLinks(rateIn);
    
    // Links are scanned from last to first and the first numeric schedule found wins. Exceptions
    // from unresolvable sources are ignored. src may be left holding a non-schedule component,
    // which is why the check after the loop is needed.
    for (int i = links.length; --i >= 0;) {
      try {
        src = links[i].getSourceComponent();
        
        if ((src instanceof BNumericSchedule))
          break;
      } catch (Exception e) {
      }
    }
    
    if (!(src instanceof BNumericSchedule))
      return cost(event.getStart(), event.getEnd(), getRateIn());
    
    BNumericSchedule schedule = (BNumericSchedule) src;
    BAbsTime start = event.getStart();
    BAbsTime end = event.getEnd();
    BAbsTime next = null;
    double cost = 0;
    
    // The event is split at each point where the schedule's output changes, and each piece is
    // priced at the output in effect at its start. For example, with a change at 18:00, an event
    // from 17:00 to 19:00 is priced as 17–18 at the first rate plus 18–19 at the second. A next
    // time of null or past end is clamped to end, so the loop always finishes.
    while (start.isBefore(end)) {
      next = schedule.nextOutputSource(start, end);
      
      if (next == null)
        next = end;
      else if (next.isAfter(end))
        next = end;
      
      cost += cost(start, next, (BStatusNumeric) schedule.getOutput(start));
      start = next;
    }
    
    return cost;
  }


  /**
   * Cost is hours times rate. For example, 90 minutes at a rate of 2.0 gives 1.5 × 2.0 = 3.0. An
   * invalid rate status or a reversed interval costs 0.
   */
  private double cost(BAbsTime s, BAbsTime e, BStatusNumeric rate) {
    if (!rate.getStatus().isValid())
      return 0;
    
    double millis = e.getMillis() - s.getMillis();
    
    return (millis < 0) ? 0 : (millis / 3600000.0 * rate.getValue());
  }


  /**
   * It is important to recalculate the meter as these properties change.
   *
   * @param  p
   * @param  cx
   */
  @Override
  public void changed(Property p, Context cx) {
    // Changes are only acted on while running. A rateIn change always re-evaluates. A change to a
    // slot named meterIn re-evaluates only when it would flip the active state.
    if (isRunning()) {
      if (p == rateIn)
        update();
      
      if (p.getName().equals("meterIn") && (getActive() != shouldBeActive()))
        update();
    }
    
    super.changed(p, cx);
  }


  /**
   * When hid is empty, an id from the parent's name and this meter's name is encoded and stored,
   * and the id is always decoded from hid after that.
   */
  public BHistoryId getHistoryId() {
    String hid = getHid();
    
    if ("".equals(hid)) {
      hid = BHistoryId.make(getParent().getName(), getName()).encodeToString();
      setHid(hid);
    }
    
    return (BHistoryId) (BHistoryId.DEFAULT.decodeFromString(hid));
  }


  /**
   * Convenience utility.
   *
   * @param  start start of the period
   * @param  end   end of the period
   * @return       total charges of the invoice records in the period
   */
  public double getInvoiceAmount(BAbsTime start, BAbsTime end) {
    // The sum of charges of the records returned by getInvoiceRecords; it is 0 when there are
    // none.
    double ret = 0;
    BInvoiceRecord[] records = getInvoiceRecords(start, end);
    
    for (int i = 0; i < records.length; i++) {
      ret += records[i].getCharges();
    }
    
    return ret;
  }


  /**
   * Returns an empty array when there is no database, no history, or a lookup error. Each record
   * is copied and stamped with this meter's title, so the stored records are not modified. A
   * failure during the query returns whatever records were collected before it.
   */
  public BInvoiceRecord[] getInvoiceRecords(BAbsTime start, BAbsTime end) {
    BIHistory history = null;
    
    try {
      BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
      BHistoryDatabase db = service.getDatabase(); // may be null
      
      if (db == null)
        return new BInvoiceRecord[0];
      
      HistoryDatabaseConnection hConn = db.getDbConnection(null);
      BHistoryId id = getHistoryId();
      
      try {
        if (!hConn.exists(id))
          return new BInvoiceRecord[0];
        
        history = hConn.getHistory(id);
      } finally {
        hConn.close();
      }
    } catch (Exception x) {
      getOwner().getLog().error("History problem", x);
      return new BInvoiceRecord[0];
    }
    
    Vector v = new Vector();
    
    try {
      BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
      BHistoryDatabase db = service.getDatabase();
      HistoryDatabaseConnection hConn = db.getDbConnection(null);
      try {
        BITable<BHistoryRecord> results = hConn.timeQuery(history, start, end);
        TableCursor cursor = results.cursor();
        try {
          String myName = getTitle();
          BInvoiceRecord rec = null;

          while (cursor.next()) {
            rec = (BInvoiceRecord) cursor.get();
            rec = (BInvoiceRecord) rec.newCopy(true);
            rec.setMeter(myName);
            v.addElement(rec);
          }
        } finally {
          cursor.close();
        }
      } finally {
        hConn.close();
      }
    } catch (Exception x) {
      getOwner().getLog().error("History problem", x);
    }
    
    BInvoiceRecord[] ret = new BInvoiceRecord[v.size()];
    v.copyInto(ret);
    return ret;
  } // getInvoiceRecords


  public void doPoll() {
    if (getActive()) {
      double curQty = getCurrentQuantity();
      double curCon = getCurrentConsumption();
      
      // Consumption is refreshed on the first poll (while it is still 0) or whenever the subclass
      // quantity changes. Charges and invoice totals are rebuilt from the new reading and the base
      // values kept by computeInvoiceStats.
      if ((curCon == 0) || (curCon != curQty)) {
        setCurrentConsumption(curCon = curQty);
        
        // The display maxima only grow, by doubling. For example, a max of 2 with consumption 7
        // goes 2 → 4 → 8.
        while (getCurrentConsumptionMax() < curCon) {
          setCurrentConsumptionMax(getCurrentConsumptionMax() * 2);
        }
        
        setCurrentCharges(curCon * getRate());
        setInvoiceConsumption(baseConsumption + curCon);
        
        while (getInvoiceConsumptionMax() < getInvoiceConsumption()) {
          setInvoiceConsumptionMax(getInvoiceConsumptionMax() * 2);
        }
        
        setInvoiceCharges(baseCharges + getCurrentCharges());
      }
      
      // A change of day since activityBegan forces an update, so a running event is billed and
      // restarted at least once per day.
      if (Clock.time().getDay() != getActivityBegan().getDay())
        update();
    } else {
      // After the meter goes inactive, the running values are cleared once, falling back to the
      // invoice base values. The check on currentCharges keeps later polls from repeating this.
      if (getCurrentCharges() != 0) {
        while (getCurrentConsumptionMax() < getCurrentConsumption())
          setCurrentConsumptionMax(getCurrentConsumptionMax() * 2);
        
        while (getInvoiceConsumptionMax() < getInvoiceConsumption())
          setInvoiceConsumptionMax(getInvoiceConsumptionMax() * 2);
        
        setInvoiceConsumption(baseConsumption);
        setInvoiceCharges(baseCharges);
        setCurrentConsumption(0.0);
        setCurrentCharges(0.0);
      }
    }
  }


  public synchronized void doUpdate() {
    // The link flag is refreshed even before steady state, so calculateCost sees the current
    // wiring.
    setIsRateLinked(isLinkTarget(rateIn));
    
    // Before steady state nothing is billed or changed beyond the link flag.
    if (!Sys.atSteadyState())
      return;
    
    BAbsTime now = Clock.time();
    int hour = now.getHour();
    int minute = now.getMinute();
    
    // Simple daily meters always use midnight of the current day as the event time.
    if (isSimpleDailyMeter()) {
      hour = 0;
      minute = 0;
    } else {
      // The time is snapped to whole minutes so record boundaries line up. For example, 10:07:45
      // becomes 10:08, 10:59:45 becomes 11:00 and 10:07:20 stays 10:07. Any time before 00:05
      // snaps back to 00:00 so the day starts at midnight.
      if ((hour == 0) && (minute < 5))
        minute = 0;
      else if (((minute % 5) != 0) && (now.getSecond() > 30))
        minute++;
    }
    
    now = BAbsTime.make(now.getYear(), now.getMonth(), now.getDay(), hour, 0, 0, 0).add(BRelTime.makeMinutes(minute));
    
    //Most important thing is to invoice the previously begun event at current rate
    if (getActive() && ((getRate() != 0) || (getLogNoCostEvents())) && now.isAfter(getActivityBegan())) {
      BInvoiceRecord rec = new BInvoiceRecord();
      rec.setStart(getActivityBegan());
      rec.setEnd(now);
      rec.setRate(getRate());
      rec.setQuantity(getCurrentQuantity());
      rec.setUser(getUser());
      addRecord(rec);
    }
    
    //To check if meter should be active at this point of time.
    if (shouldBeActive()) {
      setActive(true);
      // Set meterOut.
      setMeterOut(new BStatusBoolean(true));
      
      // activityBegan is only moved, and setMeterStart only called, when the snapped time differs.
      // A repeated update in the same minute therefore does not restart the subclass's meter.
      if (!now.equivalent(getActivityBegan())) {
        // If this is an actual change to the meter, tell the class
        setActivityBegan(now);
        setMeterStart();
      }
    } else {
      setActive(false);
      // Set meterOut.
      setMeterOut(new BStatusBoolean(false));
    }
    
    //update invoice stats
    computeInvoiceStats();
  } // doUpdate


  /**
   * Subclasses override this to keep and log zero-charge events.
   */
  public boolean getLogNoCostEvents() {
    return false;
  }


  @Override
  public BPollFrequency getPollFrequency() {
    return BPollFrequency.fast;
  }


  public boolean isParentLegal(BComponent parent) {
    return (parent instanceof BSuite);
  }


  @Override
  public void started() throws Exception {
    // A history id is only made here once the station is at steady state and hid is still empty.
    if (Sys.atSteadyState() && getHid().equals(""))
      makeNewId();
    
    super.started();
  }


  @Override
  public void stopped() throws Exception {
    if (!isSimpleDailyMeter())
      doUpdate();
    
    super.stopped();
  }


  protected abstract double getCurrentQuantity();

  protected abstract boolean isMeterActive();

  protected abstract void setMeterStart();

  /**
   * Records are dropped when the charge is zero (unless no-cost events are logged), is NaN or
   * infinite, or covers less than one minute between its start and its timestamp.
   */
  protected void addRecord(BInvoiceRecord record) {
    double amt = record.getCharges();
    
    if ((amt == 0) && (!getLogNoCostEvents()))
      return;
    
    if (Double.isNaN(amt) || Double.isInfinite(amt))
      return;
    
    long start = record.getStart().getMillis();
    long end = record.getTimestamp().getMillis();
    
    // Records shorter than a minute are not kept
    if ((end - start) < (1000 * 60))
      return;
    
    try {
      BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
      BHistoryDatabase db = service.getDatabase();
      
      if (db == null) {
        // The failure is reported through the owner's error handler and the record is not written.
        getOwner().handleError(getTenant(), "Could not find history database", new Exception());
        return;
      }
      
      HistoryDatabaseConnection hConn = db.getDbConnection(null);
      try {
        BHistoryId id = getHistoryId();
      
        BHistoryConfig config = new BHistoryConfig(id, BTypeSpec.make(BInvoiceRecord.TYPE));
        config.setSource(BOrdList.make(getSlotPathOrd()));
        config.setTimeZone(Clock.time().getTimeZone());
        config.setCapacity(getHistoryCapacity());
      
        // History capacity is applied only when an existing history is reconfigured. A history
        // created through makeNewId gets the default capacity.
        if (hConn.exists(id))
          hConn.reconfigureHistory(config);
        else {
          // When no history exists under the stored id, a fresh id is built from the owner, tenant,
          // meter display names and handle, and is stored in hid.
          id = makeNewId();
          config = new BHistoryConfig(id, BTypeSpec.make(BInvoiceRecord.TYPE));
          config.setSource(BOrdList.make(getSlotPathOrd()));
          config.setTimeZone(Clock.time().getTimeZone());
        
          if (!hConn.exists(id))
            hConn.createHistory(config);
          else
            hConn.reconfigureHistory(config);
        }
      
        BIHistory history = hConn.getHistory(id);
        BAbsTime lastEnd = hConn.getLastTimestamp(history);
      
        // Append only when this record does not start before the last stored timestamp, so history
        // stays in time order. An older record is silently skipped.
        if (!record.getStart().isBefore(lastEnd)) {
          // Don't try and do this if out of order
          hConn.append(history, record);
          hConn.flush(history);
        }
      } finally {
        hConn.close();
      }
    } catch (Exception e) {
      getOwner().handleError(getTenant(), "History problem", e);
    }
  } // addRecord


  /**
   * Base totals are the sums of charges and quantities over the invoice records between the
   * tenant's last and next invoice dates.
   */
  protected void computeInvoiceStats() {
    double consumption = 0;
    double subtotal = 0;
    // The tenant's last and next invoice dates mark the current invoice period.
    BAbsTime start = getTenant().getLastInvoice().toAbsTime();
    BAbsTime end = getTenant().getNextInvoice().toAbsTime();
    
    BInvoiceRecord[] records = getInvoiceRecords(start, end);
    
    for (int i = 0; i < records.length; i++) {
      subtotal += records[i].getCharges();
      consumption += records[i].getQuantity();
    }
    
    baseConsumption = consumption;
    baseCharges = subtotal;
    
    // While active, doPoll publishes the invoice values as base plus current, so here they are
    // only written when inactive.
    if (!getActive()) {
      setInvoiceConsumption(baseConsumption);
      setInvoiceCharges(baseCharges);
    }
  } // computeInvoiceStats


  protected boolean isSimpleDailyMeter() {
    return false;
  }


  /**
   * Rate schedules default to an ok output of 0, which shouldBeActive treats as not active. They
   * use five-digit precision to match rateIn and remove expired events.
   */
  protected static BNumericSchedule makeRateSchedule() {
    BNumericSchedule ret = new BNumericSchedule();
    ret.setDefaultOutput(new BStatusNumeric(0.0, BStatus.ok));
    ret.setFacets(BFacets.make("precision", BInteger.make(5)));
    ret.setCleanupExpiredEvents(true);
    ret.add("RateConfig", new BPxView(BOrd.make(PX + "RateConfig.px")), 256);
    return ret;
  }


  /**
   * With whole quantities, fractions above 0.005 round up and the rest are dropped. For example,
   * 3.2 becomes 4 and 3.004 becomes 3.
   */
  protected double quantity(double val) {
    if (getWholeQuantities()) {
      double diff = (val % 1);
      
      if (diff > .005) // round any fraction above .005 up
        val = val - diff + 1;
      else
        val -= diff;
    }
    
    return val;
  }


  synchronized void clearOldHistory(BAbsTime before, Context cx) {
    try {
      BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
      BHistoryDatabase db = service.getDatabase();
      
      if (db == null)
        return;
      
      HistoryDatabaseConnection hConn = db.getDbConnection(null);
      try {
        BHistoryId id = getHistoryId();
      
        if (!hConn.exists(id))
          return;
      
        // A null cutoff deletes the whole history rather than clearing records.
        if (before == null) {
          hConn.deleteHistory(id);
          return;
        }
      
        BIHistory history = hConn.getHistory(id);
      
        if (hConn.getRecordCount(history) == 0)
          return;
      
        BAbsTime first = hConn.getFirstTimestamp(history);
      
        if (first.isNull())
          return;
      
        // Records are only cleared when the oldest record is before the cutoff. Errors are logged as
        // warnings and not rethrown.
        if (first.isBefore(before))
          hConn.clearOldRecords(id, before);
      } finally {
        hConn.close();
      }
    } catch (Exception x) {
      getOwner().getLog().warning("Clearing history of " + toPathString(), x);
      return;
    }
  } // clearOldHistory


  private BHistoryId makeNewId() {
    String device = getOwner().getDisplayName(null);
    device = scrubName(device);
    device = SlotPath.escape(device);
    
    String history = getTenant().getDisplayName(null);
    history += "_" + getDisplayName(null);
    // The handle is appended so meters with the same display names still get distinct history ids.
    history += ("_" + getHandle().toString());
    history = scrubName(history);
    history = SlotPath.escape(history);
    
    BHistoryId ret = BHistoryId.make(device, history);
    setHid(ret.encodeToString());
    return ret;
  }


  /**
   * Working from the end, '#' is removed and any other non-letter, non-digit becomes '_'. Runs of
   * '_' are then collapsed. For example, "Suite #1 A" becomes "Suite_1_A".
   */
  private String scrubName(String s) {
    StringBuffer buf = new StringBuffer(s);

    for (int j = buf.length(); --j >= 0;) {
      char ch = buf.charAt(j);
      
      if (!Character.isLetterOrDigit(ch)) {
        if (ch == '#')
          buf.deleteCharAt(j);
        else
          buf.setCharAt(j, '_');
      }
    }
    
    s = buf.toString();
    
    while (s.indexOf("__") >= 0)
      s = TextUtil.replace(s, "__", "_");
    
    // Over 44 characters, all underscores are removed first. If it is still too long, only the
    // last 44 characters are kept, so the handle suffix survives.
    if (s.length() > 44)
      s = TextUtil.replace(s, "_", "");
    
    if (s.length() > 44) {
      s = s.substring(s.length() - 44);
    }
    
    return s;
  }


  /**
   * This has a side effect: it sets rate from rateIn on every call, and to 0 when rateIn has a
   * null status or is zero. Callers therefore refresh rate just by asking whether the meter should
   * run.
   */
  private boolean shouldBeActive() {
    // Rate input decides the rate
    BStatusNumeric in = getRateIn();
    // a null status means no rate is supplied
    if (in.getStatus().isNull()) {
      setRate(0.0);
      return false;
    }
    
    // Must have a nonzero rate unless logging no cost
    if ((in.getValue() == 0) && (!getLogNoCostEvents())) {
      setRate(0.0);
      return false;
    }
    
    // Rate is set before the subclass is asked about activity, so an event that starts here is
    // recorded at the rate in force when it began.
    setRate(in.getValue());
    
    return isMeterActive();
  }


  ///////////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////////
  protected double baseCharges = 0;
  protected double baseConsumption = 0;
  protected double lastMeterReading = 0;

}
