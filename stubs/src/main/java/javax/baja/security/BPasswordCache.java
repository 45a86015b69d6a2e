// Stand-in for the host framework: the password authenticator a user holds, with a setter for its password.
package javax.baja.security;

public class BPasswordCache
  extends BPasswordAuthenticator
{
  public void setPassword(BPassword p) { set(password, p, null); }
}
