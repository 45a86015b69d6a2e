// Stand-in for the host framework: a component the station registers as a service.
package javax.baja.sys;

public interface BIService
{
  Type[] getServiceTypes();

  void serviceStarted() throws Exception;

  void serviceStopped() throws Exception;
}
