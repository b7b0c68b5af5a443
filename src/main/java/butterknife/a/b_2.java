package butterknife.a;

import java.util.AbstractList;
import java.util.RandomAccess;

/** Lightly wraps an array in a list whose contains() compares items by identity. */
final class b_2<T> extends AbstractList<T> implements RandomAccess {
  private final T[] a;

  /**
   * Keeps the array itself, not a copy, so later writes to it show through the list.
   */
  b_2(T[] a) {
    this.a = a;
  }

  @Override public T get(int index) {
    return a[index];
  }

  @Override public int size() {
    return a.length;
  }

  /**
   * Compares by identity (==), not equals(), so an equal but distinct object is not found.
   */
  @Override public boolean contains(Object o) {
    for (T anA : a) if (anA == o) return true;
    return false;
  }
}
