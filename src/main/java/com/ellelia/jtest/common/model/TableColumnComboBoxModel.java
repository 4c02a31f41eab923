/*
 * Combo box column with an empty name and no default value; its natural width is its name's
 * length.
 */
package com.ellelia.jtest.common.model;

public class TableColumnComboBoxModel extends TableColumnModel {

   public TableColumnComboBoxModel() {
      super("", null);
   }

   @Override
   public int getColumnType() {
      return COMBO_BOX_COLUMN;
   }

   @Override
   public int getColumnWidth0() {
      return this.getName().length();
   }
}
