// Stand-in for the host framework: immutable value with a text and a binary encoding.
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class BSimple
  extends BValue
{
  protected BSimple() {}

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  /**
   * Abstract in the framework; here encoding uses toString, and decoding throws IOException unless
   * overridden.
   */
  public String encodeToString() throws IOException { return toString(); }

  public BObject decodeFromString(String s) throws IOException
  {
    throw new IOException("Cannot decode " + getClass().getName());
  }

  public boolean equivalent(Object o)
  {
    try
    {
      return o != null && o.getClass() == getClass() && ((BSimple)o).encodeToString().equals(encodeToString());
    }
    catch (IOException e) { return false; }
  }

  public String toString(Context cx) { return toString(); }
}
