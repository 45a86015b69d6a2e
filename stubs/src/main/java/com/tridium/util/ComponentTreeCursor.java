// Stand-in for the host framework: a depth-first walk of a component and its descendants.
package com.tridium.util;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class ComponentTreeCursor
{
  public ComponentTreeCursor(BComponent root, Context cx) { todo.push(root); }

  public boolean next(Class cls)
  {
    while (!todo.isEmpty())
    {
      BComponent c = todo.pop();
      BComponent[] kids = c.getChildren(BComponent.class);
      for (int i = kids.length; --i >= 0;) todo.push(kids[i]);
      if (cls.isInstance(c))
      {
        cur = c;
        return true;
      }
    }
    return false;
  }

  public BObject get() { return cur; }

  private final Deque<BComponent> todo = new ArrayDeque<>();
  private BComponent cur;
}
