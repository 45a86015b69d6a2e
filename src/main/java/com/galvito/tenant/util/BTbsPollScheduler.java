package com.galvito.tenant.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  <code>BTbsPollScheduler</code> provides service level subscriptions
 *  within the station. Each poll scheduler provided runs in it's own
 *  thread. This scheduler is to ensure equal southern subscription update.
 *  It shares three threads globally across all TBS buildings and runs
 *  with the priorities assigned to each TBS entity.
 */
public class BTbsPollScheduler
    extends BComponent
{
    /*-
    class BTbsPollScheduler
    {
        properties
        {
            fastCount: int 
                default{ [ 0 ] } 
                flags { readonly }

            normalCount: int
                default{ [ 0 ] } 
                flags { readonly }
           
            slowCount: int
                default{ [ 0 ] } 
                flags { readonly }
        }
    }
    +*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "fastCount"

  /**
   * Slot for the <code>fastCount</code> property.
   * @see #getFastCount
   * @see #setFastCount
   */
  public static final Property fastCount = newProperty(Flags.READONLY, 0,null);
  
  /**
   * Get the <code>fastCount</code> property.
   * @see #fastCount
   */
  public int getFastCount() { return getInt(fastCount); }
  
  /**
   * Set the <code>fastCount</code> property.
   * @see #fastCount
   */
  public void setFastCount(int v) { setInt(fastCount,v,null); }
      
  //endregion Property "fastCount"

  //region Property "normalCount"

  /**
   * Slot for the <code>normalCount</code> property.
   * @see #getNormalCount
   * @see #setNormalCount
   */
  public static final Property normalCount = newProperty(Flags.READONLY, 0,null);
  
  /**
   * Get the <code>normalCount</code> property.
   * @see #normalCount
   */
  public int getNormalCount() { return getInt(normalCount); }
  
  /**
   * Set the <code>normalCount</code> property.
   * @see #normalCount
   */
  public void setNormalCount(int v) { setInt(normalCount,v,null); }
      
  //endregion Property "normalCount"

  //region Property "slowCount"

  /**
   * Slot for the <code>slowCount</code> property.
   * @see #getSlowCount
   * @see #setSlowCount
   */
  public static final Property slowCount = newProperty(Flags.READONLY, 0,null);
  
  /**
   * Get the <code>slowCount</code> property.
   * @see #slowCount
   */
  public int getSlowCount() { return getInt(slowCount); }
  
  /**
   * Set the <code>slowCount</code> property.
   * @see #slowCount
   */
  public void setSlowCount(int v) { setInt(slowCount,v,null); }
      
  //endregion Property "slowCount"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  /** Type for this class. */
  public static final Type TYPE = Sys.loadType(BTbsPollScheduler.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    
    /**
     * Returns false.
     * 
     * @return false
     */
    public boolean isNavChild()
    {
        return false;  
    }
    
    /**
     * Subscribe the provides object into the passed in scheduler 
     * as defined from the passed in object.
     * 
     * @param  obj  java object implementing <code>BTbsObject</code> 
     *              class in order to be polled.                 
     */
    public void subscribe(BTbsObject obj) 
    { 
        switch(obj.getPollFrequency().getOrdinal())
        {
            case( 0 ): { fast.subscribe(obj);   break; } 
            case( 1 ): { normal.subscribe(obj);   break; } 
            case( 2 ): { slow.subscribe(obj);   break; } 

            default: { break; }
        }
        
        updateCounts();        
    }
    
    public void updateCounts()
    {
        setFastCount(fast.count());
        setNormalCount(normal.count());
        setSlowCount(slow.count());
    }

    /**
     * Unsubscribe the provides object into the passed in scheduler 
     * as defined from the passed in object.
     * 
     * @param  obj  java object implementing <code>BTbsObject</code> 
     *              class in order to be polled.                 
     */
    public void unsubscribe(BTbsObject obj) 
    {
        switch(obj.getPollFrequency().getOrdinal())
        {
            case( 0 ): { fast.unsubscribe(obj);   break; } 
            case( 1 ): { normal.unsubscribe(obj);   break; } 
            case( 2 ): { slow.unsubscribe(obj);   break; } 

            default: { break; }
        }
        
        updateCounts();                
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Component 
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void started() throws Exception 
    {
        synchronized(BTbsPollScheduler.class)
        {
            if (fast == null)
            {
                fast = new PollScheduler("TBS Fast Poller", 30000).start();
                normal = new PollScheduler("TBS Normal Poller", 60000).start();
                slow = new PollScheduler("TBS Slow Poller", 900000).start();
            }
        }    
        super.started();
    }

    //region Fields

private static PollScheduler    fast;
private static PollScheduler    normal;
private static PollScheduler    slow;

    //endregion
}
