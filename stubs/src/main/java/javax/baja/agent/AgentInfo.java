// Stand-in for the host framework: an agent (view or exporter) registered for a type.
package javax.baja.agent;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

public class AgentInfo
{
  public AgentInfo(Type agentType) { this.agentType = agentType; }

  public Type getAgentType() { return agentType; }

  public BObject getInstance()
  {
    try
    {
      java.lang.reflect.Constructor c = agentType.getTypeClass().getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (Exception e) { throw new IllegalStateException("Cannot make " + agentType, e); }
  }

  private final Type agentType;
}
