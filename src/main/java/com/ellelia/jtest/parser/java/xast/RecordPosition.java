/*
 * Tracks the current line, the offset where that line begins, and the tab widening while a source
 * is walked, and holds one XLine node per physical line of the file text. createLineNodeArray must
 * run first, because it fills the line array and the sorted start offsets that getLineNode,
 * addTokenInLine and convertToLineColumnPosition read. incLine and incTab advance the counters as
 * newlines and tabs are met, and getColumn and getRealColumn derive columns from them. Named
 * backups snapshot this state, including a copy of the current line's XLine, so a walk can be
 * undone with rollbackRecord or rollbackRecordPosition. The object also carries a scope symbol
 * stack and the previous node, tag and tag element for callers.
 */
package com.ellelia.jtest.parser.java.xast;

import com.google.common.primitives.Ints;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXScopeSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public final class RecordPosition implements Cloneable{
  
  /**
   * Zero offset, also used as the reset value for the line-start and extra-space counters.
   */
  private static final int START_POSITION = 0;
  
  /**
   * Columns are 1-based, so one is added when an offset is turned into a column.
   */
  private static final int COLUMN_OFFSET = 1;
  
  /**
   * Lines are numbered from one; getLineNode maps line n to array index n - 1.
   */
  private static final int START_LINE = 1;
  
  private XASTNode _previousNode = null;
  /**
   * Snapshot of the current line's XLine, taken when this object is a saved backup; rollback
   * copies it back into the live line.
   */
  private XLine _backupLine = null;
  private Stack<IXScopeSymbol> _scopeStack;
  private XASTNode _previousTag = null;
  private XASTNode _previousTagElement = null;
  private IXAST _xast;
  /**
   * One XLine per physical line in file order; null until createLineNodeArray runs and again after
   * cleanup.
   */
  private XLine[] _lineNodes = null;
  /**
   * Named backups for rollback, shared rather than copied by clone and update.
   */
  private Map<String,RecordPosition> _backupRecordPositionTable;
  
  /**
   * _positionUptoLine is the offset just after the last newline seen; _numberExtraSpaces is the
   * extra width that tabs have added on the current line.
   */
  private int _line, _positionUptoLine, _numberExtraSpaces, _endPosition, _nextPosition;
  /**
   * Start offset of each line in ascending order, searched by convertToLineColumnPosition.
   */
  private int[] _startPositions;
  
  /**
   * Starts at line one with no offset consumed and no tab widening; ep and next are stored as the
   * end and next positions.
   */
  RecordPosition(IXAST xast, int ep, int next) {
    _xast = xast;
    _endPosition = ep;
    _nextPosition = next;
    _line = START_LINE;
    _positionUptoLine = START_POSITION;
    _numberExtraSpaces = START_POSITION;
    _scopeStack = new Stack<IXScopeSymbol>();
    _backupRecordPositionTable = new HashMap<>();
  }

  /* package */ void addTokenInLine(IXASTNode node, boolean start, boolean end) {
    // Adds the node to the XLine of its start line only when start is set, the node passes
    // isTokenAccepted and its start line is confirmed. A line number outside the built array is
    // skipped.
    node = toRealNode(node);
    
    if (!isTokenAccepted(node)) { return; }
    
    if (start) {
      if (((XASTNode) node).getLocation().isStartLineConfirmed()) {
        XLine sline = getLineNode(node.getStartLine());
        if (sline != null) {
          sline.addToken(node);
        }
      }
    }
    
    
  }

  /* package */ void cleanup() {
    // Drops the references held for the walk. After this, the scope stack, backup table, line
    // array and XAST are null, so no push, pop, backup, rollback, tab lookup or line lookup may
    // follow.
    if (_backupRecordPositionTable != null) {
      _backupRecordPositionTable.clear();
      _backupRecordPositionTable = null;
    }
    
    _previousNode = null;
    
    if (_scopeStack != null) {
      _scopeStack.clear();
      _scopeStack = null;
    }
    
    _previousTag = null;
    _previousTagElement = null;
    _lineNodes = null;
    _xast = null;
  }

  /* package */ void cleanupPositions() {
    // Resets only the line counters for a new pass; previous nodes, scope stack, backups and line
    // nodes stay as they are.
    _line = START_LINE;
    _positionUptoLine = START_POSITION;
    _numberExtraSpaces = START_POSITION;
  }
  
  /* package */ void createLineNodeArray(XCompilationUnit xcunit) {
    // Splits the file text into linked XLine nodes, treating \r\n, a lone \r and a lone \n each as
    // one line end.
    ArrayList<Integer> startPositions = new ArrayList<>();
    String content = xcunit.getFileContent();
    List<XLine> lines = new ArrayList<>();
    StringBuilder line_buf = new StringBuilder();
    XLine prev = null;
    int sp = START_POSITION;
    int number_line = START_LINE;
    int length = content.length();
    for (int i = START_POSITION; i < length; i++) {
      boolean next_line = false;
      char c = content.charAt(i);
      // A \r, and a \n directly after it, are kept in the line string, and i skips past the \n.
      // For "ab\r\ncd", the first line is "ab\r\n" with start 0, end 3 and length 4.
      if (c == '\r') {
        line_buf.append(c);
        next_line = true;
        if (i + 1 < (content.length())) {
          char next = content.charAt(i + 1);
          if (next == '\n') {
            i++;
            line_buf.append(next);
          }
        }
      }
      else if (c == '\n') {
        // A lone \n ends the line without being appended, so "ab\ncd" gives the line string "ab"
        // with start 0, end 2 and length 3.
        next_line = true;
      }
      else {
        line_buf.append(c);
      }

      if (next_line) {
        // The end is the offset of the terminator's last character, and the length counts the
        // terminator.
        XLine line = new XLine(getXAST(), prev, new XNodeLocation(sp, true, i, true, i - sp + 1, true), true);
        prev = doAddNode(startPositions, lines, line_buf, prev, line);
        
        line_buf = new StringBuilder();
        number_line++;
        // The next line starts just after the terminator.
        sp = i + 1;
      }
    }

    // The text after the last terminator always becomes a final line, empty when the content ends
    // with a line break; "ab\n" therefore gives two lines. This line's end is length - 1, and its
    // length counts no terminator.
    XLine line = new XLine(getXAST(), prev, new XNodeLocation(sp, true, length - 1, true, length - sp, true, number_line, true, number_line, true, COLUMN_OFFSET, true, COLUMN_OFFSET, false, COLUMN_OFFSET, true, COLUMN_OFFSET, false), true);
    doAddNode(startPositions, lines, line_buf, prev, line);

    _lineNodes = lines.toArray(new XLine[lines.size()]);
    // Start offsets are ascending because lines are added in text order, which the binary search
    // relies on.
    _startPositions = Ints.toArray(startPositions);
    
    for (XLine xLine : lines) {
      // Locations are updated through the resolver only after every line has been built and
      // linked.
      xLine.getLocation().updateLines(xcunit.getXAST().getResolver());
    }
  }
  
  
  /**
   * Sets the line's text, links it both ways with prev, appends the line and its start offset, and
   * returns it as the new prev.
   */
  private static XLine doAddNode(ArrayList<Integer> startPositions, 
      List<XLine> lines, StringBuilder line_buf, XLine prev, XLine line) {
    
    line.setLineString(line_buf.toString());
    line.setPreviousNode(prev);

    if (prev != null) {
      prev.setNextNode(line);
    }
    
    lines.add(line);
    startPositions.add(Integer.valueOf( line.getStartPosition()));

    prev = line;
    return prev;
  }

  
  /**
   * Maps an offset to a 1-based line and column by binary search over the line start offsets;
   * returns null until createLineNodeArray has run.
   */
  public LineColumnPosition convertToLineColumnPosition( int offsetPosition) {
    if (_startPositions == null) {
      return null;
    }
    int foundLine = Arrays.binarySearch(_startPositions, offsetPosition);
    
    // An exact hit at index k is line k + 1; otherwise the insertion point p is the line, since
    // the offset lies after the start of line p. With starts [0, 3, 7] and offset 5, binarySearch
    // returns -3, so the line is 2.
    int lineNumber = foundLine >= 0 ? (foundLine + 1) : (- foundLine - 1);
    // Otherwise the start is read at index lineNumber - 1, which is 3 in the example, so the
    // column is 5 - 3 + 1 = 3. Offset 3 hits index 1, keeps its own offset as the start and gets
    // column 1.
    int lineStartPosition = (lineNumber < _startPositions.length && (_startPositions[ lineNumber]) == offsetPosition) ? offsetPosition : _startPositions[ lineNumber - 1] ;
    int column = offsetPosition - lineStartPosition + 1;
    return new LineColumnPosition( lineNumber, column);
  }
  
  /* package */ int getColumn(int current_position) {
    // The column is the offset relative to the line start, plus one. After a newline ending at 9,
    // _positionUptoLine is 10, so offset 12 gives column 3. A negative result is replaced by 1.
    int col = current_position + COLUMN_OFFSET - _positionUptoLine;
    if (col < START_POSITION) {
      col = START_LINE;
    }
    return col;
  }
  
  /* package */ int getEndPosition() {
    return _endPosition;
  }
  
  /* package */ int getLine() {
    return _line;
  }
  
  /* package */ XLine[] getLineNodes() {
  	return _lineNodes;
  }

  /* package */ int getNextPosition() {
  	return _nextPosition;
  }
  
  /* package */ XASTNode getPreviousNode() {
    return _previousNode;
  }
  
  /* package */ XASTNode getPreviousTag() {
    return _previousTag;
  }
  
  /* package */ XASTNode getPreviousTagElement() {
    return _previousTagElement;
  }
  
  /* package */ int getRealColumn(int current_position) {
    // Adds the tab widening: with four spaces per tab, one earlier tab on the line adds 3, so
    // column 2 becomes 5.
    return getColumn(current_position) + _numberExtraSpaces;
  }

  /* package */ int getSpacePerTab() {
    // The tab width is read from the resource through XTab, so this needs the XAST and cannot run
    // after cleanup.
    return XTab.getSpacesPerTab(_xast.getResource());
  }
  
  /* package */ void incLine(int end_position_of_newline) {
    // Order matters: the current line's end location is set with the old line number and line
    // start, then the line advances and the counters restart after the newline.
    setLineNodeToEachNodeOnLine(end_position_of_newline);
    _line++;
    updatePositionOnLine(end_position_of_newline);
  }
  
  /* package */ void incTab() {
    int spaces_per_tab = getSpacePerTab();
    // A tab already counts as one column, so only spaces_per_tab - 1 extra spaces are added.
    addExtraSpaces(spaces_per_tab - 1);
  }
  
  /* package */ XScopeSymbol popScopeStack() {
    // Throws on an empty stack, and the cast requires every pushed symbol to be an XScopeSymbol.
    return (XScopeSymbol) _scopeStack.pop();
  }
  
  /* package */ void pushScopeStack(IXScopeSymbol symbol) {
    _scopeStack.push(symbol);
  }
  
  /* package */ void rollbackRecord( String backup_name) {
    if (backup_name == null) { 
      throw new IllegalArgumentException("Back up name is null");
    }
    // The entry is removed, so each backup can be rolled back only once; a second rollback with
    // the same name throws.
    RecordPosition backup = _backupRecordPositionTable.remove(backup_name);
    if (backup == null) { 
      throw new IllegalArgumentException("Cannot rollback because no backup is saved");
    }
    // Restores the line, line start, tab widening, scope stack, previous node and tag, and the
    // saved line content, but keeps the current end and next positions.
    updateRecord( backup, true);
  }
  
  /* package */ void rollbackRecordPosition(String backup_name) {
    if (backup_name == null) {
      throw new IllegalArgumentException("Back up name is null");
    }
    RecordPosition backup = _backupRecordPositionTable.remove(backup_name);
    if (backup == null) {
      throw new IllegalArgumentException("Cannot rollback because no backup is saved");
    }
    // Also restores the end and next positions saved with the backup; updatePosition ignores
    // negative saved values.
    updateRollbackRecordPosition( backup, backup.getEndPosition(), backup.getNextPosition());
  }
  
  /* package */ void saveRecordBackup( String backup_name) {
    // Saves under the current end and next positions.
    saveRecordPositionBackup( backup_name, getEndPosition(), getNextPosition());
  }
  
  /* package */ void saveRecordPositionBackup( String backup_name, int save_point, int save_next_point) {
    if (backup_name == null) { 
      throw new IllegalArgumentException("Back up name is null");
    }
    
    // The backup copies this object's state and snapshots the current line's XLine into its
    // _backupLine; a later save under the same name replaces the earlier one.
    RecordPosition backup = new RecordPosition(this.getXAST(), save_point, save_next_point);
    backup.updateRecord(this, false);
    _backupRecordPositionTable.put( backup_name, backup);
  }
  
  /* package */ void setEndPosition( int ep) {
    this._endPosition = ep;
  }
  
  /* package */ void setNextPosition( int next) {
  	_nextPosition = next;
  }
  
  /* package */ void setPreviousNode( XASTNode node) {
    // Null is ignored, so this cannot clear the previous node; cleanup does that.
    if (node != null) {
      _previousNode = node;
    }
  }
  
  /* package */ void setPreviousTag( XASTNode tag) {
    this._previousTag = tag;
  }
  
  /* package */ void setPreviousTagElement(XASTNode tag_element) {
    this._previousTagElement = tag_element;
  }
  
  /* package */ void update(RecordPosition new_position) {
    if(new_position == null) { return; }
    // Fields are copied by reference, so the scope stack, line array and backup table become
    // shared with new_position; a null argument leaves this object unchanged.
    this._endPosition = new_position._endPosition;
    this._nextPosition = new_position._nextPosition;
    this._line = new_position._line;
    this._positionUptoLine = new_position._positionUptoLine;
    this._numberExtraSpaces = new_position._numberExtraSpaces;
    this._previousNode = new_position._previousNode;
    this._backupLine = new_position._backupLine;
    this._scopeStack = new_position._scopeStack;
    this._previousTag = new_position._previousTag;
    this._previousTagElement = new_position._previousTagElement;
    this._xast = new_position._xast;
    this._lineNodes = new_position._lineNodes;
    this._backupRecordPositionTable = new_position._backupRecordPositionTable;
  }

  private void addExtraSpaces( int spaces) {
    this._numberExtraSpaces += spaces;
  }

  XLine getLineNode(int line) {
    // Lines are 1-based, and anything outside 1 to the line count gives null; the line array must
    // already be built.
    if (line >= START_LINE && line <= _lineNodes.length) {
      return _lineNodes[ line - 1];
    }
    else {
      return null;
    }
  }
  
  private int getNumberExtraSpaces() {
    return _numberExtraSpaces;
  }
  
  private int getPositionUptoLine() {
    return _positionUptoLine;
  }
  
  private Stack<IXScopeSymbol> getScopeStack() {
    return _scopeStack;
  }
  
  private IXAST getXAST() {
    return _xast;
  }
  
  private void setLineNodeToEachNodeOnLine(int end_position_of_newline) {
    XLine xline = getLineNode(getLine());
    if (xline != null) {
      xline.getLocation().setEndLocation(end_position_of_newline, getLine(), getColumn(end_position_of_newline), getRealColumn(end_position_of_newline));
    }
  }
  
  private void updatePosition( int ep, int next) {
    // A negative value leaves that position unchanged, so either position can be kept while the
    // other is set.
    if (ep >= START_POSITION) {
      this._endPosition = ep;
    }
    if (next >= START_POSITION) {
    	this._nextPosition = next;
    }
  }
  
  private void updatePositionOnLine(int end_position_of_newline) {
    // The next line begins one past the newline's end offset, and tab widening restarts at zero.
    _positionUptoLine = end_position_of_newline + 1;
    _numberExtraSpaces = START_POSITION;
  }

  /**
   * Copies the line state from rp and leaves the end position, next position and previous tag
   * element untouched.
   */
  private void updateRecord( RecordPosition rp, boolean is_rollback) {
    if (rp == null) { return; }
    
    this._xast = rp.getXAST();
    this._line = rp.getLine();
    this._positionUptoLine = rp.getPositionUptoLine();
    this._numberExtraSpaces = rp.getNumberExtraSpaces();
    this._scopeStack = rp.getScopeStack();
    this._previousNode = rp.getPreviousNode();
    this._previousTag = rp.getPreviousTag();
    this._lineNodes = rp._lineNodes;

    // Only the line at the restored line number is snapshotted or restored; a line number outside
    // the array skips this step.
    XLine lnode = getLineNode(getLine());
    if (lnode != null) {
      if (is_rollback) {
        // On rollback, the snapshot taken at save time is copied back into the live line.
        lnode.updateLine(rp._backupLine);
      }
      else {
        // On save, a detached XLine is made for the current line number and the live line is
        // copied into it.
        this._backupLine = new XLine(this._xast, null, new XNodeLocation(START_POSITION, true, START_POSITION, false, START_POSITION, false, getLine(), true, getLine(), true, START_POSITION, true, START_POSITION, false, START_POSITION, true, START_POSITION, false), true);
        this._backupLine.updateLine(lnode);
      }
    }
  }

  private void updateRollbackRecordPosition( RecordPosition rp, int ep, int next) {
    updateRecord( rp, true);
    updatePosition( ep, next);
  }
	
  /**
   * Copies field by field; the scope stack, line array and backup table are shared with the
   * original, not duplicated.
   */
  @Override
	protected Object clone() {
    RecordPosition pos = new RecordPosition( this._xast, 0 , 0);
    pos._endPosition = this._endPosition;
    pos._nextPosition = this._nextPosition;
    pos._line = this._line;
    pos._positionUptoLine = this._positionUptoLine;
    pos._numberExtraSpaces = this._numberExtraSpaces;
    pos._previousNode = this._previousNode;
    pos._backupLine = this._backupLine;
    pos._scopeStack = this._scopeStack;
    pos._previousTag = this._previousTag;
    pos._previousTagElement = this._previousTagElement;
    pos._xast = this._xast;
    pos._lineNodes = this._lineNodes;
    pos._backupRecordPositionTable = this._backupRecordPositionTable;
    return pos;
	}
  
  private static boolean isTokenAccepted(IXASTNode node) {
    // Rejects null, node type -121, nodes not marked ITokenOnLine, and AST nodes whose parent is a
    // Javadoc node.
    if (node == null || node.getNodeType() == -121) {
      return false;
    }
    
    if (!(node instanceof ITokenOnLine)) {
      return false;
    }
    
    if (node.isASTNode() && (node.getParent() != null) && (node.getParent().getNodeType() == IXASTNode.JAVADOC)) {
      return false;
    }
    
    return true;
  }
  
  private static IXASTNode toRealNode(IXASTNode node) {
  	if (node == null) {
      return null;
    }
  	
  	// method arguments are recorded through their wrapped expression
  	if (node.getNodeType() == -138) {
  		IXMethodArgument marg = (IXMethodArgument) node;
  		// The cast requires each node of this type to implement IXMethodArgument; a null
  		// expression is later rejected by isTokenAccepted.
  		return marg.getExpression();
  	}
  	return node;
  }
}
