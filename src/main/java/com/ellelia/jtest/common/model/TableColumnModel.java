/*
 * Base for table column descriptions that hold a name (never null), an optional default value and
 * a width in characters, which getColumnWidth turns into pixels. Subclasses give the column type
 * and their natural width.
 */
package com.ellelia.jtest.common.model;

public abstract class TableColumnModel {

   public static final int WIDTH_PER_CHAR = 5;
   private String _columnName;
   private int _columnWidth = -1;
   private final Object _defaultValue;

   public static final int CHECK_BOX_COLUMN = 1;
   public static final int TEXT_COLUMN = 2;
   public static final int COMBO_BOX_COLUMN = 3;

   protected TableColumnModel(String columnName, Object defaultValue) {
      _defaultValue = defaultValue;
      _columnName = columnName;
      if (_columnName == null) {
         _columnName = ""; //$NON-NLS-1$
      }

   }

   public void setWidth(int width) {
      _columnWidth = width;
   }

   /**
    * @return a width of the column in pixels.
    */
   public final int getColumnWidth() {
      if (_columnWidth > 0) {
         return _columnWidth * WIDTH_PER_CHAR;
      }

      // With no positive width set, five characters of padding are added to the subclass width. A
      // seven-character name gives (7 + 5) * 5 = 60 pixels, while setWidth(10) gives 50.
      return (this.getColumnWidth0() + "     ".length()) * WIDTH_PER_CHAR;
   }

   public abstract int getColumnType();

   /**
    * @return a width of a column in number of characters
    */
   abstract int getColumnWidth0();

   public Object getDefaultValue() {
      return _defaultValue;
   }

   public String getName() {
      return _columnName;
   }
}
