// Stand-in for the host framework: a named column of a table.
package javax.baja.collection;

public interface Column
{
  String getName();
}
