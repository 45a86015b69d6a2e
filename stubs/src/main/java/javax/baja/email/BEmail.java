// Stand-in for the host framework: an email message: addresses, subject, date, body and attachments.
package javax.baja.email;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BEmail
  extends BComponent
{
  public static final Property from = newProperty(0, BEmailAddress.NULL, null);
  public static final Property to = newProperty(0, BEmailAddressList.NULL, null);
  public static final Property cc = newProperty(0, BEmailAddressList.NULL, null);
  public static final Property bcc = newProperty(0, BEmailAddressList.NULL, null);
  public static final Property subject = newProperty(0, "", null);
  public static final Property date = newProperty(0, BAbsTime.NULL, null);
  public static final Property body = newProperty(0, "", null);
  public static final Property attachments = newProperty(0, new BEmailPartList(), null);

  public BEmail(BEmailAddressList to, String subject, String body)
  {
    set(BEmail.to, to, null);
    setString(BEmail.subject, subject, null);
    setString(BEmail.body, body, null);
  }

  public BEmail(BEmailAddress to, String subject, String body)
  {
    this(to.isNull() ? BEmailAddressList.NULL : BEmailAddressList.make(new BEmailAddress[] { to }), subject, body);
  }

  private BEmail() {}

  public void setDate(BAbsTime t) { set(date, t, null); }

  public void setFrom(BEmailAddress a) { set(from, a, null); }

  public void setCc(BEmailAddressList l) { set(cc, l, null); }

  public void setBcc(BEmailAddressList l) { set(bcc, l, null); }

  public void setAttachments(BEmailPartList l) { set(attachments, l, null); }
}
