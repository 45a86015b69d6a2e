// Stand-in for the host framework: the email service; it writes each message into <station home>/outbox/<n>/ instead of sending it.
package javax.baja.email;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEmailService
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BEmailService.class);

  /** Writes message.txt (headers, a blank line, the body) and one file per attachment into the next numbered folder. */
  public void send(BEmail e)
  {
    BStation station = Sys.getStation();
    File outbox = new File(station == null ? Sys.getBajaHome() : station.getHome(), "outbox");
    BAbsTime date = (BAbsTime)e.get(BEmail.date);
    if (date.isNull()) date = Clock.time();
    String subject = e.getString(BEmail.subject);
    String to = e.get(BEmail.to).toString();
    StringBuilder msg = new StringBuilder();
    msg.append("From: ").append(e.get(BEmail.from)).append('\n');
    msg.append("To: ").append(to).append('\n');
    msg.append("Cc: ").append(e.get(BEmail.cc)).append('\n');
    msg.append("Bcc: ").append(e.get(BEmail.bcc)).append('\n');
    msg.append("Subject: ").append(subject).append('\n');
    msg.append("Date: ").append(date.encodeToString()).append('\n');
    BBlobPart[] parts = ((BEmailPartList)e.get(BEmail.attachments)).getChildren(BBlobPart.class);
    for (BBlobPart p : parts)
      msg.append("Attachment: ").append(fileName(p)).append(" (").append(p.getString(BBlobPart.mimeType)).append(")\n");
    msg.append('\n').append(e.getString(BEmail.body));
    File dir;
    try
    {
      synchronized (BEmailService.class)
      {
        outbox.mkdirs();
        int n = 1;
        while (new File(outbox, String.valueOf(n)).exists()) n++;
        dir = new File(outbox, String.valueOf(n));
        dir.mkdirs();
      }
      // The message goes last, so the attachments it lists are there once it is.
      for (BBlobPart p : parts)
        Files.write(new File(dir, fileName(p)).toPath(), ((BBlob)p.get(BBlobPart.blob)).copyBytes());
      Files.write(new File(dir, "message.txt").toPath(), msg.toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException x) { throw new BajaRuntimeException("Cannot write email to " + outbox, x); }
    Log.getLog("email").message("Sent \"" + subject + "\" to " + to + " (" + parts.length + " attachments) into " + dir);
  }

  /** The part's file name without any folder, or its slot name. */
  private static String fileName(BBlobPart p)
  {
    String n = new File(p.getString(BBlobPart.fileName)).getName();
    return n.isEmpty() || n.equals("message.txt") ? p.getName() : n;
  }
}
