/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A list iterator over its own list; pointer is the cursor (set to 0 to rewind after filling).
 */
package nl.quarara.jsql.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class ListIteratorImpl implements ListIterator {
  public int pointer;
  private final List list = new ArrayList();
  private int last = -1;

  public boolean hasNext() {
    return pointer < list.size();
  }

  public Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    last = pointer;
    return list.get(pointer++);
  }

  public boolean hasPrevious() {
    return pointer > 0;
  }

  public Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    last = --pointer;
    return list.get(pointer);
  }

  public int nextIndex() {
    return pointer;
  }

  public int previousIndex() {
    return pointer - 1;
  }

  public void remove() {
    if (last < 0) {
      throw new IllegalStateException();
    }
    list.remove(last);
    if (last < pointer) {
      pointer--;
    }
    last = -1;
  }

  public void set(Object o) {
    if (last < 0) {
      throw new IllegalStateException();
    }
    list.set(last, o);
  }

  public void add(Object o) {
    list.add(pointer++, o);
    last = -1;
  }
}
