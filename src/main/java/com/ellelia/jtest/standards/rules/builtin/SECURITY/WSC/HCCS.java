package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 *      Flags hard-coded database passwords passed to DriverManager.getConnection(),
 *      directly or through methods that forward a password parameter to it.
 */

public class HCCS extends LicensedJavaParameterizedRule {

  /**
   * Checks direct DriverManager.getConnection calls. It also checks calls to source methods that
   * return java.sql.Connection and forward one of their parameters as the password.
   */
  private final class HardCodeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind)) {
        return ICheckerType.FALSE;
      }

      // Calls to methods declared outside the analyzed sources are ignored,
      // except calls to DriverManager.getConnection(), which are always checked.

      // Do not process methods that are not in our own code.
      IXTypeBinding declClass = mbind.getDeclaringClass();
      if (!declClass.isFromSource() &&
          // But if the method we've got is one of the sql getConnection, we still want to run.
          !isSQLGetConnection(mbind))
      {
        return ICheckerType.FALSE;
      }

      List<IXExpression> args = methInv.arguments();
      int size = args.size();
      if (size == 0) {
        return ICheckerType.FALSE;
      }

      int violationIndex = -1;
      if (isSQLGetConnection(mbind)) {
        // check the password value
        violationIndex = getSQLConnectionPwdConstantErrorIndex(methInv);
      } else {
        // Maybe we are calling another method that provides the password to a getConnect?
        String typeMethDef = declClass.getQualifiedName() + '#' + mbind.getMethodDefinition(true);

        IXTypeBinding rtb = mbind.getReturnType();
        if (!isNullBinding(rtb) && SQL_CONNECTION_TYPE.equals(rtb.getQualifiedName())) {
          // LOCK_OBJ is static, so all instances of this rule share one lock around the cross-rule
          // map. The lock covers both creating the map and the check-then-put below.
          synchronized (LOCK_OBJ)
          {
            // The following cache contains, per method, the index of the password parameter
            // it passes on to getConnection(), or -1 if there is none.
            Map<String, Integer> methMap = (Map<String, Integer>)getCrossRuleAttribute(METH_MAP);
            if (methMap == null) {
              methMap = new HashMap<String, Integer>();
              setCrossRuleAttribute(METH_MAP, methMap);
            }

            Integer indirectPwdParamIndex = methMap.get(typeMethDef);
            if (indirectPwdParamIndex == null) {
              // mark the cases where we tested and found no data
              indirectPwdParamIndex = NO_PWD_INDEX;

              // when custom connection methods are configured, only those are checked
              if (hasCustomDBConnection() &&
                  !isCustomDBConnection(mbind)) {
                // Returns before caching, so this method never enters methMap and is filtered
                // again on every call.
                return ICheckerType.FALSE;
              }

              // go get the method declaration and see if the password is passed in as part of the call.
              try {
                IXMethodDeclaration mdecl = mbind.getMethodDeclaration();
                if (mdecl != null) {
                  IXMethodInvocation cmv = getIndirectGetConnection(mdecl);
                  // A wrapper whose inner getConnection already hard-codes the password is
                  // reported at that inner call. Only wrappers that pass something else are traced
                  // to a parameter.
                  if (cmv != null && getSQLConnectionPwdConstantErrorIndex(cmv)==-1) {
                    int pindex = getIndirectSQLConnectionPwdIndex(cmv);
                    indirectPwdParamIndex = pindex;
                  }
                }
              } catch (Exception e1) {
                // the declaration could not be inspected; treat it as having no password parameter
              }

              // NO_PWD_INDEX is cached too, so each method is inspected at most once.
              methMap.put(typeMethDef, indirectPwdParamIndex);
            }

            // if we have found the index of an entry that would be our violation
            // go see if the call passed in a hard-coded value
            if (indirectPwdParamIndex != null && indirectPwdParamIndex != -1 && indirectPwdParamIndex < size) {
              if (isConstantArgument(args.get(indirectPwdParamIndex))) {
                violationIndex = 1;
              }
            }

          } // end synchronized
        }
      }

      // Violations are 1 or 2, and the value selects the error message.
      if (violationIndex > 0) {
        JtestError err = new JtestError(getPosition(methInv.getName()), getErrorMessage(violationIndex, mbind.getName()));
        node.setAttribute("ERROR", err);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Returns true when the argument is a string literal, a constant variable, or evaluates to a
     * known string.
     */
    private boolean isConstantArgument(IXExpression arg) {
      if (arg.getNodeType() == IXASTNode.STRING_LITERAL) { // string literal
        return true;
      } else if (arg.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
        IXBinding b = ((IXSimpleName)arg).resolveBinding();
        return !isNullBinding(b) && b.getKind() == IXBinding.VARIABLE // variable binding
            && ((IXVariableBinding)b).getConstantValue() != null;
      }
      return ExprEvaluateUtil.evaluateString(RulesUtil.findExpression(arg)) != null;
    }

    /**
     * Returns the first getConnection call in the body, or null if there is none.
     */
    private IXMethodInvocation getIndirectGetConnection(IXMethodDeclaration mdecl) {
      IXBlock methBody = mdecl.getBody();
      List<IXMethodInvocation> methCalls = methBody.findNodes(METH_INVS);
      int size = methCalls.size();
      for (int i=0; i<size; i++) {
        IXMethodInvocation methInv2 = methCalls.get(i);
        IXMethodBinding mbind = methInv2.resolveMethodBinding();
        if (isNullBinding(mbind) || !isSQLGetConnection(mbind)) {
          continue;
        }
        return methInv2;
      }
      return null;
    }

    /**
     * Maps the password argument of a getConnection call back to a 0-based parameter of its
     * enclosing method. For example, getConnection(url + ";password=" + pw) inside open(String
     * url, String pw) gives 1. Returns -1 when the password is a local, a field, or anything other
     * than a simple name.
     */
    private int getIndirectSQLConnectionPwdIndex(IXMethodInvocation mv) {
      IXMethodDeclaration mdecl = mv.getEnclosingMethod();
      if (mdecl == null) {
        return -1;
      }
      List<IXExpression> mvargs = mv.arguments();
      int mvsize = mvargs.size();
      IXBinding pwdBinding = null;
      if (mvsize == 1) {
        IXExpression arg1 = mvargs.get(0);
        if (arg1.getNodeType() == IXASTNode.INFIX_EXPRESSION) { // infix expression
          IXInfixExpression infix = (IXInfixExpression)arg1;
          List<IXExpression> operands = infix.getAllOperands();
          Iterator<IXExpression> iter = operands.iterator();
          while(iter.hasNext()) {
            IXASTNode n = iter.next();
            if (n.getNodeType() == IXASTNode.STRING_LITERAL) { // string literal
              IXStringLiteral sl = (IXStringLiteral)n;
              String svalue = sl.getLiteralValue();
              // Only the operand right after the key literal is taken as the password.
              if (isValidRegExp("(pwd|password)=$", svalue, true)) {
                if (iter.hasNext()) {
                  IXASTNode nn = iter.next();
                  if (nn.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
                    IXSimpleName sn = (IXSimpleName)nn;
                    pwdBinding = sn.resolveBinding();
                    break;
                  }
                }
              }
            }
          }
        } else if (arg1.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
          IXSimpleName argn = (IXSimpleName)arg1;
          pwdBinding = argn.resolveBinding();
        }
      } else if (mvsize==3) {
        IXExpression arg3 = mvargs.get(2);
        // In the three-argument form the password is the third argument. Parentheses around it are
        // ignored.
        arg3 = arg3.getRidOfParenthesizedExpression();
        if (arg3.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
          IXSimpleName n = (IXSimpleName)arg3;
          pwdBinding = n.resolveBinding();
        }
      }

      if (pwdBinding != null) {
        int pindex=0;
        List<IXSingleVariableDeclaration> mparam = mdecl.parameters();
        Iterator<IXSingleVariableDeclaration> iter = mparam.iterator();
        while(iter.hasNext()) {
          IXSingleVariableDeclaration p = iter.next();
          IXVariableBinding pb = p.resolveBinding();
          if (pb.equals(pwdBinding)) {
            return pindex;
          }
          pindex++;
        }
        return -1;
      } else {
        return -1;
      }
    }

    /**
     * Returns an error message index of 1 or 2 for a constant password, otherwise -1. Only the
     * one- and three-argument forms are examined. In the three-argument form a constant password
     * gives 2.
     */
    private int getSQLConnectionPwdConstantErrorIndex(IXMethodInvocation mv) {
      List<IXExpression> args = mv.arguments();
      int size = args.size();
      if (size == 1) {
        IXASTNode arg1 = args.get(0);
        if (arg1.getNodeType() == IXASTNode.STRING_LITERAL) { // string literal
          return 1;
        } else if (arg1.getNodeType() == IXASTNode.INFIX_EXPRESSION) { // infix expression
          IXInfixExpression infix = (IXInfixExpression)arg1;
          if (isPasswordHardCodedInString(infix)) {
            return 2;
          }
        } else {
          // Any other single argument is reported when it evaluates to a known string.
          IXExpression arg = RulesUtil.findExpression((IXExpression)arg1);
          Object strVal = ExprEvaluateUtil.evaluateString(arg);
          if (strVal != null)
            return 1;
        }
      } else if (size == 3) {
        if (isConstantArgument(args.get(2))) {
          return 2;
        }
      }

      return -1;
    }

    /**
     * Walks nested concatenations. Returns true when some literal holds a ;pwd= or ;password= key
     * followed by at least one character, as in ";user=u;pwd=x".
     */
    private boolean isPasswordHardCodedInString(IXExpression exp) {
      if (exp == null) {
        return false;
      }
      if (exp.getNodeType() == IXASTNode.INFIX_EXPRESSION) { // infix expression
        IXInfixExpression infix = (IXInfixExpression)exp;
        if (isPasswordHardCodedInString(infix.getLeftOperand())) {
          return true;
        }
        if (isPasswordHardCodedInString(infix.getRightOperand())) {
          return true;
        }
        List<IXExpression> extendops = infix.extendedOperands();
        Iterator<IXExpression> iter = extendops.iterator();
        while(iter.hasNext()) {
          if (isPasswordHardCodedInString(iter.next())) {
            return true;
          }
        }
      } else if (exp.getNodeType() == IXASTNode.STRING_LITERAL) { // string literal
        IXStringLiteral sl = (IXStringLiteral)exp;
        String svalue = sl.getLiteralValue();
        if (isValidRegExp(";(pwd|password)=.+$", svalue, true)) {
          return true;
        }
      }
      return false;
    }
  }

  private static final Integer NO_PWD_INDEX = -1;

  private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION}; // method invocations

  public static final String GET_CONNECTION = "java.sql.DriverManager#getConnection";
  private static final String SQL_CONNECTION_TYPE = "java.sql.Connection";

  public static final String CONNECT_METHS = "CONNECT_METHS";
  public static final String DEFAULT_CONNECTS  = "";
  public static final String SEPARATOR = ";";

  public static final String METH_MAP = "METH_MAP";
  private static final Object LOCK_OBJ = new Object();

  private List<String> _connectMeths = null;

  public HCCS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  public void cleanup() {
    _connectMeths = null;
  }

  /**
   * Valid only between build() and cleanup(), since _connectMeths is null outside that window.
   */
  private boolean hasCustomDBConnection() {
    if (_connectMeths.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Entries have the form qualified.Class#method with no parameter types, so every overload of a
   * listed method matches.
   */
  private boolean isCustomDBConnection(IXMethodBinding mbind) {
    IXTypeBinding tbind = mbind.getDeclaringClass();
    if (isNullBinding(tbind)) {
      return false;
    }
    String methName = tbind.getQualifiedName() + '#' + mbind.getName();
    return _connectMeths.contains(methName);
  }

  /**
   * Matches by class and name only, so every DriverManager.getConnection overload counts.
   */
  private static boolean isSQLGetConnection(IXMethodBinding mbind) {
    IXTypeBinding tbind = mbind.getDeclaringClass();
    if (isNullBinding(tbind)) {
      return false;
    }
    String methName = tbind.getQualifiedName() + '#' + mbind.getName();
    if (GET_CONNECTION.equals(methName)) {
      return true;
    }
    return false;
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new HardCodeChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    // Split on SEPARATOR into qualified.Class#method entries.
    _connectMeths = new ListModel(SEPARATOR).load(getStringStoreValue(CONNECT_METHS)).getList();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }
}
