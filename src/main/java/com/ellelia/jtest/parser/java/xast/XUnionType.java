/*
 * Wraps a union type as written in a multi-catch clause, such as IOException | SQLException. The
 * member type wrappers are built once from the JDT node into a final list, and parse1, visiting
 * and token lookup all use that list in source order. parse1 feeds the position returned by each
 * member into the parse of the next.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXUnionType;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.UnionType;

public class XUnionType extends XAbstractUnionType implements IXUnionType {
  
  /**
   * Empty until initTypes fills it; emptiness is what marks it as not yet initialized.
   */
  private final List<IXType> _types = new LinkedList<IXType>();

  public XUnionType(IXAST xast, XASTNode parent, Type type) {
    super(xast, parent, type);
  }

  @Override
  final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
      throws InvalidSyntaxException {
    List<IXType> types = getTypes();
    for (int i = 0; i < types.size(); i++) {
      current_position = parse(resolver, types.get(i), this, current_position, null, false, false, -1);
    }
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Assumes at least one member: an empty list would make get(0) throw
    // IndexOutOfBoundsException.
    return getTypes().get(0).getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // For IOException | SQLException this is the last token of SQLException.
    return getTypes().get(getTypes().size()-1).getLastNonWhitespaceToken();
  }

  @Override
  protected int parseLeadingNegligibleChars(XJavaResolver resolver, boolean is_optional_node,
      XASTNode node, int start_position) throws InvalidSyntaxException {
    // Leading whitespace, comments and empty declarations before a member are consumed by the
    // resolver.
    return resolver.parseLeadingWhitespacesAndCommentAndEmptyDeclaration(
        this, node, start_position, is_optional_node, true);
  }

  @Override
  public final int getNodeType() {
    return UNION_TYPE;
  }

  @Override
  public final void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
    boolean visitChildren = visitor.visit(this);

    if (visitChildren) {
      for (IXType type : getTypes()) {
        acceptChild(visitor, type, visitType);
      }
    }

    visitor.endVisit(this);
  }

  private final UnionType getUnionTypeNode() {
    return (UnionType)getASTNode();
  }

  @Override
  public final List<IXType> getTypes() {
    initTypes();
    return _types;
  }

  private void initTypes() {
    // If the JDT node had no types the list stays empty and this check runs again on every call.
    if (_types.size() < 1) {
      for (Type subType : (List<Type>)getUnionTypeNode().types()) {
        // Each member is wrapped with this node as parent and cast to XType.
        _types.add((XType)getXASTNode(this, subType));
      }
    }
  } 
}
