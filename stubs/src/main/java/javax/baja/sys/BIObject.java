// Stand-in for the host framework: marker interface of every framework object.
package javax.baja.sys;

public interface BIObject
{
}
