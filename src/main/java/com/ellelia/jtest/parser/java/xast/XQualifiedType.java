/*
 * Wraps a JDT qualified type such as `Outer.Inner` as a qualifier type, a dot token and a simple
 * name. The qualifier and name are looked up lazily and cached, and the dot is only assigned
 * inside parse1. Unlike the qualified-name wrapper, parsing and the first/last token lookups check
 * for a null qualifier or name. They skip that part, or return null, rather than dereferencing it.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;

import org.eclipse.jdt.core.dom.QualifiedType;

public class XQualifiedType extends XType implements IXQualifiedType {

  private XType _qualifier = null;
  private XSimpleName _name = null;

  /**
   * No setter exists, so this stays null until parse1 runs.
   */
  private XDot _dot;

  XQualifiedType(IXAST ast, XASTNode parent, QualifiedType qtype) {
    super(ast, parent, qtype);
  }

  public final QualifiedType getQualifiedType() {
    return (QualifiedType)getASTNode();
  }

  @Override
  final public int getNodeType() {
    return QUALIFIED_TYPE;
  }

  @Override
  public final XType getQualifier() {
    initQualifier();
    return _qualifier;
  }

  private void initQualifier() {
    if (_qualifier == null) {
      _qualifier = (XType) getXAST().getXASTNode(this, getQualifiedType().getQualifier());
    }
  }

  public final XSimpleName getName_2() {
    initName();
    return _name;
  }
  
  private void initName() {
    if (_name == null) {
      _name = (XSimpleName) getXAST().getXASTNode(this, getQualifiedType().getName());
    }
  }
  
  public final XDot getDot() {
    return _dot;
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

  @Override
  protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // Called before any parsing of the children.
    traceAccessToRemovedMethod();
    XType qualifier = getQualifier();
    // A missing qualifier is skipped, leaving the position unchanged before the dot search.
    if (qualifier != null)
      current_position = parse(resolver, qualifier, this, current_position, null/*token*/, false/*is_first*/, false/*mark_whitespace*/, -1);
    _dot = XSymbolParser.parseXDot(resolver, current_position, this, this);
    if (_dot != null && _dot.isValid()) {
      // The dot receives resolveBinding() through setTypeBinding; no separate binding is set on
      // it.
      _dot.setTypeBinding(resolveBinding());
    }
    XName name = getName_2();
    // Parsing of the name likewise starts at the position after the qualifier, since the dot call
    // does not advance current_position.
    if (name != null)
      current_position = parse(resolver, name, this, current_position, null/*token*/, false/*is_first*/, false/*mark_whitespace*/,-1);
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Returns null when there is no qualifier rather than delegating.
    return getQualifier() != null ? getQualifier().getFirstNonWhitespaceToken() : null;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // Returns null when the name is missing.
    return getName_2() != null ? getName_2().getLastNonWhitespaceToken() : null;
  }

  @Override
  public IXSimpleName getName() {
    return getName_2();
  }
}
