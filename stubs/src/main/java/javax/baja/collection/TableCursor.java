// Stand-in for the host framework: a forward cursor over the rows of a table.
package javax.baja.collection;

import javax.baja.sys.BObject;

public interface TableCursor
{
  boolean next();

  BObject get();

  /** Releases the cursor (the stand-in's history cursors hold nothing to release). */
  default void close() {}
}
