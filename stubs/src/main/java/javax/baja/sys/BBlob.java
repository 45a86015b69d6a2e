// Stand-in for the host framework: an immutable block of bytes.
package javax.baja.sys;

public final class BBlob
  extends BSimple
{
  public static BBlob make(byte[] b) { return new BBlob(b.clone()); }

  private BBlob(byte[] b) { this.bytes = b; }

  public byte[] copyBytes() { return bytes.clone(); }

  public String toString() { return bytes.length + " bytes"; }

  private final byte[] bytes;
}
