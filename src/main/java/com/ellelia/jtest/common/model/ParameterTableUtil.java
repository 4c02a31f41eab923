package com.ellelia.jtest.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides utility methods for parameter table tasks.
 */
public final class ParameterTableUtil {

   private ParameterTableUtil() {
      //nop
   }

   /**
    * Returns a list of definitions, each made of a key cell value, the separator and a
    * value cell value of one table row.
    * 
    * @param defaultTableModel tableModel
    * @param iColumnType index of the key column
    * @param iColumnIndex index of the value column
    * @param subSeparator separator between key and value
    */
   public static List<String> getDefinitionList(TableModel defaultTableModel, int iColumnType,
      int iColumnIndex, String subSeparator) {
      List<String> definitionList = new ArrayList<String>();

      // A null model or separator gives an empty list, not null.
      if (defaultTableModel == null || subSeparator == null) {
         return definitionList;
      }

      for (TableRowModel defaultTableRow : defaultTableModel.getTableRows()) {
         TableCellModel rowSubKey = defaultTableRow.getCell(iColumnType);
         TableCellModel rowSubValue = defaultTableRow.getCell(iColumnIndex);
         // Rows missing either cell are skipped, as are rows with a null value in either cell.
         if (rowSubKey == null || rowSubValue == null) {
            continue;
         }

         // Cell data must be a String or null, because getStringValue casts it.
         String sSubKey = rowSubKey.getStringValue();
         String sSubValue = rowSubValue.getStringValue();
         if (sSubKey != null && sSubValue != null) {
            // Trim applies to the joined text, so only the outer spaces go: key " a", separator
            // "=" and value "b " give "a=b".
            definitionList.add((sSubKey + subSeparator + sSubValue).trim());
         }
      }
      return definitionList;
   }
}
