// Stand-in for the host framework: a module; only the module's own name and installed classes.
package javax.baja.sys;

public class BModule
  extends BObject
{
  static BModule make(String name) { return new BModule(name); }

  private BModule(String name) { this.name = name; }

  public Class loadClass(String className)
  {
    // Uses the classpath, not this module.
    try { return Class.forName(className); }
    catch (ClassNotFoundException e) { throw new BajaRuntimeException("Class not found: " + className, e); }
  }

  public String getModuleName() { return name; }

  private final String name;
}
