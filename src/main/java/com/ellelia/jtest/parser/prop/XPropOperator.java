/*
 * Separator node between a key and its value, holding the raw separator text the parser sets and
 * classifying it after trimming surrounding whitespace.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropOperator;

/**
 * Java properties operator
 *
 */
public class XPropOperator extends XPropNode implements IXPropOperator
{
  private String _operator;

  XPropOperator(int startLine, int startOffset)
  {
    super(startLine, startOffset);
  }

  public int getNodeType()
  {
    return OPERATOR;
  }

  void setOperator(String sep)
  {
    _operator = sep;
  }

  public String getOperator()
  {
    return _operator;
  }

  public boolean isEqualOperator()
  {
    if (_operator == null)
      return false;
    return "=".equals(_operator.trim());
  }

  public boolean isSpaceOperator()
  {
    if (_operator == null)
      return false;
    // Empty or whitespace-only text counts as a space separator, e.g. "  " trims to ""; " = "
    // trims to "=" and is an equals separator instead.
    return "".equals(_operator.trim());
  }

  public boolean isColonOperator()
  {
    if (_operator == null)
      return false;
    return ":".equals(_operator.trim());
  }


  public String toString()
  {
    // Returns null if setOperator was never called.
    return _operator;
  }

  public void accept(XPropVisitor visitor)
  {
    // Has no children, so visiting is just visit followed by endVisit.
    visitor.visit(this);
    visitor.endVisit(this);
  }
}
