// Stand-in for the host framework: a user's authenticator holding the password.
package javax.baja.security;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BPasswordAuthenticator
  extends BStruct
{
  public static final Property password = newProperty(0, BPassword.make(""), null);

  public BPassword getPassword() { return (BPassword)get(password); }
}
