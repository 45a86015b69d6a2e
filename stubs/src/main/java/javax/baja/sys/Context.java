// Stand-in for the host framework: the context of a call (its user and facets).
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context
{
  BUser getUser();

  BFacets getFacets();
}
