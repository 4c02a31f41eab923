/*
 * Holds a node's source extent: start, end and length offsets, lines, columns and real columns,
 * each with a confirmed bit in a short bitmask. Setters called with enforced false leave a
 * confirmed value untouched, and each successful set marks its value confirmed, so the first
 * confirmed value stands unless a caller forces a change. Start and end offsets stay tied through
 * the length: changing one end recomputes the length if the other end is confirmed, and otherwise
 * shifts the other end. updateLines fills unconfirmed lines and columns from the offsets through
 * the resolver.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.java.IXNodeLocation;

import java.text.MessageFormat;

public class XNodeLocation implements IXNodeLocation, IJtestLogger {
  
  /**
   * End offset is inclusive: for start 10 and length 3 the end is 12.
   */
  private int _startPosition;
  private int _endPosition;
  private int _length;
  
  private int _startLine;
  private int _endLine;
  
  private int _startColumn;
  private int _endColumn;
  
  private int _startRealColumn;
  private int _endRealColumn;
  
  /**
   * One bit per value, from the eight constants below; a set bit means the value is confirmed.
   */
  private short _flags = 0;
  
  private static final short _isStartPositionConfirmed     = (0x0001);
  private static final short _isEndPositionConfirmed       = (0x0002);
  private static final short _isStartLineConfimed          = (0x0004);
  private static final short _isEndLineConfirmed           = (0x0008);
  private static final short _isStartColumnConfirmed       = (0x0010);
  private static final short _isEndColumnConfirmed         = (0x0020);
  private static final short _isStartRealColumnConfirmed   = (0x0040);
  private static final short _isEndRealColumnConfirmed     = (0x0080);
  
  
  
  public XNodeLocation() {
    this(0, false, 0, false, 0, false);
  }

  public XNodeLocation(int sp, int len) {
    // Derives the inclusive end, so sp 10 and len 3 give ep 12; nothing is confirmed.
    this(sp, false, sp + len - 1, false, len, false);
  }
  
  public XNodeLocation(int sp, boolean confirm_sp, int ep, boolean confirm_ep, int len,
      boolean confirm_len) {
    this(sp, confirm_sp, ep, confirm_ep, len, confirm_len, 1, false, 1, false, 0, false, 0, false,
        0, false, 0, false);
  }

  XNodeLocation(int sp, boolean confirm_sp, int ep, boolean confirm_ep, int len, boolean confirm_len, 
      int sl, boolean confirm_sl, int el, boolean confirm_el, int sc, boolean confirm_sc, int ec, boolean confirm_ec,
      int src, boolean confirm_src, int erc, boolean confirm_erc) {
    _startPosition = sp;
    // Each confirm flag is applied only when its value is in range: offsets and columns not
    // negative, lines at least 1, and ends not before starts. Otherwise the bit stays clear,
    // because flags start at zero.
    if (sp >= 0){set(_isStartPositionConfirmed, confirm_sp);}
    
    _endPosition = ep;
    if(ep >= 0 && ep >= sp) {set(_isEndPositionConfirmed, confirm_ep);}
    
    // Length is stored as given and not checked against sp and ep.
    _length = len;
    
    _startLine = sl;
    if (sl > 0) {set(_isStartLineConfimed, confirm_sl);}
    
    _endLine = el;
    if(el > 0 && el >= sl) {set(_isEndLineConfirmed, confirm_el);}
    
    _startColumn = sc;
    if(sc >= 0) {set(_isStartColumnConfirmed, confirm_sc);}
    
    _endColumn = ec;
    if (ec >= 0 && ec >= sc) {set(_isEndColumnConfirmed, confirm_ec);}
    
    _startRealColumn = src;
    if(src >= 0) {set(_isStartRealColumnConfirmed, confirm_src);}
    
    _endRealColumn = erc;
    if (erc >= 0 && erc >= src) {set(_isEndRealColumnConfirmed, confirm_erc);}
  }
  
  public int getStartPosition() {
    return _startPosition;
  }
  
  /**
   * A null location leaves everything unchanged; otherwise its start parts go through the same
   * range checks as the int overload.
   */
  void setStartLocation(XNodeLocation location, boolean enforced) {
    if(location == null) {
      return;
    }
    
    setStartLocation(location.getStartPosition(), location.getStartLine(), location.getStartColumn(), location.getStartRealColumn(), enforced);
  }
  
  void setStartLocation(int sp, int sl, int sc, int src) {
    setStartLocation(sp, sl, sc, src, false);
  }
  
  void setStartLocation(int sp, int sl, int sc, int src, boolean enforced) {
    if (sp >= 0) {
      setStartPosition(sp, enforced);
    }
    if (sl >= 1) {
      setStartLine(sl, enforced);
    }
    if (sc >= 0) {
      setStartColumn(sc, enforced);
    }
    if (src >= 0) {
      setStartRealColumn(src, enforced);
    }
  }
  
  void setEndLocation(int ep, int el, int ec, int erc) {
    setEndLocation(ep, el, ec, erc, false);
  }
  
  void setEndLocation(XNodeLocation location, boolean enforced){
    if(location == null) {
      return ;
    }
    setEndLocation(location.getEndPosition(), location.getEndLine(), location.getEndColumn(), location.getEndRealColumn(), enforced);
  }
  
  void setEndLocation(int ep, int el, int ec, int erc, boolean enforced) {
    if(ep >= 0) {
      setEndPosition(ep, enforced);
    }
    if (el >= 1) {
      setEndLine(el, enforced);
    }
    if (ec >= 0){
      setEndColumn(ec, enforced);
    }
    if(erc >= 0) {
      setEndRealColumn(erc, enforced);
    }
  }
  
  public void setStartPosition(int sp, boolean enforced) {
    // An unconfirmed value is replaced, and so is any value when enforced; a confirmed value is
    // kept silently.
    if(enforced || ! is(_isStartPositionConfirmed)) {
      if (sp < 0) {
        throw new IllegalArgumentException("Invalid position: startPosition=" + sp + ", endPosition=" + _endPosition + ", length=" + _length);
      }
      _startPosition = sp;
      // With the end confirmed at 12, moving the start to 8 gives length 5. With the end
      // unconfirmed and length 3, moving the start to 20 moves the end to 22.
      if (is(_isEndPositionConfirmed)) {
        _length = _endPosition - _startPosition + 1;
      }
      else {
        _endPosition = _startPosition + _length - 1;
      }
      enable(_isStartPositionConfirmed);
    }
  }
  
  public int getEndPosition() {
    return _endPosition;
  }
  
  public void setEndPosition(int ep, boolean enforced) {
    if (enforced || ! is(_isEndPositionConfirmed)) {
      // Rejects an end before the current start offset as well as a negative end.
      if (ep < 0 || ep < _startPosition) {
        throw new IllegalArgumentException("Invalid position: startPosition=" + _startPosition + ", endPosition=" + ep + ", length=" + _length);
      }
      _endPosition = ep;
      // With the start confirmed at 10, end 14 gives length 5; otherwise, with length 3, end 30
      // moves the start to 28.
      if (is(_isStartPositionConfirmed)) {
        _length = _endPosition - _startPosition + 1;
      }
      else {
        _startPosition = _endPosition - _length + 1;
      }
      enable(_isEndPositionConfirmed);
    }
  }
  
  public int getLength() {
    return _length;
  }

  /**
   * @return start line of the node
   */
  int getStartLine() {
    return _startLine;
  }
  
  private void setStartLine(int sl, boolean enfored) {
    if (enfored || ! is(_isStartLineConfimed)) {
      // Lines are 1-based, so 0 and below are rejected, while the column setters accept 0.
      if(sl < 1) {
        throw new IllegalArgumentException("Invalid line: startLine=" + sl + ", endLine=" + _endLine);
      }
      _startLine = sl;
      enable(_isStartLineConfimed);
    }
  }
  
  boolean isStartLineConfirmed() {
    return is(_isStartLineConfimed);
  }

  /**
   * @return end line of the node
   */
  int getEndLine() {
    return _endLine;
  }
  
  private void setEndLine(int el, boolean enfored) {
    if (enfored || !is(_isEndLineConfirmed)) {
      // Also rejects an end line before the current start line.
      if (el < 1 || el < _startLine) {
        throw new IllegalArgumentException("Invalid line: startLine=" + _startLine + ", endLine=" + el);
      }
      _endLine = el;
      enable(_isEndLineConfirmed);
    }
  }
  
  boolean isEndLineConfirmed() {
    return is(_isEndLineConfirmed);
  }
  
  /**
   * @return start column of the node
   */
  int getStartColumn() {
    return _startColumn;
  }
  
  private void setStartColumn(int sc, boolean enfored) {
    if (enfored || !is(_isStartColumnConfirmed)) {
      if (sc < 0) {
        throw new IllegalArgumentException("Invalid column: startColumn=" + sc + ", endColumn=" + _endColumn);
      }
      _startColumn = sc;
      enable(_isStartColumnConfirmed);
    }
  }
  
  /**
   * @return end column of the node
   */
  int getEndColumn() {
    return _endColumn;
  }
  
  void setEndColumn(int ec, boolean enfored) {
    if (enfored || !is(_isEndColumnConfirmed)) {
      // Only negatives are rejected; the end column is not compared with the start column.
      if (ec < 0) {
        throw new IllegalArgumentException("Invalid column: startColumn=" + _startColumn + ", endColumn=" + ec);
      }
      _endColumn = ec;
      enable(_isEndColumnConfirmed);
    }
  }
  
  int getStartRealColumn() {
    return _startRealColumn;
  }
  
  private void setStartRealColumn(int src, boolean enfored) {
    if (enfored || !is(_isStartRealColumnConfirmed)) {
      if (src < 0) {
        throw new IllegalArgumentException("Invalid real column: startRealColumn=" + src + ", endRealColumn=" + _endRealColumn);
      }
      _startRealColumn = src;
      enable(_isStartRealColumnConfirmed);
    }
  }
  
  int getEndRealColumn() {
    return _endRealColumn;
  }
  
  void setEndRealColumn(int erc, boolean enfored) {
    if (enfored || !is(_isEndRealColumnConfirmed)) {
      if (erc < 0) {
        throw new IllegalArgumentException("Invalid real column: startRealColumn=" + _startRealColumn + ", endRealColumn=" + erc);
      }
      _endRealColumn = erc;
      enable(_isEndRealColumnConfirmed);
    }
  }
  
  public String toString() {
    return "start=[(sl:" + getStartLine() + "),(sp:" + getStartPosition() + "),(sc:" 
    + getStartColumn() + "),(src:" + getStartRealColumn() + ")], end=[(el:" + getEndLine() 
    + "),(ep:" + getEndPosition() + "),(ec:" + getEndColumn() + "),(erc:" + getEndRealColumn() + ")]";
  }

  @Override
  public int hashCode() {
    // Uses only lines and columns; equals also compares offsets, so equal objects still hash
    // alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + _endColumn;
    result = prime * result + _endLine;
    result = prime * result + _startColumn;
    result = prime * result + _startLine;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof XNodeLocation)) {
      return false;
    }
    final XNodeLocation other = (XNodeLocation)obj;
    if (_endColumn != other._endColumn) {
      return false;
    }
    if (_endLine != other._endLine) {
      return false;
    }
    if (_startColumn != other._startColumn) {
      return false;
    }
    if (_startLine != other._startLine) {
      return false;
    }
    if(_startPosition != other._startPosition) {
      return false;
    }
    if(_endPosition != other._endPosition) {
      return false;
    }
    return true;
  }  
  
  public void updateLines(XJavaResolver resolver){
    // The start is filled only when neither its line nor its column is confirmed, and the real
    // column gets the same value as the column.
    if (! is(_isStartLineConfimed) && ! is(_isStartColumnConfirmed)) {      
      LineColumnPosition linePos = resolver.convertOffset(_startPosition);
      if (linePos == null) {
        // A failed conversion of the start returns early, so the end is not updated either.
        return;
      }
      this._startLine = linePos._line;
      this._startColumn = linePos._column;
      this._startRealColumn = linePos._column;
      this.enable(_isStartLineConfimed);
      this.enable(_isStartColumnConfirmed);
      this.enable(_isStartRealColumnConfirmed);
    }
              
    if (!is(_isEndLineConfirmed) && ! is(_isEndColumnConfirmed)) {
      LineColumnPosition linePos = resolver.convertOffset(_endPosition);
      if( linePos == null ) {
        // A failed conversion of the end is logged as a warning before returning.
        warnTrace(MessageFormat.format("Got null line LineColumnPosition for position:{0}",
            new Object[] { _endPosition }));
        return;
      }
      this._endLine = linePos._line;
      this._endColumn = linePos._column;
      this._endRealColumn = linePos._column;
      this.enable(_isEndLineConfirmed);
      this.enable(_isEndColumnConfirmed);
      this.enable(_isEndRealColumnConfirmed);
    }
    
  }
  
  public void forceUpdateLines(XJavaResolver xJavaResolver){
    // Offset flags are left as they are; only line and column bits are cleared, so updateLines
    // recomputes those from the current offsets.
    disable(_isStartLineConfimed);
    disable(_isStartColumnConfirmed);
    disable(_isEndLineConfirmed);
    disable(_isEndColumnConfirmed);
    disable(_isEndRealColumnConfirmed);
    disable(_isStartRealColumnConfirmed);
    
    updateLines(xJavaResolver);
  }
  
  protected void enable(int flag) {
    // Cast back to short because the bitwise operation widens to int.
    _flags = (short) (_flags | flag);
  }
  
  private void disable(int flag) {
    _flags = (short) (_flags & (~flag));
  }
  
  /**
   * Clears the bit when b is false, whereas enable can only set it.
   */
  private void set(int flag, boolean b) {
    if (b) {
      _flags = (short) (_flags | flag);
    }
    else {
      _flags = (short) (_flags & (~flag));
    }
  }
  
  private boolean is(int flag) {
    if ((_flags & flag) != 0)
      return true;
    return false;
  }
}
