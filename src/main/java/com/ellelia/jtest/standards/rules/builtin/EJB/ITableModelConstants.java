package com.ellelia.jtest.standards.rules.builtin.EJB;

/**
 * Interface used to define columns id for table model for EJB rules.
 * @see #CHECK_INDEX
 * @see #NAME_INDEX
 * @see #ENFORCE_INDEX
 * @see #HOME_INDEX
 * @see #LOCATION_INDEX
 * 
 */
public interface ITableModelConstants{
  /**
   * Table column index. Stores "CHECKED" flag. 
   */
  int CHECK_INDEX = 0;
  /**
   * Table column index. Stores rule name.
   */
  int NAME_INDEX = 1;
  
  /**
   * Table column index. Stores "Enforce" flag.
   */
  int ENFORCE_INDEX = 2;
  
  /**
   * Table column index. Stores "Home Only" flag.
   */
  int HOME_INDEX = 3;
  /**
   * Table column index. Stores rule default location.
   */
  int LOCATION_INDEX = 4;
}
