/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The list type of query results; fixate() makes it read-only before it is cached.
 */
package nl.quarara.jsql.impl;

import java.util.ArrayList;

public class ArrayListImpl extends ArrayList {
  private static final long serialVersionUID = 1L;
  private boolean fixed;

  public void fixate() {
    fixed = true;
  }

  /** A plain, changeable copy of the elements. */
  public ArrayList getBaseCopy() {
    return new ArrayList(this);
  }

  @Override
  public boolean add(Object o) {
    if (fixed) {
      throw new UnsupportedOperationException("fixated list");
    }
    return super.add(o);
  }

  @Override
  public Object remove(int index) {
    if (fixed) {
      throw new UnsupportedOperationException("fixated list");
    }
    return super.remove(index);
  }
}
