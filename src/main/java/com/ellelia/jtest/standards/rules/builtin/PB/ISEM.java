/*
 * Flags equals or equalsIgnoreCase calls whose single argument is a constant, so the report can
 * suggest calling the method on the constant instead. build reads the two settings and attaches
 * ToStringChecker, which runs on every method-invocation node. check passes through a chain of
 * early FALSE exits, and only when every filter passes does it store a JtestError under the ERROR
 * attribute and return TRUE. Calls declared on String are always examined. Other declaring classes
 * are examined only when CHECK_NON_STRING is on, the caller and the argument resolve to the same
 * type, and that type's hierarchy avoids the ignore list.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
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

import java.util.List;

/**
 * PB-ISEM, reports equals/equalsIgnoreCase calls whose argument is a constant
 * and suggests calling the method on the constant instead.
 */
public class ISEM extends AbstractParameterizedRule {

  /**
   * Only method invocations are handed to the checker, so check can cast its node without testing
   * it first.
   */
  private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION};

  /**
   * Attribute key under which check leaves the error for DefaultJavaSingleErrorDisplay to report.
   */
  private static final String ERROR = "ERROR";
  private static final String EQUALS = "equals";
  private static final String EQUALS_IGNORE_CASE = "equalsIgnoreCase";

  // configurables
  public static final String CHECK_NON_STRING = "CHECK_NON_STRING";
  public static final String SEPARATOR = ";";
  public static final String IGNORE_TYPES = "IGNORE_TYPES";
  /**
   * Two qualified names joined by SEPARATOR, which ListModel in build splits into a two-entry
   * list.
   */
  public static final String IGNORE_TYPES_DEFAULT = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION + SEPARATOR + "java.util.Map";

  public static final boolean CHECK_NON_STRING_DEFAULT = false;

  private boolean _bCheckNonStringObj = CHECK_NON_STRING_DEFAULT;
  /**
   * Stays null until build runs, and check reads it in the non-String branch, so build must run
   * before any check.
   */
  private List<String> _listIgnoreTypesObj = null;

  public ISEM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {

    this._bCheckNonStringObj = getBooleanStoreValue(CHECK_NON_STRING);
    // The stored string is reread on each build. With the default value, this yields the
    // Collection name and "java.util.Map".
    this._listIgnoreTypesObj = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_TYPES)).getList();
    head_node.setNodeChecker(new ToStringChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

  private final class ToStringChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javaNode) {
      // If not .equals or .equalsIgnoreCase
      final IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
      final IXMethodBinding ixMethodBinding = xMethodInvocation.resolveMethodBinding();
      // An unresolved call cannot be classified, so it is never reported.
      if (isNullBinding(ixMethodBinding)) {
        return ICheckerType.FALSE;
      }
      final String sName = ixMethodBinding.getName();
      // Only the name is compared here, so an equals from any class passes; the declaring class is
      // tested further down.
      if (!EQUALS.equals(sName) && !EQUALS_IGNORE_CASE.equals(sName)) {
        return ICheckerType.FALSE;
      }

      IXTypeBinding xtBind = ixMethodBinding.getDeclaringClass();
      if (isNullBinding(xtBind)) {
        return ICheckerType.FALSE;
      }

      final List<IXExpression> xMethodArgs = xMethodInvocation.arguments();
      // Only the one-argument forms can be reversed; any other arity is left alone.
      if (xMethodArgs.size() != 1) {
        return ICheckerType.FALSE;
      }

      final IXExpression xMethodArg = xMethodInvocation.arguments().get(0);
      final IXTypeBinding xMethodArgBind = xMethodArg.resolveTypeBinding();
      final IXExpression xCaller = xMethodInvocation.getExpression();
      // An unqualified call such as equals(x) inside a class has no receiver to swap with the
      // argument.
      if (xCaller == null) {
        // no explicit caller expression
        return ICheckerType.FALSE;
      }
      final IXTypeBinding xCallBind = xCaller.resolveTypeBinding();
      // The String path is chosen by the method's declaring class, not by the static type of the
      // caller.
      final boolean bIsString = IJavaCommonTypeNames.JAVA_LANG_STRING.equals(xtBind.getQualifiedName());

      if (!bIsString) {
        // For a non-String call, the option must be on and both sides must resolve to the same
        // binding. For example, a.equals(b) with a as Foo and b as Bar is skipped.
        if (!_bCheckNonStringObj || isNullBinding(xMethodArgBind) || isNullBinding(xCallBind) || !xMethodArgBind.equals(xCallBind)) {
          return ICheckerType.FALSE;
        } else if (isUncheckedType(_listIgnoreTypesObj, xMethodArgBind)) {
          return ICheckerType.FALSE;
        }
      }

      // Skip calls whose caller is itself a constant String/Object variable
      if (isSuperClassLiteral(xCaller) && isConstantArgument(xCaller)) {
        return ICheckerType.FALSE;
      }

      // A call such as "abc".equals(x) is already in the suggested form.
      if (xCaller.getNodeType() == IXASTNode.STRING_LITERAL) {
        return ICheckerType.FALSE;
      }

      // Get the name of the method
      String sOrig = "";
      final IXMethodAccess xOrigAccess = xMethodInvocation.getMethodAccess();
      if (xOrigAccess != null) {
        sOrig = xOrigAccess.toString();
      } else {
        sOrig = xMethodInvocation.getName().getIdentifier();
      }
      sOrig += " " + xMethodInvocation.getParenthesizedBlock();

      // Kind tests use the expression from RulesUtil.findExpression, while the error position and
      // replacement still use the raw argument.
      IXExpression arg1 = RulesUtil.findExpression(xMethodArg);
      int nodeType1 = arg1.getNodeType();
      // equals(null) has no constant to move to the left.
      if (nodeType1 == IXASTNode.NULL_LITERAL) {
        return ICheckerType.FALSE;
      }

      if (bIsString) {
        final IXVariableBinding rightVarBind = RulesUtil.getVariableBinding(arg1);
        // If the argument is not a resolved variable, only method calls and array accesses are
        // dropped here. Literals and concatenations fall through to the later checks.
        if (isNullBinding(rightVarBind) || rightVarBind.getKind() != IXBinding.VARIABLE) {
          if (nodeType1 == IXASTNode.METHOD_INVOCATION) {
            return ICheckerType.FALSE;
          } else if (nodeType1 == IXASTNode.ARRAY_ACCESS) {
            return ICheckerType.FALSE;
          }
        } else {
          // A variable argument must not be initialized to null, must be constant, and must either
          // be String-typed or be a String or Object variable set from a literal or a
          // String-returning call.
          if (isDeclaredNull(arg1)) { // exclude variables declared null
            return ICheckerType.FALSE;
          } else if (!isConstantArgument(arg1)) {
            return ICheckerType.FALSE;
          }

          final IXTypeBinding rightTypeBind = arg1.resolveTypeBinding();
          final String sTypeName = rightTypeBind.getQualifiedName();
          if (!isSuperClassLiteral(arg1) && !IJavaCommonTypeNames.JAVA_LANG_STRING.equals(sTypeName)) {
            return ICheckerType.FALSE;
          }
        }
      } else {
        // The argument must be a constant or a static final variable
        if (!isConstantArgument(arg1)) {
          return ICheckerType.FALSE;
        }
      }

      // String concatenation: check the left operand as well
      if (arg1.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
        IXInfixExpression argInfix = (IXInfixExpression) arg1;
        IXInfixExpression.Operator argOperator = argInfix.getOperator();
        if (argOperator == IXInfixExpression.Operator.PLUS) {
          IXExpression leftOperand = argInfix.getLeftOperand();
          if (leftOperand.getNodeType() != IXASTNode.STRING_LITERAL) {
            if (!isConstantArgument(leftOperand)) {
              return ICheckerType.FALSE;
            }
            if (!isSuperClassLiteral(leftOperand)) {
              return ICheckerType.FALSE;
            }
            if (isDeclaredNull(leftOperand)) {
              return ICheckerType.FALSE;
            }
          }
        }
      }

      final String sReplacement = getStringReplacement(xMethodInvocation);
      // The error is placed at the argument; message slot 1 receives the original call text and
      // the suggested replacement.
      final JtestError error = new JtestError(getPosition(xMethodArg), getErrorMessage(1, sOrig, sReplacement));
      node.setAttribute(ERROR, error);

      return ICheckerType.TRUE;
    }

    /**
     * Builds the suggested call. For example, with argument FOO, name equals and method-access
     * expression s, it gives "FOO.equals (s)". Argument kinds other than literals, calls,
     * parenthesized expressions and names are wrapped in parentheses first, as in "(<arg>).equals
     * (s)".
     */
    private String getStringReplacement(IXMethodInvocation xMethodInvocation) {
      final StringBuilder replacement = new StringBuilder("");
      final IXExpression origArg = xMethodInvocation.arguments().get(0);
      final String sName = xMethodInvocation.getName().getIdentifier();
      final IXMethodAccess xMethodAccess = xMethodInvocation.getMethodAccess();

      if (origArg.getNodeType() == IXASTNode.STRING_LITERAL ||
          origArg.getNodeType() == IXASTNode.METHOD_INVOCATION ||
          origArg.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION ||
          origArg instanceof IXName) {
        replacement.append(origArg.toString());
      } else {
        replacement.append("(").append(origArg.toString()).append(")");
      }

      replacement.append(".").append(sName).append(" (");
      if (xMethodAccess != null) {
        final IXExpression xExpr = xMethodAccess.getExpression();
        if (xExpr != null) {
          replacement.append(xExpr.toString());
        }
      }
      replacement.append(")");

      return replacement.toString();
    }

    /**
     * Without "this" in its text, only a bare name qualifies. Otherwise the first simple name
     * found inside is tested. The "this" test is a substring match on the text, so any text
     * containing those letters takes the second path. The name qualifies if it has a compile-time
     * constant value or is declared static and final.
     */
    private boolean isConstantArgument(IXExpression xExpression) {
      IXName xName = null;
      if (!xExpression.toString().contains("this")) { // may contain this. ...
        if (xExpression instanceof IXName) {
          xName = (IXName) xExpression;
        } else {
          return false;
        }
      } else {
        // If no simple name is found, xName stays null and the method returns false below.
        List nodes = xExpression.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
        if (nodes.size() > 0) {
          xName = (IXName) nodes.get(0);
        }
      }
      if (xName == null) {
        return false;
      }

      final IXBinding ixBinding = xName.resolveBinding();
      if (isNullBinding(ixBinding) || ixBinding.getKind() != IXBinding.VARIABLE) {
        return false;
      }

      final IXVariableBinding ixvb = (IXVariableBinding) ixBinding;
      if (ixvb.getConstantValue() != null) {
        return true;
      } else {
        int mods = ixvb.getModifiers();
        if (XModifierUtil.isStatic(mods) && XModifierUtil.isFinal(mods)) {
          return true;
        } else {
          return false;
        }
      }
    }

    /**
     * True only when the variable's declaration has the null literal as its initializer. An
     * uninitialized variable, or one initialized otherwise, gives false.
     */
    private boolean isDeclaredNull(final IXExpression xExpression) {
      final IXVariableBinding xRightVarBind = RulesUtil.getVariableBinding(xExpression);
      if (isNullBinding(xRightVarBind) || xRightVarBind.getKind() != IXBinding.VARIABLE) {
        return false;
      }

      // get variable Declaration and initializer
      IXVariableDeclaration xRightVarDecl = null;
      try {
        xRightVarDecl = xRightVarBind.getVariableDeclaration();
      } catch (ParseException | BigFileException e) {
        // A parse failure is logged through error and treated as not declared null.
        error(e);
        return false;
      }

      if (xRightVarDecl == null) {
        return false;
      }

      final IXExpression xExprRightInit = xRightVarDecl.getInitializer();
      if (xExprRightInit == null) {
        return false;
      }
      final int iRightInitType = xExprRightInit.getNodeType();
      if (IXASTNode.NULL_LITERAL == iRightInitType) {
        return true;
      } else {
        return false;
      }
    }

    private boolean isSuperClassLiteral(final IXExpression xExpression) {
      // True for a String or Object variable initialized with a literal
      // or with a method call returning String
      final IXVariableBinding xRightVarBind = RulesUtil.getVariableBinding(xExpression);
      if (isNullBinding(xRightVarBind) || xRightVarBind.getKind() != IXBinding.VARIABLE) {
        return false;
      }

      // get variable Declaration and initializer
      IXVariableDeclaration xRightVarDecl = null;
      try {
        xRightVarDecl = xRightVarBind.getVariableDeclaration();
      } catch (ParseException | BigFileException e) {
        // After a failure the declaration stays null, so the check below returns false.
        error(e);
      }
      if (xRightVarDecl == null) {
        return false;
      }

      final IXExpression xExprRightInit = xRightVarDecl.getInitializer();
      if (xExprRightInit == null) {
        return false;
      }
      final int iRightInitType = xExprRightInit.getNodeType();

      // The variable's declared type is tested, not the type of its initializer. For example,
      // Object o = "x" counts, and Object o = 5 does not.
      final String sRightClassName = xRightVarBind.getType().getQualifiedName();
      if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(sRightClassName) || IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(sRightClassName)) {
        if (IXASTNode.STRING_LITERAL == iRightInitType) {
          return true;
        } else if (IXASTNode.METHOD_INVOCATION == iRightInitType) {
          final IXMethodInvocation xMethInvocation = (IXMethodInvocation) xExprRightInit;
          final IXMethodBinding xInitMethBind = xMethInvocation.resolveMethodBinding();
          if (isNullBinding(xInitMethBind)) {
            return false;
          }
          final IXTypeBinding xInitBinding = xInitMethBind.getReturnType();
          if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(xInitBinding.getQualifiedName())) {
            return true;
          }
        }
      }

      return false;
    }

    /**
     * Walks the hierarchy from RulesUtil.getTypeHierarchy and compares each getQualifiedName2 with
     * the ignore entries. The first match returns true; an empty list never matches.
     */
    private boolean isUncheckedType(List<String> ignore, IXTypeBinding xtBind) {
      final IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(xtBind, true, true);
      for (int i = 0; i < hierarchy.length; i++) {
        final IXTypeBinding ixtb = hierarchy[i];
        final String sQName = ixtb.getQualifiedName2();
        if (ignore.contains(sQName)) {
          return true;
        }
      }
      return false;
    }
  }
}
