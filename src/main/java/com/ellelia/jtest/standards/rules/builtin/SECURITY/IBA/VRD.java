/*
 * Reports HttpServletResponse.sendRedirect and ServletContext or ServletRequest
 * getRequestDispatcher calls whose single target argument is not a fixed or validated value. build
 * sets only an error display, and all checking happens in RedirectError.getErrors, which calls
 * back into the rule for positions, messages and the validation-method list. An argument passes
 * when it is a string literal, a name with a constant value, or a call to a method matching one of
 * the regular expressions in the VALIDATE_METHODS setting, split on ";". Message 1 is for
 * redirects and 2 for forwards.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

/**
 * Redirect to a user-controlled URL or Forward to a user-controlled location. Redirect or Forward might be inadequately secured by
 * re-directing or forwarding the user to a location of attacker's choosing. 1. Improper Authorization 2. Improper Authentication. 3.
 * Weak Authentication. 4. Leaking system information.
 */
public class VRD extends LicensedJavaParameterizedRule {
	
	
	/**
	 * These values are passed to getErrorMessage to choose the redirect or forward text.
	 */
	private final static int REDIRECT_ERROR = 1;
	private final static int FORWARD_ERROR = 2;

	public VRD(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

  @Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
	  head_node.setErrorDisplay(RedirectError.newInstance(this));
	  // methodList is filled here, so build must run before getErrors examines a method-call
	  // argument; until then isValidationMethod would iterate a null list.
	  methodList = new ListModel(";").load(getStringStoreValue(VALIDATE_METHODS)).getList();
 
	}
	private List<String> methodList = null;
	/**
	 * Builds the key declaringType#definition from getMethodDefinition(true) and returns true at
	 * the first pattern isValidRegExp accepts. An unresolved binding returns false.
	 */
	private boolean isValidationMethod(IXMethodBinding mb)
	{
		if (!isNullBinding(mb)){
			IXTypeBinding tb = mb.getDeclaringClass();
			String mdef = mb.getMethodDefinition(true);
			String def = tb.getQualifiedName()  + '#'  + mdef;
			for (String reg : methodList){
				if (isValidRegExp(reg, def, false)){
					return true;
				}
			}
		}
		return false;
	}


  @Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}

  static final class RedirectError implements IJavaErrorDisplay{

    /**
     * The back-reference lets this static nested display reach the rule's positions, messages and
     * validation list.
     */
    private final VRD _rule;
    private RedirectError(VRD rule){
      _rule = rule;
    }

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // The head node types are only method invocations, so the current node is cast directly.
      IXMethodInvocation methodInvocation = (IXMethodInvocation)node.getCurrentJavaNode();
      IXTypeBinding tb = getDeclaringClass(methodInvocation);
      if (!isNullBinding(tb)) {
        IXSimpleName mname = methodInvocation.getName();
        IXExpression urlExp = null;
        int errorIndex = -1;
        // A sendRedirect call counts only when its declaring type is exactly HttpServletResponse
        // and it has one argument. Otherwise urlExp stays null and an empty list is returned.
        if ("sendRedirect".equals(mname.getIdentifier())) //$NON-NLS-1$
        {
          if ("javax.servlet.http.HttpServletResponse".equals(tb.getQualifiedName())) //$NON-NLS-1$
          {
            List<IXExpression> args = methodInvocation.arguments();
            if (args.size() == 1) {
              urlExp = args.get(0);
              errorIndex = REDIRECT_ERROR;
            }
          }
        }
        else if ("getRequestDispatcher".equals(mname.getIdentifier()) && ("javax.servlet.ServletContext".equals(tb.getQualifiedName())
                                                                          || "javax.servlet.ServletRequest".equals(tb
                                                                                                                    .getQualifiedName()))) //$NON-NLS-1$
        {
          List<IXExpression> args = methodInvocation.arguments();
          if (args.size() == 1) {
            urlExp = args.get(0);
            errorIndex = FORWARD_ERROR;
          }
        }
        if (urlExp != null) {
          // Parentheses are stripped first, so ("/home") is treated as the literal "/home".
          urlExp = urlExp.getRidOfParenthesizedExpression();
          if (urlExp.getNodeType() != IXASTNode.STRING_LITERAL) {
            // A name bound to a constant, such as a static final String, is treated as fixed and
            // produces no error.
            if (urlExp.getNodeType() == IXASTNode.SIMPLE_NAME) {
              IXSimpleName sn = (IXSimpleName)urlExp;
              IXVariableBinding vb = (IXVariableBinding)sn.resolveBinding();
              Object obj = vb.getConstantValue();
              if (obj != null) {
                return null;
              }
            }
            // A call wrapping the URL in a configured validation method suppresses the report.
            if (urlExp.getNodeType() == IXASTNode.METHOD_INVOCATION) {
              IXMethodInvocation method = (IXMethodInvocation)urlExp;
              if (_rule.isValidationMethod(method.resolveMethodBinding())) {
                return null;
              }
            }
            // Anything else, such as concatenations, non-constant variables or field accesses,
            // produces one error at the invoked method's name.
            return toJtestErrorArray(new JtestError(_rule.getPosition(methodInvocation.getName()),
                                                            _rule.getErrorMessage(errorIndex)));
          }
        }
      }
      return Collections.emptyList();
    }

    /**
     * Returns null when the invocation's method binding does not resolve, otherwise the type that
     * declares the method.
     */
    IXTypeBinding getDeclaringClass(IXMethodInvocation invocation) {
      IXMethodBinding methodBinding = invocation.resolveMethodBinding();
      if (isNullBinding(methodBinding)) {
        return null;
      }
      return methodBinding.getDeclaringClass();
    }
    /**
     * This factory is the only way to create the display, since the constructor is private.
     */
    static RedirectError newInstance(VRD rule){
      return new RedirectError(rule);
    }
  }
  /**
   * This setting key is read in build to load the semicolon-separated validation patterns.
   */
  public static final String VALIDATE_METHODS = "VALIDATE_METHODS";
}
