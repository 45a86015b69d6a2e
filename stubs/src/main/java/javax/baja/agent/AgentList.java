// Stand-in for the host framework: the agents of an object.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.registry.ModuleManifest;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;

import com.tridium.pdf.BITableToPdf;

public class AgentList
{
  /** The module's agents registered on the target's type; every table has the table PDF exporter as an agent. */
  public static AgentList make(BObject target)
  {
    List<AgentInfo> infos = new ArrayList<>();
    for (Class c : ModuleManifest.agentsOn(target.getClass())) infos.add(new AgentInfo(Sys.loadType(c)));
    if (target instanceof BITable) infos.add(new AgentInfo(BITableToPdf.TYPE));
    return new AgentList(infos);
  }

  private AgentList(List<AgentInfo> infos) { this.infos = infos; }

  public AgentInfo[] list() { return infos.toArray(new AgentInfo[0]); }

  private final List<AgentInfo> infos;
}
