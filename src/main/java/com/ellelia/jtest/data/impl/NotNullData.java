/*
 * Base class whose static helpers replace null strings, lists and sets with empty values and strip
 * null elements, so subclasses can store fields that are never null.
 */
package com.ellelia.jtest.data.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class NotNullData {

  protected static final transient String EMPTY = "";
  
  protected static String notNull(String value) {
    if (value == null) {
      return NotNullData.EMPTY;
    }
    return value;
  }

  protected static <T> List<T> notNull(List<T> set) {
    if (set == null) {
      return new ArrayList<T>(0);
    }
    // Removes every null element from the caller's list in place rather than copying it, so the
    // given list must support removal.
    set.removeAll(Collections.singletonList((T) null));
    return set;
  }

  protected static <T> Set<T> notNull(Set<T> set) {
    if (set == null) {
      return new HashSet<T>(0);
    }
    set.removeAll(Collections.singletonList((T) null));
    return set;
  }
}
