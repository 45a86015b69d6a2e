// Stand-in for the host framework: a component: dynamic slots, actions, links, handles and lifecycle.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BComponent
  extends BComplex
{
  public BComponent() {}

  public static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets); }

  public static Action newAction(int flags, BValue def, BFacets facets) { return new Action(flags, def, facets); }

  public static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets); }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public void atSteadyState() throws Exception {}

  public void changed(Property p, Context cx) {}

  public void added(Property p, Context cx) {}

  public void removed(Property p, BValue old, Context cx) {}

  public boolean isRunning() { return running; }

  public boolean isParentLegal(BComponent parent) { return true; }

  public boolean isNavChild() { return true; }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue getActionParameterDefault(Action a) { return a.paramDefault == null ? null : a.paramDefault.newCopy(true); }

  /** Runs the action later on the framework's action thread, in the order posted. */
  public IFuture post(Action a, BValue arg, Context cx)
  {
    async.execute(new Invocation(this, a, arg, cx));
    return null;
  }

  public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

  /** Async-flagged actions go through post; others run now and answer their handler's result. */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if ((getFlags(a) & Flags.ASYNC) != 0)
    {
      post(a, arg, cx);
      return null;
    }
    return invokeAction(a, arg, cx);
  }

  /** Calls do<Name>(arg, cx), do<Name>(arg), do<Name>(cx) or do<Name>(), whichever the class has. */
  public BValue invokeAction(Action a, BValue arg, Context cx)
  {
    String n = a.getName();
    String name = "do" + Character.toUpperCase(n.charAt(0)) + n.substring(1);
    Method best = null;
    Object[] args = null;
    for (Class c = getClass(); c != null && best == null; c = c.getSuperclass())
    {
      for (Method m : c.getDeclaredMethods())
      {
        if (!m.getName().equals(name)) continue;
        Class[] pt = m.getParameterTypes();
        Object[] cand = null;
        if (pt.length == 2 && Context.class.isAssignableFrom(pt[1])) cand = new Object[] { arg, cx };
        else if (pt.length == 1 && pt[0] == Context.class) cand = new Object[] { cx };
        else if (pt.length == 1) cand = new Object[] { arg };
        else if (pt.length == 0) cand = new Object[0];
        if (cand == null) continue;
        if (best == null || rank(pt, arg) > rank(best.getParameterTypes(), arg)) { best = m; args = cand; }
      }
    }
    if (best == null) throw new BajaRuntimeException("No handler " + name + " on " + getType());
    try
    {
      best.setAccessible(true);
      Object r = best.invoke(this, args);
      return r instanceof BValue ? (BValue)r : null;
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      if (t instanceof Error) throw (Error)t;
      throw new BajaRuntimeException(a.getName() + ": " + t, t);
    }
    catch (IllegalAccessException e) { throw new BajaRuntimeException(name, e); }
  }

  private static int rank(Class[] pt, BValue arg)
  {
    boolean takesArg = pt.length > 0 && pt[0] != Context.class;
    if (arg == null) return takesArg ? 0 : pt.length == 0 ? 2 : 1;
    return takesArg && pt[0].isInstance(arg) ? 2 + pt.length : takesArg ? 0 : 1;
  }

////////////////////////////////////////////////////////////////
// Links and topics
////////////////////////////////////////////////////////////////

  public boolean isLinkTarget(Slot s) { return getLinks(s).length > 0; }

  public BLink[] getLinks(Slot s)
  {
    List<BLink> ret = new ArrayList<>();
    for (BLink l : links) if (l.targetSlot.getName().equals(s.getName())) ret.add(l);
    return ret.toArray(new BLink[0]);
  }

  /** Links source's slot into a slot of this component; a property source is copied in now and on every change. */
  public BLink linkTo(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
        // Links live only in private lists in this stub. The framework stores each link as a
        // dynamic BLink property of the target component, so these links never appear among its
        // properties.
        BLink l = new BLink(source, sourceSlot, this, targetSlot);
    links.add(l);
    source.knobs.add(l);
    if (sourceSlot instanceof Property) l.fire(source.get((Property)sourceSlot), null);
    return l;
  }

  /** Fires a topic of this component: every action linked to it is invoked with the event. */
  public void fire(Topic t, BValue event, Context cx)
  {
    for (BLink l : knobs) if (l.sourceSlot.getName().equals(t.getName())) l.fire(event, cx);
  }

  /** Stand-in wiring: a subscribed view is told of each property change as a component event. */
  public void subscribe(Consumer<BComponentEvent> view) { subscribers.addIfAbsent(view); }

  void fireChanged(Property p, Context cx)
  {
    changed(p, cx);
    for (Consumer<BComponentEvent> v : subscribers) v.accept(new BComponentEvent(BComponentEvent.PROPERTY_CHANGED, this, p));
    for (BLink l : knobs)
    {
      if (l.sourceSlot.getName().equals(p.getName())) l.fire(get(p), cx);
    }
  }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }

  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }

  /** A null name is invented and a name ending in '?' is made unique. */
  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    if (v instanceof BComponent && !((BComponent)v).isParentLegal(this))
      throw new IllegalArgumentException(v.getType() + " is not allowed under " + getType());
    Property p;
    synchronized (this)
    {
      if (name == null) name = uniqueName(v.getType().getTypeName().substring(0, 1).toLowerCase() + v.getType().getTypeName().substring(1), true);
      else if (name.endsWith("?")) name = uniqueName(name.substring(0, name.length() - 1), false);
      p = addEntry(name, v, flags, facets);
    }
    BValue added = get(p);
    if (added instanceof BComponent && running) ((BComponent)added).mount();
    added(p, cx);
    // This stub also calls changed, notifies subscribers and fires links for the new slot. The
    // framework reports an add through the added callback alone.
    fireChanged(p, cx);
    return p;
  }

  private String uniqueName(String base, boolean numbered)
  {
    if (!numbered && entry(base) == null) return base;
    for (int i = 1; ; i++) if (entry(base + i) == null) return base + i;
  }

  public void remove(String name) { remove(getProperty(name)); }

  public void remove(BComponent c) { if (c.getParent() == this) remove(c.getPropertyInParent()); }

  public void remove(Property p)
  {
    if (p == null) return;
    Entry e = removeEntry(p.getName());
    if (e == null) return;
    if (e.value instanceof BComponent) ((BComponent)e.value).unmount();
    removed(e.prop, e.value, null);
  }

  public void removeAll()
  {
    for (Property p : getPropertiesArray()) if (entry(p.getName()).dynamic) remove(p);
  }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<Object> ret = new ArrayList<>();
    for (Property p : getPropertiesArray())
    {
      BValue v = get(p);
      if (cls.isInstance(v)) ret.add(v);
    }
    return ret.toArray((T[])java.lang.reflect.Array.newInstance(cls, ret.size()));
  }

  public void lease() {}

  public void lease(int depth) {}

  public void lease(int depth, long millis) {}

////////////////////////////////////////////////////////////////
// Identity
////////////////////////////////////////////////////////////////

  public synchronized Object getHandle()
  {
    // This stub gives any component a handle on first request, mounted or not. The framework
    // assigns handles only to components mounted in a component space, and returns null for the
    // others.
    if (handle == null)
    {
      handle = Integer.toHexString(nextHandle.incrementAndGet());
      handles.put(handle, this);
    }
    return handle;
  }

  /** The component holding a handle, or null. */
  public static BComponent lookupHandle(String h) { return handles.get(h); }

  public BOrd getHandleOrd() { return BOrd.make("h:" + getHandle()); }

  public BOrd getNavOrd() { return BOrd.make("station:|slot:" + toPathString()); }

  public BOrd getAbsoluteOrd() { return getNavOrd(); }

  public BOrd getSlotPathOrd() { return BOrd.make("slot:" + toPathString()); }

  public String toPathString()
  {
    BComplex p = getParent();
    if (p == null) return "/";
    String up = p instanceof BComponent ? ((BComponent)p).toPathString() : "/";
    return (up.endsWith("/") ? up : up + "/") + getName();
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  /** Starts this component and its subtree, as a running parent does with a new child. */
  void mount()
  {
    start();
    BStation s = Sys.station;
    if (s != null && s.servicesUp) serviceTree(true);
  }

  /** Runs this tree outside the station (a shell and the widgets it shows), as a running parent runs a new child. */
  protected final void startAsRoot() { start(); }

  void start()
  {
    if (running) return;
    running = true;
    try { started(); }
    catch (Exception e) { Log.getLog("sys").error("Cannot start " + toPathString(), e); }
    for (BComponent kid : getChildren(BComponent.class)) kid.start();
  }

  void serviceTree(boolean up)
  {
    try
    {
      if (this instanceof BIService && up) ((BIService)this).serviceStarted();
      if (this instanceof BIService && !up) ((BIService)this).serviceStopped();
    }
    catch (Exception e) { Log.getLog("sys").error("Service " + toPathString(), e); }
    for (BComponent kid : getChildren(BComponent.class)) kid.serviceTree(up);
  }

  void steadyTree()
  {
    if (!running) return;
    try { atSteadyState(); }
    catch (Exception e) { Log.getLog("sys").error("Steady state " + toPathString(), e); }
    for (BComponent kid : getChildren(BComponent.class)) kid.steadyTree();
  }

  void unmount()
  {
    for (BComponent kid : getChildren(BComponent.class)) kid.unmount();
    if (handle != null) handles.remove(handle);
    if (!running) return;
    running = false;
    try { stopped(); }
    catch (Exception e) { Log.getLog("sys").error("Cannot stop " + toPathString(), e); }
  }

  void replaced(BValue old, BValue v)
  {
    if (old instanceof BComponent) ((BComponent)old).unmount();
    super.replaced(old, v);
    if (v instanceof BComponent && running) ((BComponent)v).mount();
  }

  void detached()
  {
    running = false;
    handle = null;
    links = new CopyOnWriteArrayList<>();
    knobs = new CopyOnWriteArrayList<>();
  }

  private volatile boolean running;
  private String handle;
  private List<BLink> links = new CopyOnWriteArrayList<>();
  private List<BLink> knobs = new CopyOnWriteArrayList<>();
  private final CopyOnWriteArrayList<Consumer<BComponentEvent>> subscribers = new CopyOnWriteArrayList<>();

  private static final AtomicInteger nextHandle = new AtomicInteger();
  private static final Map<String, BComponent> handles = new ConcurrentHashMap<>();
  private static final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "Baja Async");
    t.setDaemon(true);
    return t;
  });
}
