// Stand-in for the host framework: the station root; starts its tree, its services and steady state.
package javax.baja.sys;

import java.io.File;

public class BStation
  extends BComponent
{
  public BStation() { this(new File("station")); }

  /** The new station is the one Sys answers for from now on, so its services are found before it starts. */
  public BStation(File home)
  {
    this.home = home;
    home.mkdirs();
    Sys.station = this;
  }

  public File getHome() { return home; }

  /** Starts the whole tree, then calls serviceStarted on its services, then atSteadyState everywhere. */
  public void startStation()
  {
    start();
    servicesUp = true;
    serviceTree(true);
    steady = true;
    steadyTree();
  }

  public void stopStation()
  {
    serviceTree(false);
    unmount();
    steady = false;
    servicesUp = false;
    if (Sys.station == this) Sys.station = null;
  }

  private final File home;
  volatile boolean servicesUp;
  volatile boolean steady;
}
