// Stand-in for the host framework: the columns of a table (nothing is called through it here).
package javax.baja.collection;

public interface ColumnList
{
}
