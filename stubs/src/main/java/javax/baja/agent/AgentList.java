// Stand-in for the host framework: the agents of an object.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;

public class AgentList
{
  public static AgentList make(BObject target) { return new AgentList(new ArrayList<>()); }

  private AgentList(List<AgentInfo> infos) { this.infos = infos; }

  public AgentInfo[] list() { return infos.toArray(new AgentInfo[0]); }

  private final List<AgentInfo> infos;
}
