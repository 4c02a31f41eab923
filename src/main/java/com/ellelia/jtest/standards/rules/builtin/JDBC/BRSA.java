package com.ellelia.jtest.standards.rules.builtin.JDBC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * &nbsp; &nbsp; BRSA: Ensure that the index passed to ResultSet get/update methods and PreparedStatement
 * set methods is greater than 0. JDBC indexes start at 1, so an index less than 1 is meaningless.
 * </p><p>
 * &nbsp; &nbsp; BRSA can efficiently detect:
 * </p><p>
 * &nbsp;&nbsp; &nbsp; 1.just detect constant in the method.
 * </p><p>
 * &nbsp;&nbsp;<tt><br>&nbsp;&nbsp;&nbsp;
 * public void get(ResultSet rs, Connection con) throws Exception &#123;<br>&nbsp;&nbsp;&nbsp;&nbsp;
 * PreparedStatement state = con.prepareStatement("");<br>&nbsp;&nbsp;&nbsp;&nbsp;
 * rs.getInt(0);   <font color="#7F0055">//error</font><br>&nbsp;&nbsp;&nbsp;&nbsp;
 * state.setString(-1, "abc"); <font color="#7F0055">//error</font><br>&nbsp;&nbsp;&nbsp;
 * &#125;<br></tt>
 * </p><p>
 * &nbsp; &nbsp; not detect:
 * </p><p>
 * &nbsp;&nbsp; &nbsp; 1.data flow code will not detect.
 * </p>
 */
public final class BRSA  extends JavaRule implements IJtestLogger {
	private static final String INDE_VALUE = "INDE_VALUE";

	/**
	 * Checks one method invocation. It flags a ResultSet or PreparedStatement call whose name
	 * matches that type's pattern and whose first argument evaluates to a constant of 0 or less.
	 * Calls with no arguments, or with an argument that cannot be resolved, are not reported.
	 */
	private static final class RSChecker implements IJavaNodeChecker, IJtestLogger{
		@Override
		public CheckType.CType check(Node node, IXASTNode javaNode) {
			IXMethodInvocation methInv = (IXMethodInvocation) javaNode;
			
			IXMethodBinding methodBinding = methInv.resolveMethodBinding();
			if (isNullBinding(methodBinding)) {
				return ICheckerType.FALSE;
			}
			
			IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
			String className = typeBinding.getQualifiedName();
			
			// The key is the method's declaring class, so only a binding declared exactly on one
			// of the two mapped types is checked.
			String reg_exp = (String)RESULT_SET.get(className);
			if (reg_exp == null) {
				return ICheckerType.FALSE;
			}
			
			String methName = methInv.getName().getIdentifier();
			
			// matches() needs the whole name to match: "getInt" fits "^(get|update).*$", "next"
			// does not.
			if (methName.matches(reg_exp) == false) {
				return ICheckerType.FALSE;
			}
			
			List args = methInv.arguments();
			
			if (args.size() == 0) {
				return ICheckerType.FALSE;
			}
			
			IXExpression firstArg = (IXExpression)args.get(0);
			

			try {
				Long value = (Long) ExprEvaluateUtil.evaluateNumeric(firstArg); 
				// Index 0 and any negative constant are reported; 1 is the first valid JDBC index.
				if (value.intValue() <= 0) {
					// RSError reads both attributes back, so these keys must stay the same in both
					// classes.
					node.setAttribute("ERROR_NODE", firstArg);
					node.setAttribute(INDE_VALUE, value);
					return ICheckerType.TRUE;
				}
			} catch (ValueCannotBeResolvedException e) {
				debug(e.getMessage());
				return ICheckerType.FALSE;	
			} catch (VariableException e) {
				debug(e.getMessage());
				return ICheckerType.FALSE;	
			}
			
			return ICheckerType.FALSE;
		}
	}
	
	/**
	 * Reports one error at the first argument, with the evaluated index as message parameter.
	 * Nodes the checker did not mark give NO_ERROR.
	 */
	private final class RSError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
			IXASTNode errNode = (IXASTNode)node.getAttribute("ERROR_NODE");
			
			if (errNode != null) {
				Long index = (Long)node.getAttribute(INDE_VALUE);
				JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1, index));
				return toJtestErrorArray(err);
			}
			
			return NO_ERROR;
		}
	}
	
	/**
	 * Keys are fully qualified declaring-class names. Values are regular expressions matched
	 * against the method name.
	 */
	private static final Map RESULT_SET = new HashMap();
	static {
		RESULT_SET.put("java.sql.ResultSet", "^(get|update).*$");
		RESULT_SET.put("java.sql.PreparedStatement", "^set.*$");
	}
	
	// method invocation nodes
	private static final int[] NODE_TYPES = {IXASTNode.METHOD_INVOCATION};


	/**
	 * Constructor.
	 * @param ruleTemplate the rule template.
	 */
    public BRSA(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

	protected void build(Node headNode) {
		headNode.setNodeChecker(new RSChecker());
		headNode.setErrorDisplay(new RSError());
	}

	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}
}
