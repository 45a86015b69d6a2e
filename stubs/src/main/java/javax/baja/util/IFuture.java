// Stand-in for the host framework: the result of a posted action (never waited on here).
package javax.baja.util;

public interface IFuture
{
}
