package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

/**
 * Base of every expression node, extended here by IXFieldAccess, IXName, IXMethodInvocation and
 * others, so a change here reaches them all. In "Integer i = 5;" the literal 5 is boxed, and in
 * "int n = i;" the name i is unboxed. For "1 + 2" the constant value is 3.
 */
public interface IXExpression extends IXASTNode {

  /**
   * Returns IXASTNode, not IXExpression, so the result may be a statement or a declaration; check
   * its type before casting.
   */
  public IXASTNode getRidOfParenthesizedExpressionParent();

  /**
   * Typed as IXExpression, so unlike the method above its result stays within expression nodes.
   */
  public IXExpression getRidOfParenthesizedExpression();

  /**
   * Expands the expression. It will expand from child to parent.
   *
   * @return The expression expanded into parenthesized expression.
   */
  public IXExpression expandToParenthesizedExpression();

  /**
   * <p>
   * IExpression method resolveTypeBinding resolves the type of the expression.
   * <p>
   * E.g. MyType.MEMBER.getName()
   * <p>
   * The type of the compound expression MyType.MEMBER.getName() is the return type of
   * MyType.MEMBER.getName().
   *
   * @return The type binding of the expression. Null if not resolved.
   */
  public IXTypeBinding resolveTypeBinding();

  /**
   * Get expression statement
   *
   * @return parent statement
   */
  public IXExpressionStatement getExpressionStatement();

  /**
   * This expression is constant or not.
   *
   * @return true/false.
   */
  public boolean isConstantExpression();

  /**
   * <p>
   * IExpression method resolveBoxing() resolves whether an expression is boxed.
   * <p>
   * Implicit boxing of an expression may be performed because of method invocation conversion
   * assignment conversion cast conversion.
   *
   * @return true if the expression should be boxed.
   */
  public boolean resolveBoxing();

  /**
   * <p>
   * IExpression method resolveConstantExpressionValue() resolves a compile-time constant expression
   * value.
   *
   * @return the constant expression value, or null if the expression is not a constant expression
   *         or cannot be computed at compile time.
   */
  public Object resolveConstantExpressionValue();

  /**
   * <p>
   * IExpression method resolveUnboxing() resolves whether an expression is unboxed.
   * <p>
   * Implicit unboxing of an expression may be performed because of method invocation conversion
   * assignment conversion cast conversion.
   *
   * @return true if the expression should be unboxed.
   */
  public boolean resolveUnboxing();

  /**
   * Compound the statement. It will build the semantic tree from parent to child.
   *
   * @return The statement compounded into parenthesized expression.
   */
  public IXParenthesizedExpression expandToOutterParenthesizedExpression();

  /**
   * Get the statement which this node located.
   *
   * @return statment
   */
  public IXStatement getEnclosingStatment();

  /**
   * Get the Statement or MemberDeclaration which this node located.
   *
   * @return Statemtn node or MemberDeclaration node.
   */
  public IXASTNode getEnclosingStatmentOrDeclaration();

  /**
   * Get the scope which this node located.
   *
   * @return scope
   */
  public IXASTNode getEnclosingScope();

  /**
   * Interface members are public even without the modifier, so leaving it off here changes
   * nothing.
   */
  IXSimpleName getXSimpleName();

}
