package com.galvito.tenant;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SyntaxException;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * GalvitoTenantOrdScheme resolves to the result of invoking the
 * action slot of the base target.
 *
 */
public class BGalvitoTenantOrdScheme
  extends BOrdScheme
{

  /**
   * Single shared instance; the private constructor prevents others from being created.
   */
  public static final BGalvitoTenantOrdScheme INSTANCE = new BGalvitoTenantOrdScheme();

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  /**
   * Resolved once when the class loads; getType returns this shared instance.
   */
  public static final Type TYPE = Sys.loadType(BGalvitoTenantOrdScheme.class);

  /**
   * Private singleton constructor.
   */
  private BGalvitoTenantOrdScheme()
  {
    // Ords beginning with this scheme name are routed to resolve.
    super("kodarotenant");  // our scheme prefix
  }

//////////////////////////////////////////////////////////////////////////
// Resolve
//////////////////////////////////////////////////////////////////////////

  @Override
  public OrdTarget resolve(OrdTarget base, OrdQuery query)
    throws SyntaxException, UnresolvedException
  {
    // invoke the action slot and resolve to its result
    BComponent cmp = base.getComponent();
    // The base must resolve to a slot that is an action; any other slot makes the cast fail.
    Action action = (Action)base.getSlotInComponent();

    // The action runs with no argument on every resolve, so resolving the ord has the side effects
    // of the action.
    BObject res = cmp.invoke(action, null);
  
    // The result may be null for actions that return nothing, and the query text is never used.
    return new OrdTarget(base, res);
  }


}
