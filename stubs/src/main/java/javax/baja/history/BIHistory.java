// Stand-in for the host framework: a history held by a history database.
package javax.baja.history;

public interface BIHistory
{
}
