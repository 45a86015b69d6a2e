// Stand-in for the host framework: a user's web profile choice (the type spec of its profile).
package javax.baja.web;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BWebProfileConfig
  extends BStruct
{
  public static final Type TYPE = Sys.loadType(BWebProfileConfig.class);

  public static final Property typeSpec = newProperty(0, BTypeSpec.NULL, null);

  public BWebProfileConfig() {}

  public void setTypeSpec(BTypeSpec t) { set(typeSpec, t, null); }
}
