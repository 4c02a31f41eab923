package com.ellelia.jtest.common.model;

/**
 * Column of type CHECK_BOX_COLUMN. Its derived width follows the length of its name.
 */
public class TableColumnCheckBoxModel extends TableColumnModel {

   /** Creates a new column with empty name and no default value. */
   public TableColumnCheckBoxModel() {
      this("", null);
   }

   /** Creates a new column of a specified default value and empty name. */
   public TableColumnCheckBoxModel(Object defaultValue) {
      this("", defaultValue);
   }

   /** Creates a new column of a specified name and default value. */
   public TableColumnCheckBoxModel(String name, Object defaultValue) {
      super(name, defaultValue);
   }

   @Override
   public int getColumnType() {
      return CHECK_BOX_COLUMN;
   }

   @Override
   public int getColumnWidth0() {
      // With the default empty name this is 0, so getColumnWidth gives 25 pixels unless setWidth
      // is called.
      return this.getName().length();
   }
}
