/*
 * Wraps a JDT pattern instanceof expression, such as `x instanceof String s`, as a node of this
 * tree. The constructor resolves the left operand and the pattern at once through the owning
 * tree's node lookup, with this node as parent. The instanceof keyword token comes in later
 * through addSyntaxKeyword. Traversal visits operand, keyword, then pattern, which is their source
 * order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPattern;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.PatternInstanceofExpression;

public class XPatternInstanceOfExpression extends XExpression implements IXPatternInstanceOfExpression, ISyntaxKeywordAcceptor {

  private final IXExpression _leftOperand;
  private final IXPattern    _pattern;
  /**
   * Stays null until addSyntaxKeyword stores a keyword, so getInstanceofKeyword and accept0 pass
   * null until then.
   */
  private IXSyntaxKeyword    _instanceofKeyword = null;

  XPatternInstanceOfExpression(IXAST xast, XASTNode parent, PatternInstanceofExpression patternInstanceofExpression) {
    super(xast, parent, patternInstanceofExpression);
    // Both children are resolved in the constructor rather than on first access, so the getters
    // below simply return the stored fields.
    _leftOperand = (IXExpression) getXAST().getXASTNode(this, getPatternInstanceofExpression().getLeftOperand());
    _pattern = (IXPattern) getXAST().getXASTNode(this, getPatternInstanceofExpression().getPattern());

  }

  @Override
  public int getNodeType() {
    return PATTERN_INSTANCEOF_EXPRESSION;
  }

  private PatternInstanceofExpression getPatternInstanceofExpression() {
    return (PatternInstanceofExpression) getASTNode();
  }

  @Override
  public IXExpression getLeftOperand() {
    return _leftOperand;
  }

  public IXPattern getPattern() {
    return _pattern;
  }

  final public IXSyntaxKeyword getInstanceofKeyword() {
    return _instanceofKeyword;
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getLeftOperand(), visit_type);
      // Visited between operand and pattern so that visitors see the tokens in the order they
      // appear in the source.
      acceptChild(visitor, getInstanceofKeyword(), visit_type);
      acceptChild(visitor, getPattern(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _instanceofKeyword = syntaxKeyword;
  }

}
