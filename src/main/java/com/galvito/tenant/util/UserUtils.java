/*
 * Sends user add, list and remove calls to the station's BUserService, using extra path-aware
 * methods through reflection when the service is an instance of a class loaded from a named
 * module. The class is loaded once and cached; each operation looks up its Method once on the
 * service's runtime class and caches it in a static field. Other services get the plain
 * BUserService calls, and the path argument is ignored. Reflection failures are rethrown wrapped
 * in WrapperException.
 */
package com.galvito.tenant.util;

import java.lang.reflect.Method;

import javax.baja.sys.BModule;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

public class UserUtils 
{
  public static boolean iskodaroUserService()
  {
    return iskodaroUserService(BUserService.getService());
  }
  
  public static boolean iskodaroUserService(BUserService svc)
  {
    try
    {
      
      if (userServiceClass == null)
      {
        BModule mod = Sys.loadModule("kodarouser");
        // The class stays null here, so the load is tried again on the next call.
        if (mod == null)
          return false;
       
          userServiceClass = mod.loadClass("com.galvito.user.BkodaroUserService");
      }
     
      // isInstance returns false for a null service.
      return userServiceClass.isInstance(svc);
    }
    catch(Exception x)
    {
      // Any failure while loading makes the service count as a plain one.
      return false;
    }
  }
  
  public static void addUser(String[] path, String name, BUser user)
  {
    BUserService svc = BUserService.getService();

    if (!iskodaroUserService(svc))
    {
      svc.add(name, user);
      return;
    }
    
    try
    {
      if (addUser == null)
      {
        Class[] args = new Class[] {String[].class, String.class, BUser.class};
        // Looked up on the first service's class and reused for every later call.
        addUser = svc.getClass().getMethod("addUser", args);
      }
      
      // Exceptions from the target method arrive as InvocationTargetException and are wrapped
      // below.
      addUser.invoke(svc, new Object[] { path, name, user });
    }
    catch(Exception x)
    {
      throw new WrapperException(x);
    }
  }
  
  public static BUser getUser(String name)
  {
    return BUserService.getService().getUser(name);
  }
  
  public static BUser[] getUsers(String[] path)
  {
    BUserService svc = BUserService.getService();

    if (!iskodaroUserService(svc))
      return svc.getChildren(BUser.class);
    
    try
    {
      if (getUsers == null)
      {
        Class[] args = new Class[] {String[].class};
        getUsers = svc.getClass().getMethod("getUsers", args);
      }
      
      return (BUser[])getUsers.invoke(svc, new Object[] { path });
    }
    catch(Exception x)
    {
      throw new WrapperException(x);
    }
  }
  
  public static void removeUser(String name)
  {
    BUserService svc = BUserService.getService();

    if (!iskodaroUserService(svc))
    {
      svc.remove(name);
      return;
    }
    
    try
    {
      if (removeUser == null)
      {
        Class[] args = new Class[] {String.class};
        removeUser = svc.getClass().getMethod("removeUser", args);
      }
      
      removeUser.invoke(svc, new Object[] { name });
    }
    catch(Exception x)
    {
      throw new WrapperException(x);
    }
  }
  
  private static Method addUser = null;
  private static Method getUsers = null;
  private static Method removeUser = null;
  private static Class userServiceClass = null;
  
    
}
