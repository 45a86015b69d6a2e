// Stand-in for the host framework: a named log writing to standard error.
package javax.baja.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Log
{
  public static Log getLog(String name) { return logs.computeIfAbsent(name, Log::new); }

  private Log(String name) { this.name = name; }

  public void error(String msg, Throwable t)
  {
    System.err.println("ERROR [" + name + "] " + msg);
    if (t != null) t.printStackTrace();
  }

  public void warning(String msg) { System.err.println("WARNING [" + name + "] " + msg); }

  public void warning(String msg, Throwable t)
  {
    warning(msg);
    if (t != null) t.printStackTrace();
  }

  public void message(String msg) { System.err.println("MESSAGE [" + name + "] " + msg); }

  private static final Map<String, Log> logs = new ConcurrentHashMap<>();
  private final String name;
}
