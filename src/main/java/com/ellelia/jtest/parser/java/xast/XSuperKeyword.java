/*
 * Leaf token for the super keyword that records the expression qualifying it, which is null for an
 * unqualified super; it has no children, so visiting calls only visit and endVisit.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;

/**
 * 'super' keyword used in {@link IXSuperFieldAccess}, {@link IXSuperMethodInvocation}
 * and {@link IXSuperMethodReference}.
 */
public class XSuperKeyword extends XKeyword implements IExtendedTokenLeaf, ITokenOnLine, IXSuperKeyword {

  
  /**
   * Held as given to the constructor; may be null.
   */
  final private IXExpression _optionalQualifier;

  public XSuperKeyword(IXAST xast, XASTNode parent, XNodeLocation location, IXExpression qualifier, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
    _optionalQualifier = qualifier;
  }

  @Override
  public final IXExpression getOptionalExpression() {
    return _optionalQualifier;
  }
  
  @Override
  public int getNodeType() {
    return -113;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    // Returns the position unchanged, so this token advances nothing on its own.
    traceAccessToRemovedMethod();
    return current_position;
  }
  
}
