// Stand-in for the host framework: a user command owned by a widget; invoke() runs doInvoke().
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BajaRuntimeException;

public class Command
{
  public Command(BWidget owner, String label) { this(owner, label, null, null, null); }

  /**
   * Accelerator and description are dropped here, unlike the framework's Command.
   */
  public Command(BWidget owner, String label, BImage icon, Object accelerator, String description)
  {
    this.owner = owner;
    this.label = label;
    this.icon = icon;
  }

  public CommandArtifact doInvoke() throws Exception { return null; }

  /** Runs the command; a checked failure is rethrown unchecked. */
  public CommandArtifact invoke()
  {
    try { return doInvoke(); }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(label + ": " + e, e); }
  }

  public int getFlags() { return flags; }

  public void setFlags(int flags) { this.flags = flags; }

  final BWidget owner;
  final String label;
  final BImage icon;
  private int flags;
}
