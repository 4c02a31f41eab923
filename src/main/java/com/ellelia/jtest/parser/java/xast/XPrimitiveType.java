/*
 * Wraps a JDT primitive type such as `int` as a leaf with no child nodes. Its type code is derived
 * once from the node's string form and cached. Parsing consumes nothing: parse1 returns the
 * incoming position unchanged.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;

import org.eclipse.jdt.core.dom.PrimitiveType;

public class XPrimitiveType extends XType implements ILeaf, ITokenOnLine, IXPrimitiveType {

  private Code _typeCode = null;

  XPrimitiveType(IXAST ast, XASTNode parent, PrimitiveType ptype) {
    super(ast, parent, ptype);
  }

  @Override
  public int getNodeType() {
    return PRIMITIVE_TYPE;
  }

  public final PrimitiveType getPrimitiveType() {
    return (PrimitiveType) getASTNode();
  }

  public final Code getPrimitiveTypeCode() {
    if (_typeCode == null) {
      // The type's source text, for example "boolean", is turned into a Code once; later calls
      // return the cached value.
      _typeCode = Code.toCode(getPrimitiveType().toString());
    }
    return _typeCode;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // The visit result is ignored because a leaf has no children to descend into.
    visitor.visit(this);
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) {
    return current_position;
  }

}
