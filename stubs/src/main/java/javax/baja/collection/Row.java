// Stand-in for the host framework: one row of a table (nothing is called through it here).
package javax.baja.collection;

public interface Row
{
}
