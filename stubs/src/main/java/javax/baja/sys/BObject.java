// Stand-in for the host framework: root of every framework object (type, icon, agents, text).
package javax.baja.sys;

import javax.baja.agent.AgentList;

public class BObject
  implements BIObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public BComponent asComponent() { return (this instanceof BComponent) ? (BComponent)this : null; }

  public BComplex asComplex() { return (this instanceof BComplex) ? (BComplex)this : null; }

  public boolean equivalent(Object o) { return equals(o); }

  public String toString(Context cx) { return toString(); }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public AgentList getAgents() { return AgentList.make(this); }
}
