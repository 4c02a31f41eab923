package com.ellelia.jtest.standards.rules.framework.java;

import java.util.List;

/**
 * Takes out of a collector's nodes those that another collector's nodes rule out.
 */
public interface ICollectorFilter<T> {
  List<T> filterOut( List<T> original, List<T> otherCollector );
}
