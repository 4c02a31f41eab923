/*
 * Wraps a JDT qualified name such as `a.b.c`, splitting it into a qualifier, a dot token and a
 * trailing simple name. The qualifier and name wrappers are looked up lazily and cached. The dot
 * is assigned by parse2 or setDot. parse2 walks source order, qualifier then dot then name, and
 * passes the position from the qualifier to the name. The first and last tokens delegate to the
 * qualifier and the name. For `a.b.c`, the first token comes from `a` inside the nested qualifier
 * `a.b`, and the last from `c`.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;

import org.eclipse.jdt.core.dom.QualifiedName;

/**
 * The XQualifiedName wrapper
 */
public class XQualifiedName extends XName implements IXQualifiedName, IDotAcceptor {

  /**
   * Typed XName because the qualifier may itself be a qualified name, giving a recursive chain.
   */
  private XName _qualifier = null;
  /**
   * getName_2 returns this concrete type; getName exposes the same node through the interface
   * type.
   */
  private XSimpleName _name = null;

  /**
   * Null until parse2 or setDot assigns it.
   */
  private XDot _dot;

  XQualifiedName(IXAST ast, XASTNode parent, QualifiedName qn) {
    super(ast, parent, qn);
  }

  public final QualifiedName getQualifiedName() {
    return (QualifiedName) getASTNode();
  }

  @Override
  public int getNodeType() {
    return QUALIFIED_NAME;
  }

  @Override
  final public boolean isSimpleName() {
    return false;
  }

  @Override
  final public boolean isQualifiedName() {
    return true;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);

    if (visitChildren) {
      acceptChild(visitor, getQualifier(), visit_type);
      acceptChild(visitor, getDot(), visit_type);
      acceptChild(visitor, getName_2(), visit_type);
    }

    visitor.endVisit(this);
  }

  final public XDot getDot() {
    return _dot;
  }

  public void setDot(XDot dot) {
    _dot = dot;
  }

  @Override
  final public XName getQualifier() {
    initQualifier();
    return _qualifier;
  }

  private void initQualifier() {
    if (_qualifier == null) {
      _qualifier = (XName) getXAST().getXASTNode(this, getQualifiedName().getQualifier());
    }
  }

  final public XSimpleName getName_2() {
    initName();
    return _name;
  }

  private void initName() {
    if (_name == null) {
      _name = (XSimpleName) getXAST().getXASTNode(this, getQualifiedName().getName());
    }
  }

  @Override
  RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // The qualifier is parsed first; the position after it is where the dot is expected.
    current_position = parse(resolver, getQualifier(), this, current_position, null /*token*/, false /*is_first*/, false /*mark_whitespace*/,-1);
    // current_position is not reassigned from this call, so the name parse starts at the same
    // position the dot search used.
    _dot = XSymbolParser.parseXDot(resolver, current_position, this, this);
    if (_dot != null && _dot.isValid()) {
      // The dot is given both the type binding and the binding of the whole qualified name, only
      // when a valid dot was found.
      _dot.setTypeBinding(resolveTypeBinding());
      _dot.setBinding(resolveBinding());
    }
    current_position = parse(resolver, getName_2(), this, current_position, null /*token*/, false /*is_first*/, false /*mark_whitespace*/,-1);
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getQualifier().getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return getName_2().getLastNonWhitespaceToken();
  }

  @Override
  public IXSimpleName getName() {
    return getName_2();
  }
}
