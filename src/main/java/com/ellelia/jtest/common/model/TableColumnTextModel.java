package com.ellelia.jtest.common.model;

/**
 * Column of type TEXT_COLUMN. Its derived width follows the length of its name.
 */
public class TableColumnTextModel extends TableColumnModel {

   /** Creates a new column of a specified name and default value. */
   public TableColumnTextModel(String name, Object defaultValue) {
      super(name, defaultValue);
   }

   /** Creates a new column with empty name and no default value. */
   public TableColumnTextModel() {
      this("", null);
   }

   /** Creates a new column of a specified default value and empty name. */
   public TableColumnTextModel(Object defaultValue) {
      this("", defaultValue);
   }

   @Override
   public int getColumnType() {
      return TEXT_COLUMN;
   }

   @Override
   public int getColumnWidth0() {
      // With the default empty name this is 0, so getColumnWidth gives 25 pixels unless setWidth
      // is called.
      return this.getName().length();
   }
}
