// Stand-in for the host framework: an event slot; firing it invokes the actions linked to it.
package javax.baja.sys;

public class Topic
  extends Slot
{
  Topic(int flags, BFacets facets) { super(flags, facets); }
}
