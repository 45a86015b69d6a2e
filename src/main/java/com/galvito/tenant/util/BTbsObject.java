/*
 * Base component that finds its enclosing BTenantBilling and BSuite by walking up the parent chain
 * and caching the first match of each. Posted actions run on the billing owner's thread pool. The
 * component subscribes to the owner's poll scheduler on start and unsubscribes on stop; it polls
 * at normal frequency, and its poll does nothing.
 */
package com.galvito.tenant.util;

import com.galvito.tenant.BSuite;
import com.galvito.tenant.BTenantBilling;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BTbsObject extends BComponent implements BIPollable
{
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BTbsObject.class);

  public void enqueue(Runnable r)
  {
    getOwner().getThreadPool().post(r); 
  }
  
  /**
   * The action is wrapped as an Invocation and run on the owner's pool, and null is returned
   * instead of a future.
   */
  public IFuture post(Action a, BValue arg, Context cx)
  {
    enqueue(new Invocation(this, a, arg, cx));
    return null;
  }

  public BPollFrequency getPollFrequency()
  {
    return BPollFrequency.normal;
  }

  public void poll()
  {
  }

  public BTenantBilling getOwner()
  {
    // The first BTenantBilling found from this object upward is cached; if there is none, null is
    // returned and the walk repeats on later calls, so enqueue, started and stopped need such an
    // ancestor.
    if (this.owner == null)
    {
      for (Object c = this; c != null; c = ((BComplex)c).getParent())
      {
        if ((c instanceof BTenantBilling))
        {
          this.owner = ((BTenantBilling)c);
          break;
        }
      }
    }
    return this.owner;
  }
  
  /**
   * Same upward walk and caching as getOwner, but for the nearest enclosing BSuite.
   */
  public BSuite getTenant() {
	  if (this.tenant == null) {
		  for (Object c = this; c != null; c = ((BComplex)c).getParent())
	      {
	        if ((c instanceof BSuite))
	        {
	          this.tenant = ((BSuite)c);
	          break;
	        }
	      }		  
	  
	  }
	  return this.tenant;
  }

  public void started()
    throws Exception
  {
    super.started();
    getOwner().getPollScheduler().subscribe(this);
  }

  public void stopped()
    throws Exception
  {
    super.stopped();
    getOwner().getPollScheduler().unsubscribe(this);
  }

  private BTenantBilling owner;  
  private BSuite tenant;
}
