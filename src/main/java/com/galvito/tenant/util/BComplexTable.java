/*
 * Presents a set of BComplex objects as a table, with one row per object and one column per
 * property. Rows come either from the array given to the constructor, whose entries are also added
 * as children, or lazily from this component's BComplex children. Columns come from the
 * prototype's properties, or else from the first row. Each typed getter finds the row by index and
 * then looks up the row's own property whose name matches the column, so rows line up only by
 * property name. The cursor walks this component's own property slots rather than the row array.
 */
package com.galvito.tenant.util;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BComplexTable is a wrapper that presents a list of components
 * as a table, with one column per property.
 *
 */
public class BComplexTable extends BComponent
  implements BITable
{
  public Type getType() { return TYPE; } 
  public static final Type TYPE = Sys.loadType(BComplexTable.class);

  public BComplexTable()
  {
  }

  /**
   * The array becomes the row list and each entry is also added as a child; a null array gives no
   * rows, but proto is dereferenced for its properties and so must not be null.
   */
  public BComplexTable(BComplex proto, BComplex[] objects)
  {
    this.objects = objects;
    int len = 0;
    if (objects != null) len = objects.length;
    for (int i = 0; i < len; i++)
      add(null, objects[i]);

    Property[] props = proto.getPropertiesArray();
    len = props.length;

    Col[] c = new Col[len];
    for (int i = 0; i < len; i++)
      c[i] = new Col(props[i]);
    this.cols = new Cols(c);
  }

    public TableCursor cursor()
    {
      return new PropertyCursor();
    }

    public BObject get(int i)
    {
      return row(i); 
    }
    
    public BObject get(int row, Column col)
    {
      BComplex c = row(row);
      // The cell is looked up by column name on the row itself, so a row need not be of the
      // prototype's type as long as it has a property with that name.
      return c.get(col.getName());
    }
    
    public boolean getBoolean(int row, Column col)
    {
      BComplex c = row(row);
      // prop turns the column into this row's own Property by name; every typed getter below
      // follows the same two steps and calls the matching accessor on the row.
      return c.getBoolean(prop(c, col));
    }
    
    public ColumnList getColumns()
  {
    return getCols();
  }

  public double getDouble(int row, Column col)
  {
    BComplex c = row(row);
    return c.getDouble(prop(c, col));
  }

  public BFacets getFacets(int row, Column col)
  {
    BComplex c = row(row);
    return c.getSlotFacets(prop(c, col));
  }

  public int getFlags(int row, Column col)
  {
    BComplex c = row(row);
    return c.getFlags(prop(c, col));
  }

  public float getFloat(int row, Column col)
  {
    BComplex c = row(row);
    return c.getFloat(prop(c, col));
  }

  public int getInt(int row, Column col)
  {
    BComplex c = row(row);
    return c.getInt(prop(c, col));
  }

  public long getLong(int row, Column col)
  {
    BComplex c = row(row);
    return c.getLong(prop(c, col));
  }

  public String getString(int row, Column col)
  {
    BComplex c = row(row);
    return c.getString(prop(c, col));
  }

  public BFacets getTableFacets()
  {
    return this.tableFacets;
  }

  public BObject[] list()
  {
    return getObjects();
  }

  /**
   * If in can hold every row, the rows are copied into its front and in is returned with any extra
   * slots left as they were; otherwise the internal row array itself is returned. Example: 3 rows
   * and an in of length 5 fill in[0] to in[2] and leave in[3] and in[4] untouched.
   */
  public BObject[] list(BObject[] in)
  {
    BObject[] all = getObjects();
    if (in.length < all.length) return all;
    System.arraycopy(all, 0, in, 0, all.length);
    return in;
  }

  public void setTableFacets(BFacets f)
  {
    this.tableFacets = f;
  }

  /**
   * On a table built without an array, the first call here fixes the row list from the children
   * present at that moment.
   */
  public int size()
  {
    return getObjects().length;
  }

  /**
   * The component serves as its own list view and its own table view.
   */
  public BITable toList()
  {
    return this;
  }

  public BITable toTable()
  {
    return this;
  }

  /**
   * Columns are built lazily from the first row's properties; an empty table has no columns.
   */
  private Cols getCols()
  {
    if (this.cols == null) {
      // The empty column list is returned without being stored in cols, so each call on an empty
      // table builds a new one.
      if (getObjects().length == 0) return new Cols(new Col[0]);
      BComplex proto = getObjects()[0];
      Property[] props = proto.getPropertiesArray();
      int len = props.length;

      Col[] c = new Col[len];
      for (int i = 0; i < len; i++)
        c[i] = new Col(props[i]);
      this.cols = new Cols(c);
    }
    return this.cols;
  }
  
  private BComplex[] getObjects()
  {
    // Children are read once and the array is cached, so children added or removed afterwards do
    // not change the rows, the size or the columns.
    if (this.objects == null)
      this.objects = getChildren(BComplex.class);
    return this.objects;
  }

  
  /**
   * Returns the property of the given row whose name equals the column name.
   */
  private Property prop(BComplex row, Column col)
  {
    return row.getProperty(col.getName());
  }

  private BComplex row(int row)
  {
    // The index is not checked here; any value outside 0 to size()-1 throws
    // ArrayIndexOutOfBoundsException from the array access.
    return getObjects()[row];
  }

  /**
   * Each read takes the slot the inner cursor is currently on, treats its value as a BComplex and
   * reads the named property from it; next must move the cursor onto a slot before the first read.
   */
  private class PropertyCursor
    implements TableCursor
  {
    PropertyCursor()
    {
      // The cursor covers this component's properties, which include any rows the constructor
      // added as children.
      this.inner = BComplexTable.this.getProperties();
    }

    public BObject get(Column col)
    {
      BComplex c = get().asComplex();
      return c.get(BComplexTable.this.prop(c, col));
    }
    
    public boolean getBoolean(Column col)
    {
      BComplex c = get().asComplex();
      return c.getBoolean(BComplexTable.this.prop(c, col));
    }

    public double getDouble(Column col)
    {
      BComplex c = get().asComplex();
      return c.getDouble(BComplexTable.this.prop(c, col));
    }

    public BFacets getFacets(Column col)
    {
      BComplex c = get().asComplex();
      return c.getSlotFacets(BComplexTable.this.prop(c, col));
    }

    public int getFlags(Column col)
    {
      BComplex c = get().asComplex();
      return c.getFlags(BComplexTable.this.prop(c, col));
    }

    public float getFloat(Column col)
    {
      BComplex c = get().asComplex();
      return c.getFloat(BComplexTable.this.prop(c, col));
    }

    public int getInt(Column col)
    {
      BComplex c = get().asComplex();
      return c.getInt(BComplexTable.this.prop(c, col));
    }

    public long getLong(Column col)
    {
      BComplex c = get().asComplex();
      return c.getLong(BComplexTable.this.prop(c, col));
    }

    public String getString(Column col)
    {
      BComplex c = get().asComplex();
      return c.getString(BComplexTable.this.prop(c, col));
    }

    public BITable getTable() {
      return BComplexTable.this;
    }

    public BObject get()
    {
      return this.inner.get();
    }

    public Context getContext()
    {
      return this.inner.getContext();
    }

    public boolean next()
    {
      return this.inner.next();
    }

    public boolean next(Class clazz)
    {
      return this.inner.next(clazz);
    }

    public boolean nextComponent() {
      return this.inner.nextComponent();
    }

    public void close()
    {
    }

    /**
     * The current slot value is cast to BComplex, so a slot holding any other kind of value throws
     * ClassCastException.
     */
    public Row row()
    {
      return new BComplexTable.Row((BComplex)this.inner.get());
    }

    SlotCursor inner;
  }

  /**
   * Row view over one BComplex whose cells are looked up by column name; it reports no table, zero
   * flags and null facets for every cell.
   */
  private class Row
    implements javax.baja.collection.Row
  {
    private BComplex obj;

    public Row(BComplex obj)
    {
      this.obj = obj;
    }

    public BITable getTable() {
      return null;
    }

    public BIObject rowObject() {
      return this.obj;
    }

    public BIObject cell(Column column)
    {
      return this.obj.get(column.getName());
    }

    public int getCellFlags(Column column) {
      return 0;
    }

    public BFacets getCellFacets(Column column) {
      return null;
    }

    /**
     * The copy wraps the same underlying object.
     */
    public javax.baja.collection.Row safeCopy() {
      return new BComplexTable.Row(this.obj);
    }
  }

  private static class Cols
    implements ColumnList
  {
    Column[] columns;

    Cols(Column[] columns)
    {
      this.columns = columns;
    }

    public Column get(int i) {
      return this.columns[i];
    }

    public Column get(String name) {
      int i = indexOf(name);
      if (i >= 0) return this.columns[i];
      return null;
    }

    /**
     * Searches from the last column backwards, so with duplicate names the later column wins; -1
     * means no match, and get(String) then returns null.
     */
    public int indexOf(String name)
    {
      int i = this.columns.length;
      while(--i >= 0)
      {
    	Column c = this.columns[i];
        if (c.getName().equals(name)) {
          return i;
        }
      }
      return -1;
    }

    public Column[] list() {
      return this.columns;
    }

    public int size() {
      return this.columns.length;
    }
  }

  /**
   * Column backed by a Property: the name, type, facets and default flags are read from the
   * property, while the display name is fixed when the column is built.
   */
  private static class Col
    implements Column
  {
    Property p;
    String display;

    Col(Property p)
    {
      this.p = p;
      // The display name is the property's default display name, resolved with no context.
      this.display = p.getDefaultDisplayName(null);
    }

    Col(String display, Property p)
    {
      this.p = p;
      this.display = display;
    }

    public String getDisplayName(Context cx) {
      return this.display;
    }

    public BFacets getFacets() {
      return this.p.getFacets();
    }

    public int getFlags() {
      return this.p.getDefaultFlags();
    }

    public String getName() {
      return this.p.getName();
    }

    public Type getType() {
      return this.p.getType();
    }
  }

  private Cols cols;
  private BComplex[] objects;
  /**
   * Tables report a precision of 2 until setTableFacets replaces these facets.
   */
  private BFacets tableFacets = BFacets.make("precision", BDouble.make(2.0D));
}
