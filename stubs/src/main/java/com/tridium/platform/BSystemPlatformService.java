// Stand-in for the host framework: the platform service; its host id is a stable id of this machine.
package com.tridium.platform;

import java.net.InetAddress;
import java.util.zip.CRC32;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSystemPlatformService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);

  /** Derived from this machine's host name, so it is the same on every start. */
  public String getHostId()
  {
    String host;
    try { host = InetAddress.getLocalHost().getHostName(); }
    catch (Exception e) { host = "localhost"; }
    CRC32 crc = new CRC32();
    crc.update(host.getBytes());
    return "Host-" + Long.toHexString(crc.getValue());
  }
}
