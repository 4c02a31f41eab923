/*
 * Holds a fixed-length array of cells for one table row, sized from the column array given at
 * construction and never resized.
 */
package com.ellelia.jtest.common.model;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.text.MessageFormat;

public class TableRowModel {
  public static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(TableRowModel.class);
  
  private final int _columnSize;
  
  private final boolean _canRemove;
  
  private final TableCellModel[] _cellData;
  
  /**
   * Every cell is created up front with null data, so getCell never returns null for an index in
   * range; a null or empty column array is rejected.
   */
  public TableRowModel(TableColumnModel[] columns, boolean canRemove) {
    if (columns == null || columns.length <= 0)
      throw new IllegalArgumentException("Column length has to be larger than zero"); 
    this._columnSize = columns.length;
    this._canRemove = canRemove;
    this._cellData = new TableCellModel[this._columnSize];
    for (int i = 0; i < this._cellData.length; i++)
      this._cellData[i] = new TableCellModel(i, null, false); 
  }
  
  public boolean canRemove() {
    return this._canRemove;
  }
  
  /**
   * Requires exactly one value per column, and throws before any cell changes otherwise.
   */
  public void setRow(Object[] datas) {
    if (datas.length != this._columnSize)
      throw new IllegalArgumentException("Row size didn't match"); 
    for (int i = 0; i < datas.length; i++)
      setCell(i, datas[i]); 
  }
  
  public TableCellModel[] getCells() {
    return this._cellData;
  }
  
  public TableCellModel getCell(int index) {
    assertIndex(index, this._cellData.length);
    return this._cellData[index];
  }
  
  private static void assertIndex(int index, int size) {
    if (index < 0 || index >= size)
      throw new IllegalArgumentException("Got invalid index"); 
  }
  
  /**
   * Out-of-range indexes are logged with a stack trace instead of throwing, unlike getCell, which
   * throws IllegalArgumentException.
   */
  public void setCell(int index, Object value) {
    if (index >= 0 && index < this._cellData.length) {
      this._cellData[index].setData(value);
    } else {
      _LOGGER.warnTrace(MessageFormat.format("Got invalid index={0} for array length={1}", new Object[] { Integer.valueOf(index), Integer.valueOf(this._cellData.length) }));
    } 
  }
  
  public void setCell(int index, Object value, boolean canModify) {
    setCell(index, value, canModify, -1);
  }
  
  public void setCell(int index, Object value, boolean canModify, int type) {
    if (index >= 0 && index < this._cellData.length) {
      TableCellModel cell = this._cellData[index];
      setCell(index, value);
      // A cell is editable only when both its own flag and the row's remove flag are true, so a
      // row loaded with remove=false gets no editable cells.
      cell.setCanModify((this._canRemove && canModify));
    } else {
      _LOGGER.warnTrace(MessageFormat.format("Got invalid index={0} for array length={1}", new Object[] { Integer.valueOf(index), Integer.valueOf(this._cellData.length) }));
    } 
  }
}
