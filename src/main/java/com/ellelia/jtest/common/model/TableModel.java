/*
 * Holds a fixed set of columns and an ordered list of rows, and converts them to and from a stored
 * string. toPreferenceStoreString writes the rows as an XML table element with a version
 * attribute, one row element per row and one column element per cell. load clears the rows and
 * reads that XML back through loadFromXMLFormat, loadBody and loadRowDatas. When the string is not
 * that XML, load falls back to an older separator-based format whose values are URL-decoded and
 * added through addTableRow.
 */
package com.ellelia.jtest.common.model;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TableModel {
  private static final String TABLE_VERSION = "version";
  
  private static final String CURRENT_TABLE_VERSION = "1.0";
  
  private static final String TAG_ROW = "row";
  
  private static final String ROW_REMOVE = "remove";
  
  private static final String TAG_COLUMN = "column";
  
  private static final String COLUMN_TYPE = "type";
  
  private static final String COLUMN_VALUE = "value";
  
  private static final String COLUMN_MODIFY = "edit";
  
  private static final String TAG_ROOT = "table";
  
  private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(TableModel.class);
  
  /**
   * Column definitions passed to every row this table creates; their count fixes each row's cell
   * count.
   */
  private final TableColumnModel[] _columns;
  
  private final List<TableRowModel> _tableBody = new ArrayList<TableRowModel>();
  
  /**
   * Separators tried in this order by the old-format loader; the first that tokenizes every row is
   * used.
   */
  private static final String[] _SEPARATORS = new String[] { ";", "#" };
  
  public TableModel(TableColumnModel... columns) {
    this._columns = columns;
  }
  
  /**
   * Creates a removable row and fills cells from the left; values past the column count are only
   * logged by TableRowModel.setCell, and cells without a value keep null data.
   */
  public void addTableRow(String... datas) {
    TableRowModel row = new TableRowModel(getColumns(), true);
    for (int i = 0; i < datas.length; i++)
      row.setCell(i, datas[i]); 
    this._tableBody.add(row);
  }
  
  /**
   * Matches with equals against each cell's data, so a string never matches a cell loaded as a
   * Boolean. A negative index or a null value gives an empty array; an index at or past the column
   * count makes getCell throw IllegalArgumentException.
   */
  public final TableRowModel[] findTableRow(int columnIndex, String value) {
    List<TableRowModel> rows = new ArrayList<TableRowModel>();
    if (value != null && columnIndex >= 0) {
      List<TableRowModel> rowList = getTableRows();
      for (TableRowModel row : rowList) {
        TableCellModel cell = row.getCell(columnIndex);
        if (cell != null && value.equals(cell.getData()))
          rows.add(row); 
      } 
    } 
    return rows.<TableRowModel>toArray(new TableRowModel[rows.size()]);
  }
  
  public TableRowModel[] findTableRowByRegExp(int columnIndex, String value) {
    List<TableRowModel> rows = new ArrayList<TableRowModel>();
    if (value != null && columnIndex >= 0) {
      List<TableRowModel> rowList = getTableRows();
      for (TableRowModel row : rowList) {
        TableCellModel cell = row.getCell(columnIndex);
        if (cell != null && cell.getData() != null) {
          // The cell's own string value is the pattern, and find searches for it anywhere in the
          // given value; a cell holding an invalid regular expression makes Pattern.compile throw
          // PatternSyntaxException.
          Pattern pattern = Pattern.compile(cell.getStringValue());
          Matcher matcher = pattern.matcher(value);
          if (matcher.find())
            rows.add(row); 
        } 
      } 
    } 
    return rows.<TableRowModel>toArray(new TableRowModel[rows.size()]);
  }
  
  /**
   * An out-of-range index gives an empty list; otherwise null cell data becomes an empty string,
   * so the list has one entry per row.
   */
  public final List<String> getColumnAsList(int columnIndex, boolean isTrimRequire) {
    List<String> result = new ArrayList<String>();
    if (columnIndex >= 0 && columnIndex < this._columns.length) {
      List<TableRowModel> rowList = getTableRows();
      for (TableRowModel row : rowList) {
        Object object = row.getCell(columnIndex).getData();
        String elem = (object == null) ? "" : object.toString();
        elem = isTrimRequire ? elem.trim() : elem;
        result.add(elem);
      } 
      return result;
    } 
    return result;
  }
  
  public TableColumnModel[] getColumns() {
    return this._columns;
  }
  
  public TableRowModel getTableRow(int index) {
    return getTableRows().get(index);
  }
  
  /**
   * Returns the live list, so changes made by callers alter this table.
   */
  public List<TableRowModel> getTableRows() {
    return this._tableBody;
  }
  
  public static String getXMLTagRootName() {
    return "table";
  }
  
  /**
   * Rows are cleared first, so null or empty input leaves an empty table. Any SAXException, such
   * as a non-XML start, a wrong table element count or a version other than 1.0, switches to the
   * old separator format; other XML failures are only logged.
   */
  public TableModel load(String code) {
    clearData();
    if (code != null) {
      if ("".equals(code))
        return this; 
      try {
        loadFromXMLFormat(code);
      } catch (SAXException e) {
        LOGGER.debug((new StringBuilder("Field editor data not in XML format.  ")).append(e.getMessage()).toString());
        loadFromOldFormat(code);
      } 
    } 
    return this;
  }
  
  /**
   * Expects at least one descendant named table under the element and reads only the first; with
   * none, loadBody gets a null root and fails with NullPointerException.
   */
  public void loadBody(Element element) throws SAXException {
    loadBody(element.getElementsByTagName(getXMLTagRootName()));
  }
  
  /**
   * The default identity Transformer writes an XML declaration, which is what loadFromXMLFormat
   * requires at the start. Any failure is logged and whatever text was written so far, possibly
   * empty, is returned.
   */
  public final String toPreferenceStoreString() {
    StringWriter string = new StringWriter();
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();
      Document doc = docBuilder.newDocument();
      doc.appendChild(getXMLDocumentElement(doc));
      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(string);
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer();
      transformer.transform(source, result);
    } catch (Exception e) {
      LOGGER.error(e);
    } 
    return string.getBuffer().toString();
  }
  
  private void clearData() {
    this._tableBody.clear();
  }
  
  /**
   * Null cell data is written as an empty value attribute, so after a reload that cell holds an
   * empty string instead of null.
   */
  private Element getXMLDocumentElement(Document doc) {
    Element element = doc.createElement(getXMLTagRootName());
    element.setAttribute("version", "1.0");
    List<TableRowModel> rows = this._tableBody;
    for (TableRowModel r : rows) {
      Element rowElement = doc.createElement("row");
      rowElement.setAttribute("remove", String.valueOf(r.canRemove()));
      TableCellModel[] rowData = r.getCells();
      for (TableCellModel model : rowData) {
        Element columnElement = doc.createElement("column");
        columnElement.setAttribute("type", String.valueOf(model.getType()));
        columnElement.setAttribute("value", (model.getData() == null) ? "" : model.getData().toString());
        columnElement.setAttribute("edit", String.valueOf(model.canModify()));
        rowElement.appendChild(columnElement);
      } 
      element.appendChild(rowElement);
    } 
    return element;
  }
  
  private void loadFromXMLFormat(String code) throws SAXException {
    // Trimmed first so leading whitespace does not hide the declaration; anything not starting
    // with it is rejected so load tries the old format.
    code = code.trim();
    if (!code.startsWith("<?xml"))
      throw new SAXException("Not xml string, unable to read properties"); 
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Reject DTDs and external entities in the stored table data
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      dbf.setXIncludeAware(false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();
      StringReader rdr = new StringReader(code);
      Document doc = docBuilder.parse(new InputSource(rdr));
      String name = getXMLTagRootName();
      if (name == null)
        throw new SAXException("Root name cannot be null"); 
      NodeList nodes = doc.getElementsByTagName(getXMLTagRootName());
      // Exactly one table element must exist anywhere in the document, otherwise the input counts
      // as not being this format.
      if (nodes.getLength() == 1) {
        loadBody(nodes);
      } else {
        throw new SAXException("Invalid document");
      } 
    } catch (SAXException e) {
      // SAXException is rethrown so load can fall back to the old format; any other failure is
      // only logged.
      throw e;
    } catch (Exception e) {
      LOGGER.error(e);
    } 
  }
  
  /**
   * A missing or empty remove attribute means removable; any text other than true, ignoring case,
   * gives false. getElementsByTagName collects row elements at any depth under the root, in
   * document order.
   */
  protected void loadBody(NodeList nodeList) throws SAXException {
    Element root = (Element)nodeList.item(0);
    String tableVer = root.getAttribute("version");
    if (!"1.0".equals(tableVer))
      throw new SAXException("Selected document is invalid for current validation settings:\nDOC VERSION: " + tableVer + " (requested: " + "1.0" + ')'); 
    NodeList rows = root.getElementsByTagName("row");
    int length = rows.getLength();
    for (int i = 0; i < length; i++) {
      Element rowElement = (Element)rows.item(i);
      String isRemove = rowElement.getAttribute("remove");
      boolean remove = true;
      if (isRemove != null && isRemove.length() > 0)
        remove = Boolean.valueOf(isRemove).booleanValue(); 
      NodeList columns = rowElement.getElementsByTagName("column");
      TableRowModel model = loadRowDatas(columns, remove);
      this._tableBody.add(model);
    } 
  }
  
  /**
   * Cells are filled by position, the j-th column element setting cell j. DOM getAttribute returns
   * an empty string for an absent attribute, so a missing value is stored as an empty string. Type
   * 1 turns the value into a Boolean. A type that does not parse as an integer throws
   * NumberFormatException, which is logged and leaves that cell as created.
   */
  protected final TableRowModel loadRowDatas(NodeList rowColumns, boolean canRemove) {
    int length = rowColumns.getLength();
    TableRowModel model = new TableRowModel(getColumns(), canRemove);
    for (int j = 0; j < length; j++) {
      Element columnElement = (Element)rowColumns.item(j);
      try {
        int type = Integer.parseInt(columnElement.getAttribute("type"));
        String canModify = columnElement.getAttribute("edit");
        boolean modify = true;
        if (canModify != null && canModify.length() > 0)
          modify = Boolean.valueOf(canModify).booleanValue(); 
        String value = columnElement.getAttribute("value");
        Object result = value;
        if (value != null) {
          if (type == 1)
            result = Boolean.valueOf(value); 
          model.setCell(j, result, modify, type);
        } 
      } catch (Exception e) {
        LOGGER.error(e);
      } 
    } 
    return model;
  }
  
  /**
   * A NoSuchElementException, thrown when tokens run out in the middle of a row, moves on to the
   * next separator. For example, with two columns, "x" split on ";" gives one token, consumed as
   * the skipped row token, so reading the first column fails. A pass that completes never returns
   * null, so the first one that succeeds stops the loop.
   */
  private void loadFromOldFormat(String code) {
    List<String[]> datas = null;
    String[] sepators = _SEPARATORS;
    int length = sepators.length;
    for (int i = 0; i < length; i++) {
      String seperator = sepators[i];
      try {
        datas = loadFromOldFormat(code, seperator);
        if (datas != null)
          break; 
      } catch (NoSuchElementException noSuchElementException) {}
    } 
    if (datas != null) {
      for (String[] data : datas)
        addTableRow(data); 
      return;
    } 
    LOGGER.error("Cannot load table data using default separators: " + code);
  }
  
  /**
   * Example with two columns and ";": "0;a%20b;1;c;2" skips 0, decodes a%20b to "a b", skips 1,
   * decodes c, skips 2, giving one row {"a b", "c"}.
   */
  private List<String[]> loadFromOldFormat(String code, String separator) {
    StringTokenizer tokenizer = new StringTokenizer(code, separator);
    List<String[]> datas = new ArrayList<String[]>();
    int length = getColumns().length;
    while (tokenizer.hasMoreTokens()) {
      String[] rowDatas = new String[length];
      // Each row starts with a skipped token, and every URL-encoded value is followed by another skipped token
      tokenizer.nextToken();
      for (int j = 0; j < length; j++) {
        try {
          // URLDecoder turns %xx escapes into characters and plus signs into spaces; an
          // UnsupportedEncodingException is logged and leaves that column null.
          String decodeData = URLDecoder.decode(tokenizer.nextToken(), "UTF-8");
          tokenizer.nextToken();
          rowDatas[j] = decodeData;
        } catch (UnsupportedEncodingException e) {
          LOGGER.warn(e);
        } 
      } 
      datas.add(rowDatas);
    } 
    return datas;
  }
}
