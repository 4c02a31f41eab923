/*
 * Reports instanceof tests against a type that resolves to something other than an interface,
 * covering both the plain form and the type-pattern form. InstanceOfChecker runs once per such
 * expression. It takes the tested type binding and the instanceof keyword from whichever form it
 * has, then drops unresolved and interface types. When the IGNORE_IN_EQUALS option is on, it also
 * drops tests inside an equals method. Otherwise it stores a single error under ERROR, positioned
 * at the keyword.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * Description:
 *   Using the instanceof operator with a concrete class.
 *
 * Compliant Solution:
 *   Avoid using the instanceof operator with a concrete class.
 */
public class INSOF extends AbstractParameterizedRule {

  public INSOF(JtestRuleTemplate t) {
    super(t);
  }

  protected void build ( Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker( new InstanceOfChecker());
    head_node.setErrorDisplay( new DefaultJavaSingleErrorDisplay());
    // Read once per build, so the field keeps its false initial value until build has run.
    _bIgnoreInEqualsObj = getBooleanStoreValue(IGNORE_IN_EQUALS);
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Set only from the IGNORE_IN_EQUALS option in build.
   */
  private boolean _bIgnoreInEqualsObj = false;
  // instanceof expressions and pattern instanceof expressions
  private static final int[] HEAD_NODES = new int[] {
    IXASTNode.INSTANCEOF_EXPRESSION,
    IXASTNode.PATTERN_INSTANCEOF_EXPRESSION
      };

  private final class InstanceOfChecker
    implements IJavaNodeChecker {
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node,
                        IXASTNode javaNode) {

      IXTypeBinding typeBinding;
      IXSyntaxKeyword instanceofKeyword;

      IXExpression instanceofNode = (IXExpression) javaNode;

      // The plain form takes the type from the right operand's type node. The pattern form below
      // takes it from the pattern variable's binding instead.
      if (instanceofNode.getNodeType() == IXASTNode.INSTANCEOF_EXPRESSION) {
         IXInstanceofExpression instanceofExpression = (IXInstanceofExpression) instanceofNode;
         IXType right = instanceofExpression.getRightOperand();

         typeBinding = right.resolveBinding();
         instanceofKeyword = instanceofExpression.getInstanceofKeyword();
      }
      else {
         IXPatternInstanceOfExpression patternInstanceOfExpression = (IXPatternInstanceOfExpression) instanceofNode;
         // Any pattern kind other than a type pattern has no single pattern variable to read a
         // type from, so it is not reported.
         if( !(patternInstanceOfExpression.getPattern() instanceof IXTypePattern) ) {
            return ICheckerType.FALSE;
         }
         IXTypePattern pattern = (IXTypePattern) patternInstanceOfExpression.getPattern();
         IXSingleVariableDeclaration patternVariable = pattern.getPatternVariable();
         IXVariableBinding variableBinding = patternVariable.resolveBinding();
         // An unresolved pattern variable gives no type to test, so nothing is reported.
         if( isNullBinding(variableBinding) ) {
            return ICheckerType.FALSE;
         }

         typeBinding = variableBinding.getType();
         instanceofKeyword = patternInstanceOfExpression.getInstanceofKeyword();
      }

      // Covers both forms, since the plain branch can also yield an unresolved binding.
      if ( isNullBinding(typeBinding))   return ICheckerType.FALSE;

      // Only isInterface is tested, so abstract classes are reported just like concrete ones.
      if ( typeBinding.isInterface()) return ICheckerType.FALSE;

      if(_bIgnoreInEqualsObj) {
        IXMethodDeclaration enclosingMethod = instanceofNode.getEnclosingMethod();
        IXMethodBinding methodBinding = enclosingMethod != null ? enclosingMethod.resolveBinding() : null;
        // Only methods that RulesUtil.isEqualsMeth accepts are exempt; an unresolved method
        // binding, or no enclosing method (a field initializer), leaves the instanceof reported.
        if ( !isNullBinding(methodBinding) && RulesUtil.isEqualsMeth(methodBinding))
          return ICheckerType.FALSE;
      }

      // One error per expression is stored under ERROR, and its message carries the binding name
      // of the tested type.
      node.setAttribute(ERROR, new JtestError( getPosition( instanceofKeyword),
                                             getErrorMessage( 1, typeBinding.getName())));
      return ICheckerType.TRUE;
    }
  }

  /**
   * Key for the single error consumed by the display.
   */
  private static final String ERROR = "ERROR";

  /**
   * Rule Option. If true, uses of instanceof in the equals(Object) method are not reported.
   */
  public static final String IGNORE_IN_EQUALS = "IGNORE_IN_EQUALS";
  public static final boolean IGNORE_IN_EQUALS_DEFAULT = false;
}
