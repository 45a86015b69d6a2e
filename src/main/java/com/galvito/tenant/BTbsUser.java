package com.galvito.tenant;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

/**
 * User that tracks its creation and last login time and keeps
 * its home page resolvable through the home slot.
 */
public class BTbsUser
        extends BUser
{
  public static final Property homePage = newProperty(0, BOrd.NULL, null);

  public static final Property homeSlot = newProperty(0, BOrd.NULL, null);

  public BOrd getHomeSlot()
  {
    return (BOrd) get(homeSlot);
  }

  public void setHomeSlot(BOrd v)
  {
    set(homeSlot, v, null);
  }

  public static final Property created = newProperty(0, BAbsTime.NULL, null);

  public BAbsTime getCreated()
  {
    return (BAbsTime) get(created);
  }

  public void setCreated(BAbsTime v)
  {
    set(created, v, null);
  }

  public static final Property lastLogin = newProperty(0, BAbsTime.NULL, null);

  public BAbsTime getLastLogin()
  {
    return (BAbsTime) get(lastLogin);
  }

  public void setLastLogin(BAbsTime v)
  {
    set(lastLogin, v, null);
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BTbsUser.class);

  private static BIcon icon = BIcon.make("module://kodarotenant/img/user.png");

  //Get Icon
  public BIcon getIcon() { return icon; }

  //Time elapsed since the later of creation and last login
  public BRelTime getIdleTime()
  {

    // Idle time is measured from the later of creation and last login, so a user who has never
    // logged in counts from creation.
    BAbsTime last = getCreated();
    if (getLastLogin().isAfter(last))
    {
      last = getLastLogin();
    }

    return last.delta(Clock.time());

  }

  //override HomePage Getter to fall back on the home slot
  public BOrd getHomePage()
  {

    BOrd ret = (BOrd) get(homePage);

    //short circuit out of here if not running
    if (!isRunning()) return ret;

    //can we resolve the home page?
    BComponent homeComp = null;
    try
    {
      OrdTarget ot = ret.resolve(this);
      homeComp = (BComponent) ot.get();
      if (homeComp != null)
      {

        // Keep the home slot up to date
        if (!homeComp.getSlotPathOrd().equals(getHomeSlot()))
           setHomeSlot(homeComp.getSlotPathOrd());

        //set the last login and return since all looks good
        setLastLogin(Clock.time());
        return ret;

      }
    }
    catch (Exception ignore) { }

    //  if that failed, then try the homeSlot
    if (homeComp == null && !getHomeSlot().isNull())
    {

      // preserve the current requested view
      String view = ret.toString(null);
      int idx = view.indexOf("|view:");
      // The fallback only works when the stored ord has a "|view:" part. Otherwise homeComp stays
      // null and the lookup fails below.
      if (idx > 0)
      {
        view = view.substring(idx);

        homeComp = (BComponent) getHomeSlot().get(this);
        // The home page is rebuilt as a handle ord, so it still resolves after the component is
        // renamed or moved.
        ret = BOrd.make("station:|" + homeComp.getHandleOrd() + view);

        set(homePage, ret);
      }
    }

    //if we got here, then homePage wasn't valid and
    //we also couldn't set it up from homeSlot
    if (homeComp == null)
       throw new IllegalStateException("Unknown home page.");

    setLastLogin(Clock.time());

    return ret;
  }

  public void started()
          throws Exception
  {
    // The creation time is set only on the first start, so restarts keep it.
    if (getCreated().isNull()) setCreated(Clock.time());
    super.started();
  }

  //Set Home Page
  public void setHomePage(BOrd o)
  {
    set(homePage, o);
  }
}
