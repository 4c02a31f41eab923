/*
 * Flags script execution setup on each class instance creation, in one of two modes chosen by the
 * REPORT_ON_EVAL flag read in build. With the flag off, a creation whose type resolves to
 * javax.script.ScriptEngineManager is reported with message 1. With the flag on, the new manager
 * is followed to its getEngineBy* calls, and each engine they return is followed to its eval
 * calls. Every eval found adds a message-2 error to the node's "ERRORS" list, and the check
 * returns TRUE if at least one was found.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reports every creation of a ScriptEngineManager, or, when REPORT_ON_EVAL is set,
 * eval() calls on script engines obtained from a created ScriptEngineManager.
 */
public class ASAPI extends LicensedJavaParameterizedRule {
	/**
	 * Raise a violation if eval method is invoked.
	 */
	public final static String REPORT_ON_EVAL = "REPORT_ON_EVAL";
	
	private final static String _SCRIPT_ENGINE_MANAGER = "javax.script.ScriptEngineManager";
	private final static String _SCRIPT_ENGINE = "javax.script.ScriptEngine";
	/**
	 * These three are matched with equals against the fully qualified method string, so only the
	 * single-String overloads start a second follow.
	 */
	private final static String _GET_ENGINE_BY_EXTENSION = "javax.script.ScriptEngineManager$getEngineByExtension(java.lang.String)"; //$NON-NLS-1$
	private final static String _GET_ENGINE_BY_MIME_TYPE = "javax.script.ScriptEngineManager$getEngineByMimeType(java.lang.String)"; //$NON-NLS-1$
	private final static String _GET_ENGINE_BY_NAME = "javax.script.ScriptEngineManager$getEngineByName(java.lang.String)"; //$NON-NLS-1$
	/**
	 * Left open after the parenthesis and matched with startsWith, so every eval overload matches,
	 * whatever its parameters.
	 */
	private final static String _EVAL_METHOD = "javax.script.ScriptEngine$eval("; //$NON-NLS-1$
	
	/**
	 * Set from the rule parameter in build and read on every check, so build must run before the
	 * checker is used.
	 */
	private boolean _reportOnEvalMethod;
	
	public ASAPI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(getNodeChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
		_reportOnEvalMethod = getBooleanStoreValue(REPORT_ON_EVAL);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.CLASS_INSTANCE_CREATION };
	}
	
	/**
	 * Callback a follower runs for each method invocation it sees on the followed value; returning
	 * TRUE marks the invocation as a match.
	 */
	interface TriFunction{
		CheckType.CType accept(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation, Node<IXASTNode, IXCompilationUnit> node);
	};
	
	/**
	 * Wraps one callback while a value is followed; its result starts FALSE and, once any callback
	 * returns TRUE, stays TRUE for the rest of the follow.
	 */
	static class ScriptObjectFollower extends AbstractFollowerVariable{
		protected final Node<IXASTNode, IXCompilationUnit> _node;
		private CheckType.CType _result = ICheckerType.FALSE;
		private final TriFunction _consumer;
		
		ScriptObjectFollower(Node<IXASTNode, IXCompilationUnit> node, TriFunction consumer) {
			_node = node;
			_consumer = consumer;
		}
		
		public CheckType.CType getResult() {
			return _result;
		}
		
		@Override
		public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {			
			if (_consumer.accept(sQualifiedNameMethod, xMethodInvocation, _node) == ICheckerType.TRUE) {
				_result = ICheckerType.TRUE;
			}
		}
	}
	
	/**
	 * The error list lives in the node's "ERRORS" attribute and is created on first use, so two
	 * eval calls, even on different engines from one manager, give two errors on the same node.
	 */
	TriFunction getEvalHandler = (sQualifiedNameMethod, xMethodInvocation, node) -> {
			if (sQualifiedNameMethod.startsWith(_EVAL_METHOD)) {
				String sErrorMessage = getErrorMessage(2);
				JtestError error = new JtestError(getPosition(xMethodInvocation), sErrorMessage);
				
				Object attribute = node.getAttribute("ERRORS");
				if (attribute == null) {
					ArrayList<JtestError> jtestErrors = new ArrayList<>();
					jtestErrors.add(error);
					node.setAttribute("ERRORS", jtestErrors);
				}else if (attribute instanceof Collection<?>) {
					((Collection<Object>)attribute).add(error);
				}
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
	};

	/**
	 * An exact getEngine match starts a nested follow of the returned engine with getEvalHandler,
	 * and that follow's result is returned, so an engine that never reaches eval gives FALSE.
	 */
	TriFunction getEngineHandler = (sQualifiedNameMethod, xMethodInvocation, node) -> {
			if(_GET_ENGINE_BY_EXTENSION.equals(sQualifiedNameMethod) || 
					_GET_ENGINE_BY_MIME_TYPE.equals(sQualifiedNameMethod) || 
					_GET_ENGINE_BY_NAME.equals(sQualifiedNameMethod)) { 
				return tryToFollowVariable(xMethodInvocation, new ScriptObjectFollower(node, getEvalHandler));
			}
			return ICheckerType.FALSE;
	};

	private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
		return (node,  astNode) -> {
				if (!_reportOnEvalMethod) {
					return checkOriginalViolation (node,  astNode);
				} else {
					IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation) astNode;
					IXMethodBinding ixMethodBinding = instanceCreation.resolveConstructorBinding();
					if (isNullBinding(ixMethodBinding))
						return ICheckerType.FALSE;
					IXTypeBinding declaringClass = ixMethodBinding.getDeclaringClass();
					if(!isScriptEngineManager(declaringClass))
						return ICheckerType.FALSE;
					// TRUE here means an eval was reached from this manager; creating a manager
					// alone is not reported in this mode.
					return tryToFollowVariable(instanceCreation, new ScriptObjectFollower(node, getEngineHandler));
				}
			};
	}
	
	/**
	 * A fresh one-element list replaces whatever "ERRORS" held; new
	 * javax.script.ScriptEngineManager() gives one message-1 error and TRUE, while any other type
	 * leaves the attribute alone and gives FALSE.
	 */
	private CheckType.CType checkOriginalViolation(Node<IXASTNode, IXCompilationUnit> node, IXASTNode astNode) {
		List<JtestError> errors = new ArrayList<JtestError>();
		IXClassInstanceCreation varCreat = (IXClassInstanceCreation) astNode;
		String varCreatName = varCreat.getType().resolveBinding().getQualifiedName();
		if (_SCRIPT_ENGINE_MANAGER.equals(varCreatName)) {
			errors.add(new JtestError(getPosition(astNode), getErrorMessage(1)));
			node.setAttribute("ERRORS", errors);
		}
		return errors.isEmpty() ? ICheckerType.FALSE : ICheckerType.TRUE;
	}

	/**
	 * A declaration fragment or assignment parent hands the follower to StandardsUtil, and a
	 * chained call goes to the follower directly; any other parent, such as a return statement, is
	 * not followed, so return new ScriptEngineManager() yields FALSE.
	 */
	private CheckType.CType tryToFollowVariable(IXASTNode expression, ScriptObjectFollower follower) {
		IXASTNode parent = expression.getParent();
		switch (parent.getNodeType()) {

		case IXASTNode.VARIABLE_DECLARATION_FRAGMENT: {
			StandardsUtil.followWithVariable((IXVariableDeclarationFragment) parent, follower);
			break;
		}
		// A call chained onto the expression, e.g. new
		// ScriptEngineManager().getEngineByName("js"). It is passed on only when the parent has
		// a method invocation, which the cast treats as an IXMethodInvocation.
		case -122: {
			IXMethodAccess methodAccess = (IXMethodAccess) parent;
			IXASTNode node = methodAccess.getParent();
			if (node.getNodeType() == IXASTNode.METHOD_INVOCATION) {
				IXMethodBinding methodCall = methodAccess.resolveMethodBinding();
				// With no binding there is no name to match, so the result so far is returned
				// unchanged.
				if (isNullBinding(methodCall)) {
					return follower.getResult();
				}
				follower.methodInvocation(methodCall.getFullyQualifiedName(), (IXMethodInvocation) node);
			}
			break;
		}
		case IXASTNode.ASSIGNMENT: {
			StandardsUtil.followWithAssignment((IXAssignment) parent, follower);
			break;
		}
		}
		return follower.getResult();
	}

	private boolean isScriptEngineManager(IXTypeBinding typeBinding) {
		return "javax.script.ScriptEngineManager".equals(typeBinding.getQualifiedName()); //$NON-NLS-1$
	}
}
