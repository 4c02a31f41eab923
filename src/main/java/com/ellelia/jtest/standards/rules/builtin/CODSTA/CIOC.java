/*
 * Flags an if statement whose conditions consist entirely of instanceof tests, which suggests that
 * polymorphism could replace type dispatch. The build method installs InstanceOfChecker and a
 * single-error display, and it reads two settings: the maximum number of conditions allowed and
 * whether the tested types must share a supertype. For each leading if, the checker collects the
 * tested types from every condition through the recursive getInstanceOfClasses. It then applies
 * the count threshold and, if that setting is on, the common-supertype test. When all of these
 * pass, it stores one error on the node at the if keyword.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXRecordPattern;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CIOC extends AbstractParameterizedRule implements IJtestLogger {

  public CIOC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new InstanceOfChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    _bCommonSuperclassObj = getBooleanStoreValue(COMMON_SUPERCLASS);
    _intMaxInstanceOfObj = getIntStoreValue(MAX_INSTANCE_OF);
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
  
  /**
   * When true, a chain is reported only if all its tested types share a supertype declared in
   * source; build sets it from COMMON_SUPERCLASS.
   */
  private boolean _bCommonSuperclassObj = false;
  
  /**
   * A chain is reported only when its number of conditions is strictly greater than this value;
   * build sets it from MAX_INSTANCE_OF.
   */
  private int _intMaxInstanceOfObj = 0;

  private static final int[] HEAD_NODES = { IXASTNode.IF_STATEMENT };

  /**
   * Store key of the rule parameter
   */
  public static final String COMMON_SUPERCLASS = "COMMON_SUPERCLASS";
  
  /**
   * Store key of the rule parameter
   */
  public static final String MAX_INSTANCE_OF = "MAX_INSTANCE_OF";
  
  private final class InstanceOfChecker implements IJavaNodeChecker, IJtestLogger {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      IXIfStatement ifStatement = (IXIfStatement) javaNode;
      // Else-if statements are skipped, so only a leading if statement is examined.
      if (ifStatement.isElseIfStatement()) {
        return ICheckerType.FALSE;
      }
      List<IXType> allTypes = new ArrayList<IXType>();
      List<IXExpression> ifConditions = RulesUtil.getIfConditions(ifStatement);
      // A single condition that is not made purely of instanceof tests ends the check, so one
      // ordinary comparison anywhere in the conditions prevents a report.
      for (IXExpression expr : ifConditions) {
        List<IXType> types = getInstanceOfClasses(expr);
        if (types == null || types.isEmpty()) {
          return ICheckerType.FALSE;
        }
        allTypes.addAll(types);
      }
      // The threshold counts conditions, not types. With MAX_INSTANCE_OF set to 2, three
      // instanceof conditions are reported but two are not, even if one condition tests several
      // types.
      if (!(ifConditions.size() > _intMaxInstanceOfObj)) {
        return ICheckerType.FALSE;
      }

      // The supertype test runs only when the setting is on, and it is given the types from all
      // conditions together.
      if (_bCommonSuperclassObj && !hasCommonSuperclass(allTypes)) {
        return ICheckerType.FALSE;
      }
      node.setAttribute("ERROR", new JtestError(getPosition(ifStatement.getIfKeyword()), getErrorMessage(1)));
      return ICheckerType.TRUE;
    }

    /**
     * Return a list containing all of the instanceof types within the Expression,
     * or null if the Expression is not made of instanceof checks only
     * @param exprParam 
     * @return List<IXType>
     */
    private List<IXType> getInstanceOfClasses(IXExpression exprParam) {
      List<IXType> types = new ArrayList<IXType>();
      // If no expression is found, a warning is logged and an empty list is returned, which check
      // treats the same as a non-instanceof condition.
      IXExpression expr = RulesUtil.findExpression(exprParam);
      if (expr != null) {
        if (expr.getNodeType() == IXASTNode.INSTANCEOF_EXPRESSION) {
          IXInstanceofExpression instanceOfExpr = (IXInstanceofExpression) expr;
          IXType type = instanceOfExpr.getRightOperand();
          types.add(type);
        }
        else if (expr.getNodeType() == IXASTNode.PATTERN_INSTANCEOF_EXPRESSION) {
          // The type comes from the pattern variable of a type pattern, or from the record type
          // of a record pattern.
          IXPatternInstanceOfExpression patternInstanceOfExpression = (IXPatternInstanceOfExpression)expr;
          // A record pattern contributes its record type and returns at once, so the code never
          // reaches the cast to IXTypePattern below.
          if (patternInstanceOfExpression.getPattern() instanceof IXRecordPattern) {
            types.add(((IXRecordPattern)patternInstanceOfExpression.getPattern()).getPatternType());
            return types;
          }
          IXTypePattern typePattern = (IXTypePattern)patternInstanceOfExpression.getPattern();
          IXType type = typePattern.getPatternVariable().getType();
          types.add(type);
        }
        else if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
          // The operator itself is not examined; each operand is recursed into, and an operand
          // that is not purely instanceof makes the whole expression return null.
          IXInfixExpression infixExpr = (IXInfixExpression) expr;
          IXExpression lhs = infixExpr.getLeftOperand();
          List<IXType> lhsTypes = getInstanceOfClasses(lhs);
          if (lhsTypes == null) {
            return null;
          }
          types.addAll(lhsTypes);
          IXExpression rhs = infixExpr.getRightOperand();
          List<IXType> rhsTypes = getInstanceOfClasses(rhs);
          if (rhsTypes == null) {
            return null;
          }
          types.addAll(rhsTypes);
          // Extended operands hold the third and later terms of a flat chain, so a instanceof A ||
          // b instanceof B || c instanceof C yields three types, the last coming from this list.
          List<IXExpression> extendedOperands = infixExpr.extendedOperands();
          for (Iterator iterator = extendedOperands.iterator(); iterator.hasNext();) {
            IXExpression operand = (IXExpression) iterator.next();
            List<IXType> extendedTypes = getInstanceOfClasses(operand);
            if (extendedTypes == null) {
              return null;
            }
            types.addAll(extendedTypes);
          }
        }
        else {
          return null;
        }
      }
      else {
        warn(MessageFormat.format("Expression: {0} was not found", exprParam));
      }

      return types;
    }

    /**
     * Returns true if every type shares a source-declared supertype with the first type
     * @param types 
     * @return boolean
     */
    private boolean hasCommonSuperclass(List<IXType> types) {
      // One type trivially shares a supertype with itself.
      if( types.size() == 1){
        return true;
      }
      
      IXType firstType = types.get(0);
      IXTypeBinding firstBind = firstType.resolveBinding();
      // An unresolved type counts as having no shared supertype, so the chain is not reported.
      if( isNullBinding(firstBind)){

        return false;
      }

      List<IXTypeBinding> firstHier = firstBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES,
          new String[] { IJavaCommonTypeNames.JAVA_LANG_OBJECT }, true, true);
      Set<IXTypeBinding> firstHierSet = new HashSet<IXTypeBinding>(firstHier);
      // Each remaining type is compared only with the first type's hierarchy, not with the other
      // types.
      for (IXType type : types.subList(1, types.size())) {
        IXTypeBinding tbind = type.resolveBinding();
        if( isNullBinding(tbind)){

          return false;
        }

        List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES,
            new String[] { IJavaCommonTypeNames.JAVA_LANG_OBJECT }, true, true);
        if (!intersects(hier, firstHierSet)) {
          return false;
        }
      }

      return true;
    }

    private boolean intersects(List<IXTypeBinding> hier, Set<IXTypeBinding> firstHier) {

      for (IXTypeBinding tbind : hier) {
        // Supertypes that do not come from source are ignored, so two types whose only shared
        // ancestor is a library class count as unrelated.
        if( ! tbind.isFromSource()){
          continue;
        }

        if( firstHier.contains( tbind)){
          return true;
        }
      }

      return false;
    }
  }
}
