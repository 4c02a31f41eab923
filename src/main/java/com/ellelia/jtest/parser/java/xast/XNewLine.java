package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXNewLine;

/**
 * Whitespace node for a single line break, with an optional line-ending style.
 */
public class XNewLine extends XWhitespaces implements IXNewLine {

  private final int _style;

  /**
   * Creates a new line node without a known style.
   * @param name Name of the node
   */
  public XNewLine(IXAST xast, XASTNode parent, XNodeLocation location,
      boolean is_set_init_valid, String name) {
    // Style -1 means unknown, so isWindow, isUnix and isMac all return false.
    this(xast, parent, location, is_set_init_valid, name, -1);
  }

  /**
   * Creates a new line node.
   * @param name Name of the node
   * @param style 1 for Windows, 2 for Unix, 3 for Mac line endings
   */
  public XNewLine(IXAST xast, XASTNode parent, XNodeLocation nodeLocation,
      boolean is_set_init_valid, String name, int style) {
    super(xast, parent, nodeLocation, is_set_init_valid);
    _style = style;
    setName(name);
  }

  // ---------------- Interface implementation -----------------------------
  public int getNodeType(){
    return -102;
  }
  
  /**
   * @return -1 if no style type was given
   */
  public int getStyle() {
    return _style;
  }

  public boolean isWindow() {
    if(_style == 1) {
      return true;
    }
    return false;
  }

  public boolean isUnix() {
    if(_style == 2) {
      return true;
    }
    return false;
  }

  public boolean isMac() {
    if(_style == 3) {
      return true;
    }
    return false;
  }

  @Override
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {    
    // The visitor's return value is ignored. The start line is visited for every XAST visit,
    // whatever visit returns.
    visitor.visit(this);
    if (visit_type.isXASTVisit()){
      IXLine line = getStartLineNode();
      if (line != null){
        acceptChild(visitor, line, visit_type);
      }
    }
    visitor.endVisit( this );
  }

  @Override
  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
  {
    // Parsing consumes nothing here; the position is returned unchanged.
    traceAccessToRemovedMethod();
    return current_position;
  }
}
