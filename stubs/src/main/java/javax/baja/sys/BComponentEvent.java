// Stand-in for the host framework: an event about a component, as delivered to subscribed views.
package javax.baja.sys;

public class BComponentEvent
{
  /**
   * Only this id exists here; the framework also has ids such as property added.
   */
  public static final int PROPERTY_CHANGED = 0;

  public BComponentEvent(int id, BComponent source, Slot slot)
  {
    this.id = id;
    this.source = source;
    this.slot = slot;
  }

  public int getId() { return id; }

  public Slot getSlot() { return slot; }

  public BComponent getSourceComponent() { return source; }

  private final int id;
  private final BComponent source;
  private final Slot slot;
}
