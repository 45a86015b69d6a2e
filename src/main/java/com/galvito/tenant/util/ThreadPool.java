/*
 * Runs queued Runnable tasks on worker threads that are started on demand, up to a limit. enqueue
 * appends to a FIFO list under the pool's monitor, starts a worker if none is idle and the count
 * is below max, then wakes one waiting worker. Workers share the queue and the idle and thread
 * counters, update them while holding the pool's monitor, and run each task outside that lock. A
 * worker that finds nothing waits in 5-second steps and exits after more than four empty tries
 * while more than min threads remain. getService lazily creates one shared instance.
 */
package com.galvito.tenant.util;

import java.util.LinkedList;

public class ThreadPool 
{


/////////////////////////////////////////////////////////////////////////
// Private Variables
/////////////////////////////////////////////////////////////////////////

  private boolean   alive = true;
  private int       idleThreads = 0;
  private int       max = 5;
  private int       min = 1;
  private String    name;
  private int       numThreads = 0;
  private LinkedList queue = new LinkedList();

  private static ThreadPool service;

/////////////////////////////////////////////////////////////////////////
// Constructor
/////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public ThreadPool()
  {
    
    name = "TBS Thread";
    min = 1;
    // With 4 processors this gives max(8, 15) = 15 threads; with 16 it gives 32.
    max = Math.max(ThreadPool.getAvailableProcessors() * 2,15);
  }

  public static ThreadPool getService()
  {
    if (service == null)
      service = new ThreadPool();
    return service;
  }

  /**
   * Enqueue an item.
   */
  public synchronized void enqueue(Runnable r)
  {
    queue.add(r);
    checkThreads();
    // Wakes one worker blocked in wait(5000) so it picks up the new task at once.
    notify();
  }

  public static int getAvailableProcessors()
  {
    try
    {
      return Runtime.getRuntime().availableProcessors();
    }
    catch (Throwable e)
    {
    }
    
    // Fallback used only if asking the runtime throws.
    return 2;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Set the minimum and maximum number of threads in the pool.
   */
  public void setLimits(int min, int max)
  {
    this.min = min;
    this.max = max;
  }


/////////////////////////////////////////////////////////////////////////
// Internal Methods
/////////////////////////////////////////////////////////////////////////

  private class Worker extends Thread
  {
    public Worker(String name)
    {
      super(name);
    }
    
    @Override
    public void run()
    {
      try
      {
        int attempts = 0;
        Runnable r = null;
        while (alive)
        {
          synchronized(ThreadPool.this)
          {
            // Counting itself idle while it waits stops checkThreads from starting another worker
            // for the next enqueue.
            idleThreads++;
            attempts = 0;
            while (r == null && alive)
            {
              r = dequeue();
              if (r == null)
              {
                attempts++;
                // The fifth empty poll ends the thread, after about four 5-second waits, but never
                // below min threads.
                if (attempts > 4 && numThreads > min)
                {
                  idleThreads--;
                  numThreads--;
                  return;
                }
                try
                {
                  ThreadPool.this.wait(5000);
                }
                catch(Exception e)
                {
                }
              }
            }
            idleThreads--;
            // Passes the wake-up on to another waiter in case more tasks remain, and checkThreads
            // adds a worker if none is left idle.
            ThreadPool.this.notify();
            checkThreads();
          }
          if (r != null)
          {
            // Runs without the lock so other workers can dequeue meanwhile; an exception here ends
            // this worker, and the count is dropped below.
            r.run();
            r = null;
          }
        }
      }
      catch(Exception x)
      {
        x.printStackTrace();
      }
      synchronized(ThreadPool.this)
      {
        numThreads--;
      }
    }
  }

  protected void checkThreads()
  {
    if (idleThreads == 0 && numThreads < max)
    {
      // Counted before start, under the caller's lock, so a second check cannot overshoot max.
      numThreads++;
      new Worker(name).start();
    }
  }

  protected void finalize()
    throws Throwable
  {
    alive = false;
  }

  private Runnable dequeue()
  {
    if (queue.size() == 0)
      return null;
    return (Runnable)queue.remove(0);
  }
}
