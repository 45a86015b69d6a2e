// Stand-in for the host framework: the attachments of an email, as child parts.
package javax.baja.email;

import javax.baja.sys.BComponent;

public class BEmailPartList
  extends BComponent
{
  public BEmailPartList() {}
}
