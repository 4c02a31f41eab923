package com.ellelia.jtest.parser.api.internal;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * <p>
 * Class containing useful methods that are not found in the JRE
 * <p>
 *
 */
public final class BinarySearch {

  private BinarySearch() {
    // prevent instantiation
  }

  /**
   * Searches the specified list using the binary search algorithm.
   * The list <b>MUST</b> be sorted into ascending order consistent with the given comparator.
   * 
   * @param sortedList the list to search
   * @param comparator compares list elements against the searched element
   * @return the index of the searched element, if it is contained in the list; otherwise,
   *         <tt>(-(insertion point) - 1)</tt>
   */
  public static <T> int binarySearch(@Nonnull List<T> sortedList, @Nonnull IBinaryComparator<T> comparator) {
      int low = 0;
      int high = sortedList.size() - 1;

      while (low <= high) {
          // The unsigned shift keeps the midpoint correct even when low + high overflows int.
          int mid = (low + high) >>> 1;
          T midVal = sortedList.get(mid);
          
          // The comparator sees only the list element; the searched key lives inside the
          // comparator itself.
          int equality = comparator.compare(midVal);
          
          if (equality > 0) {
            low = mid + 1;
          }
          else if (equality < 0) {
            high = mid - 1;
          }
          else {
            // key found
            return mid;
          }
      }

      // key not found
      return -(low + 1);
  }
}
