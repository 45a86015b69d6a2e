// Stand-in for the host framework: a table of rows of type T, read through a cursor.
package javax.baja.collection;

public interface BITable<T>
{
  TableCursor cursor();

  /** The columns the table declares; a table that declares none has none. */
  default ColumnList getColumns() { return () -> new Column[0]; }
}
