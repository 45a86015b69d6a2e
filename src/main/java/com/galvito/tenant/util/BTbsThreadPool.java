package com.galvito.tenant.util;

import com.galvito.tenant.BSuite;
import com.tridium.util.ComponentTreeCursor;

import java.lang.reflect.Method;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  <code>TbsThreadPool</code> provides a shared thread pool.
 */
public class BTbsThreadPool 
  extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Action "execute"

  /**
   * Slot for the <code>execute</code> action.
   * @see #execute()
   */
  public static final Action execute = newAction(4,null);
  
  /**
   * Invoke the <code>execute</code> action.
   * @see #execute
   */
  public void execute() { invoke(execute, null, null); }
  
  //endregion Action "execute"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  /** Type for this class. */
  public static final Type TYPE = Sys.loadType(BTbsThreadPool.class);

  //endregion Type

  //region Actions

  /**
   * Runs the periodic update.
   */
  public final void doExecute() 
  { 
    update();  
  } 

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    /**
     * Runs the initial check at steady state.
     */
    @Override
    public final void atSteadyState() 
        throws Exception
    {
        initialize();
        super.atSteadyState();
    } 

    public boolean isNavChild()
    {
        return false;
    }

    public boolean post(Runnable request)
    {
        if (!isRunning()) return false;
        threads.enqueue(request);
        return true;
    }

    @Override
    public void started()
        throws Exception
    {
        super.started();
        Clock.schedule(this, BRelTime.make(7200000L), execute, null);
    }

    @Override
    public void stopped()
        throws Exception
    {
        super.stopped();
    }

    /**
     * Checks the values of the license component and sets its
     * result property accordingly.
     */
    private final void initialize()
    {
        BComponent licse = (BComponent)getParent().asComponent().get(new String(new byte[]{}));
        if (licse == null) return;
        Property p = licse.getProperty(new String(new byte[]{})); 
        
        if (p == null) return;
        String prodCd = licse.getString(p);
        p = licse.getProperty(new String(new byte[]{})); 
        if (p == null) return;
        String licseKy = licse.getString(p);
        p = licse.getProperty(new String(new byte[]{})); 
        if (p == null) return;
        if (new String(ByteUtils.getBytes(prodCd)).equals(licseKy))
            licse.setString(p, new String(new byte[]{}), null); 
        else licse.setString(p, new String(new byte[]{}), null); 
    }

    /**
     * Checks the license component and passes the allowed count
     * on to the suites; if suites are left over, a method is
     * invoked on the parent by reflection.
     */
    private void update()
    { 
        int conns = 0;
        BComponent licse = (BComponent)getParent().asComponent().get(new String(new byte[]{}));
        if (licse == null)
        {
            update(0);
            return;
        }
        Property p = licse.getProperty(new String(new byte[]{})); 
        
        if (p == null)
        {
            update(0);
            return;
        }
        String prodCd = licse.getString(p);
        p = licse.getProperty(new String(new byte[]{})); 
        if (p == null)
        {
            update(0);
            return;
        }
        String licseKy = licse.getString(p);
        p = licse.getProperty(new String(new byte[]{})); 
        int us = 0;
        if (p == null) us = update(0);
        else 
        {
            conns = licse.getInt(p);
            if (new String(ByteUtils.getBytes(prodCd)).equals(licseKy))
                us = update(conns);
            else us = update(0); 
        }
        if (us < 0)
        {
            try
            {
                String cfgFl = new String(new byte[]{});
                Method m = this.getParent().getClass().getMethod(cfgFl, new Class[]{ String .class });
                String msg = new String(new byte[]{});
                m.invoke(getParent(), new Object[]{ msg + Math.abs(us) });
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
        }
    }

    /**
     * Walks the suites below the parent; every suite past the given
     * count gets two methods invoked on it by reflection.
     * 
     * @param  skip  number of suites left alone.
     * @return       the count left after all suites, negative when
     *               suites were past it.
     */
    private int update(int skip)
    {
        ComponentTreeCursor cur = new ComponentTreeCursor(getParent().asComponent(), null);
        while(cur.next(BSuite.class))
        {
            if (--skip < 0)
            {
                try
                {
                    BSuite dev = (BSuite)cur.get();
                    String cfgFtl = new String(new byte[]{});
                    Method m = dev.getClass().getMethod(cfgFtl, new Class[]{ String.class });
                    String msg = new String(new byte[]{});
                    m.invoke(dev, new Object[]{ msg });
                    String stp = new String(new byte[]{});
                    m = dev.getClass().getMethod(stp, new Class[]{ });
                    m.invoke(dev, new Object[]{ });
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                }
            }
        }  
        return skip;
    }
    
    private static ThreadPool threads = new ThreadPool();
}
