/*
 * Builds a plain-text table whose rows must match the header's column count. createTable first
 * measures each column's widest cell, header included. From those widths it derives one row format
 * and one dashed separator line, then prints separator, header, separator, all rows and a closing
 * separator.
 */
package com.ellelia.jtest.util.text;

import com.ellelia.jtest.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class TextTable {

  private final String[] _aHeader;
  private final ArrayList<String[]> _cRow;

  public TextTable(String... aHeader) {
    _aHeader = aHeader;
    _cRow = new ArrayList<>();
  }

  public void addRow(String... aRow) {
    if (aRow.length != _aHeader.length) {
      throw new IllegalArgumentException("Incorrect row length: " + aRow.length + " instead: " + _aHeader.length);
    }
    _cRow.add(aRow);
  }

  public String createTable() {
    int[] aCellLength = countCellsLength();
    String sRowFormat = createRowFormat(aCellLength);
    String sSeparator = createSeparatorLine(aCellLength);
    StringBuilder sb = new StringBuilder("");
    sb.append(sSeparator);
    // The array is spread as varargs, one argument per cell; a null cell prints as "null", which
    // the width count allows for.
    sb.append(String.format(sRowFormat, _aHeader));
    sb.append(sSeparator);
    for (String[] row : _cRow) {
      sb.append(String.format(sRowFormat, row));
    }
    sb.append(sSeparator);
    return sb.toString();
  }

  private String createRowFormat(int[] aCellLength) {
    StringBuilder sb = new StringBuilder("|");
    for (int rowLen : aCellLength) {
      // Width 5 yields " %-5s |", so "ab" prints as " ab    |". A zero-width column falls back to
      // a plain %s rather than putting a zero width in the format.
      sb.append(rowLen == 0 ? " %s |" : " %-" + rowLen + "s |");
    }
    sb.append(TextUtil.END_LINE);
    return sb.toString();
  }

  private String createSeparatorLine(int[] aCellLength) {
    StringBuilder sb = new StringBuilder("+");
    for (int rowLen : aCellLength) {
      sb.append(rowLen == 0 ? " %s +" : " %" + rowLen + "s +");
    }
    sb.append(TextUtil.END_LINE);
    String[] aDummyRow = new String[aCellLength.length];
    Arrays.fill(aDummyRow, "");
    // Each empty cell is right-padded to its width and every space then becomes '-', so width 3
    // gives "-----+", two wider than the cell to cover its flanking spaces.
    return String.format(sb.toString(), aDummyRow).replace(' ', '-');
  }

  private int[] countCellsLength() {
    // will keep max width for each cell
    int[] aCellLength = new int[_aHeader.length];

    for (int idx = 0; idx < _aHeader.length; ++idx) {
      // Header widths seed the maxima, so a column is never narrower than its title. Null cells
      // count as the width of their printed form "null".
      aCellLength[idx] = Math.max(aCellLength[idx], lenght(_aHeader[idx]));
    }

    for (String[] row : _cRow) {
      // addRow guarantees each row has the header's length, so idx stays within aCellLength.
      for (int idx = 0; idx < row.length; ++idx) {
        aCellLength[idx] = Math.max(aCellLength[idx], lenght(row[idx]));
      }
    }

    return aCellLength;
  }

  private int lenght(String sData) {
    if (sData == null) {
      return "null".length();
    }
    return sData.length();
  }
}
