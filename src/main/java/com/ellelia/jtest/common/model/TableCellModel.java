package com.ellelia.jtest.common.model;

/**
 * Contains information about the state of an cell in a table.
 */
public class TableCellModel {

   private final int _type;
   private final int _iColumn;
   private boolean _bCanModify;
   private Object _cellData;

   public TableCellModel(int iColumn, Object cellData, boolean bCanModify) {
      // Type is -1 when none is given.
      this(iColumn, cellData, bCanModify, -1);
   }

   public TableCellModel(int iColumn, Object cellData, boolean bCanModify, int iType) {
      _iColumn = iColumn;
      _cellData = cellData;
      _bCanModify = bCanModify;
      _type = iType;
   }

   public int getType() {
      return _type;
   }

   public int getColumnIndex() {
      return _iColumn;
   }

   /**
    * @return The cell data.
    */
   public Object getData() {
      return _cellData;
   }

   /**
    * Data must be a String or null. Any other type throws ClassCastException.
    */
   public String getStringValue() {
      return (String)_cellData;
   }

   /**
    * Throws NumberFormatException for null or non-numeric text, and ClassCastException for data
    * that is not a String.
    */
   public Integer getIntegerValue() {
      return Integer.parseInt((String)_cellData);
   }

   /**
    * Uses toString, so both Boolean.TRUE and "true" give true. The match is case-sensitive, so
    * "TRUE" gives false.
    */
   public boolean getBooleanValue() {
      return _cellData == null ? false : Boolean.TRUE.toString().equals(_cellData.toString());
   }

   public void setData(Object cellData) {
      _cellData = cellData;
   }

   /**
    * Checks is this cell can be modified (for default table model).
    * 
    * @return true if can be modified, otherwise false.
    */
   public boolean canModify() {
      return _bCanModify;
   }

   void setCanModify(boolean bCanModify) {
      _bCanModify = bCanModify;
   }
}
