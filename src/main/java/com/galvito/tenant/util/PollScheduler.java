package com.galvito.tenant.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.baja.log.Log;

/**
 * <code>PollScheduler</code> starts a thread which polls its subscribers,
 * spreading the polls evenly over the schedule period.
 */
public class PollScheduler
    implements Runnable
{
   ///////////////////////////////////////////////////////////////////////////////
   // Constructor 
   ///////////////////////////////////////////////////////////////////////////////
   
   /**
    * Create a new instance of a scheduler.
    * 
    * @param name          name of the thread.
    * @param schedulePeriod  normal execution period of thread.   
    */
     public PollScheduler(String name, int schedulePeriod)
     {
         this.name = name;
         this.rate = schedulePeriod;
     }

    ///////////////////////////////////////////////////////////////////////////
    // PollScheduler 
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get the number of items subscribed to this scheduler.
     *     
     * @return number of items to manage per cycle.
     */
    public int count()
    {
        return subscriptions.size();
    }

   ///////////////////////////////////////////////////////////////////////////
   // PollScheduler 
   ///////////////////////////////////////////////////////////////////////////
   
   /**
    * Is the scheduler running
    */
   public boolean isAlive() { return alive; }
   
    /**
     * Return true if the specified object is subscribed
     */
    public synchronized boolean isSubscribed(Object o)
        { return subscriptions.contains(o); }

    /////////////////////////////////////////////////////////////////////////////
    // Runnable 
    /////////////////////////////////////////////////////////////////////////////

    /**
     * The scheduler runs as a single thread, and executes and updates the
     * subscribers within it.   
     */
  public void run()
  {
      // Scheduler does the following:  process subscriptions, then sleeps 
      // the difference between the actual time of the process and the expected 
      // schedule rate.
      while(alive)          
      {
          int size = queue.size();

          // Nothing subscribed; wait for a subscription or the period.
          if (size == 0)
          {
              synchronized(this)
              {
                  try { wait(rate); } catch (Exception x) {}
                  continue;
              }
          }

          for(int i = 0; i < size; i++)
          {
             // Expected time when scheduler will execute again. 
             long next = System.currentTimeMillis() + (rate / size);
             
             if (!alive) return;
             
              // Handle poll.
              BTbsObject obj = null;

              try
              { 
                  // Get the object defined in the queue.
                  obj = (BTbsObject)queue.get(i); 
                  
                  // Poll the object. 
                  if (obj != null) obj.poll();
              }
              catch (Exception x) 
              { if (obj != null) Log.getLog("TenantEye").error(obj.toPathString(), x); }

              // Determine elapsed time, then calculate of the remaining 
              // time of the next hash time to determine how long the 
              // thread is allowed to sleep for, otherwise catch up 
              // with yielding cycles.
              next -= System.currentTimeMillis();  
              
              // Sleep until next execution.
              if (!alive || next <= 1L)  
              { try{ Thread.yield(); }catch( Exception x ){}}
              else try{ Thread.sleep(next); }catch( Exception x ){}
              try { size = queue.size(); }catch (Exception x){}
          }
      }
  }
  

    /////////////////////////////////////////////////////////////////////////////
    // PollSchedule 
    /////////////////////////////////////////////////////////////////////////////

  public synchronized PollScheduler start()
  {
    if(alive) return this;
    alive = true;
    new Thread(this, name).start();
    return this;
  }

  public synchronized void stop()
  {
      alive = false;
  }
  

  public synchronized void subscribe(BTbsObject obj)
  {
      if(!subscriptions.contains(obj))
      {
          subscriptions.add(obj);
          queue.add(obj);
          notifyAll();
      }
  }

  public synchronized void unsubscribeAll()
  {
      subscriptions.clear();         
      queue.clear();
      notifyAll();
  }

    public synchronized void unsubscribe(BTbsObject obj)
    {
        if (subscriptions.remove(obj) == true)
        { 
            for(int i = queue.size(); --i >= 0; )
            {
                if (queue.get(i) == obj)
                {
                    queue.remove(i);
                    return;
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // IdentityComparator 
    ///////////////////////////////////////////////////////////////////////////
    
    static class IdentityComparator
        implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            if (o1 == o2) return 0;
            int h1 = System.identityHashCode(o1);
            int h2 = System.identityHashCode(o2);
            if (h1 > h2) return 1;
            return -1;
        }
    }
  
    ///////////////////////////////////////////////////////////////////////////
    // PollScheduler 
    ///////////////////////////////////////////////////////////////////////////
    
    /** Scheduler is allowed to execute commands. */
    private volatile boolean alive = false;
    
    /** Name of the thread. */
    private String name;
    
    /** Rate that the thread will execute and process tasks. */
   private int rate;           
   
   private TreeSet subscriptions = new TreeSet(new IdentityComparator());
   private List queue = Collections.synchronizedList(new ArrayList());
}
