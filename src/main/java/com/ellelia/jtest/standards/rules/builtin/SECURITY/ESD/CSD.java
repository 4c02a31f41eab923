/*
 * Flags char arrays that receive a password and are never cleared within a type declaration. check
 * collects the variables assigned from a password-reading call, maps every simple-name reference
 * in the type to those variables, and then drops any variable with a clearing reference. A
 * clearing reference is either the first argument of Arrays.fill or an element assignment inside a
 * loop. Each variable left over gets one error at its declared name, stored on the node under
 * "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSD extends LicensedJavaRule implements IJtestLogger {

	// type declarations
	private static final int[] HEAD_Nodes = { IXASTNode.TYPE_DECLARATION };

	/**
	 * Stateless checker, so one instance serves every type declaration the rule visits.
	 */
	private final class SensitiveDataChecker implements IJavaNodeChecker, IJtestLogger {

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;

			List<IXVariableBinding> ixvbs = new ArrayList<IXVariableBinding>();
			// Each invocation found is a candidate source of a password; only those accepted by
			// isPassword go further.
			List<IXMethodInvocation> xmis = xtd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
			for (IXMethodInvocation xmi : xmis) {
				if (isPassword(xmi)) {
					IXVariableBinding ixvb = SensitiveDataUtil.getAssigneeBinding(xmi);
					// Keeps char-array locals, parameters and private fields; a non-private field
					// is never reported, even if it is never cleared.
					if (!isNullBinding(ixvb) && SensitiveDataUtil.isCharArray(ixvb.getType()) && !isNonPrivateField(ixvb)) {
						ixvbs.add(ixvb);
					}
				}
			}
			// Nothing was assigned from a password call, so the reference scan is skipped.
			if (ixvbs.size() == 0) {
				return ICheckerType.FALSE;
			}

			List<JtestError> errors = new ArrayList<JtestError>();
			// The map is keyed by binding, so a variable assigned from two password calls appears
			// once and can give at most one error.
			Map<IXVariableBinding, List<IXSimpleName>> referencesMap = getReferencesMap(ixvbs, xtd);

			Set<Map.Entry<IXVariableBinding, List<IXSimpleName>>> entrySet = referencesMap.entrySet();

			for (Map.Entry<IXVariableBinding, List<IXSimpleName>> me : entrySet) {
				List<IXSimpleName> referencesList = me.getValue();
				// One clearing reference anywhere in the type is enough to skip the variable,
				// whatever the order of statements.
				if (isCleared(referencesList)) continue;
				IXVariableBinding ixvb = me.getKey();
				IXVariableDeclaration xvd;
				try {
					// A failed lookup skips only this variable after a warning; the remaining
					// variables are still checked.
					xvd = ixvb.getVariableDeclaration();
				} catch (ParseException | BigFileException e) {
					warn(e);
					continue;
				}
				// Without a declaration there is no name to point at, so no error is added.
				if (xvd != null) {
					IXSimpleName xsn = xvd.getName();
					String name = xsn.getIdentifier();
					errors.add(new JtestError(getPosition(xsn), getErrorMessage(1, name)));
				}
			}
			if (errors.size() > 0){
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		private Map<IXVariableBinding, List<IXSimpleName>> getReferencesMap(List<IXVariableBinding> ixvbs, IXTypeDeclaration xtd) {
			Map<IXVariableBinding, List<IXSimpleName>> referencesMap = new HashMap<IXVariableBinding, List<IXSimpleName>>();
			for (IXVariableBinding ixvb : ixvbs) {
				referencesMap.put(ixvb, new ArrayList<IXSimpleName>());
			}
			for (IXSimpleName xsn : xtd.<IXSimpleName>findNodes(new int[]{IXASTNode.SIMPLE_NAME})) {
				IXBinding ixb = xsn.resolveBinding();
				if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
					IXVariableBinding ixvb = (IXVariableBinding) ixb;
					// References are normalized to their declaration binding, so the lookup below
					// matches only if the keys are declaration bindings as well.
					ixvb = ixvb.getVariableDeclarationBinding();
					List<IXSimpleName> referencesList = referencesMap.get(ixvb);
					// Names bound to variables outside the tracked set get no list and are
					// ignored.
					if (referencesList != null) {
						referencesList.add(xsn);
					}
				}
			}
			return referencesMap;
		}

		private boolean isCleared(List<IXSimpleName> referencesList) {
			for (IXSimpleName xsn : referencesList) {
				if (isPassedArraysFill(xsn)) return true;
				if (isClearedInLoop(xsn)) return true;
			}
			return false;
		}

		private boolean isClearedInLoop(IXSimpleName xsn) {
			// The reference must sit somewhere inside a loop; an element write outside any loop
			// does not count as clearing.
			if (xsn.getEnclosingNode(IXNodeType.LOOPS) == null) return false;
			IXASTNode xastn = xsn.getParent();
			// For `pw[i] = 0` in a for loop, the parent of pw is the access pw[i], which lies in
			// the left side of the assignment, so this returns true. A read such as `c = pw[i]`
			// has pw[i] only on the right and returns false.
			if (xastn != null && xastn.getNodeType() == IXASTNode.ARRAY_ACCESS) {
				IXAssignment xa = xastn.getEnclosingNode(new int[]{IXASTNode.ASSIGNMENT});
				if (xa != null) {
					IXExpression lhs = xa.getLeftHandSide();
					if (RulesUtil.isWithinNode(xastn, lhs)) {
						return true;
					}
				}
			}
			return false;
		}

		private boolean isNonPrivateField(IXVariableBinding ixvb) {
			if (ixvb.isField() && !XModifierUtil.isPrivate(ixvb.getModifiers())) {
				return true;
			}
			return false;
		}

		private boolean isPassedArraysFill(IXSimpleName xsn) {
			// Only the nearest enclosing call is checked. `Arrays.fill(pw, ' ')` counts, but pw
			// nested in an inner call inside fill, or pw given as the second argument, does not.
			IXMethodInvocation xmi = xsn.getEnclosingNode(new int[]{IXASTNode.METHOD_INVOCATION});
			if (xmi == null) return false;
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			if (!isNullBinding(ixmb)) {
				String name = ixmb.getName();
				String qn = ixmb.getDeclaringClass().getQualifiedName2();
				if ("fill".equals(name) && "java.util.Arrays".equals(qn)) {
					List<IXExpression> arguments = xmi.arguments();
					if (arguments.size() > 0) {
						IXExpression xe = arguments.get(0);
						return RulesUtil.isWithinNode(xsn, xe);
					}
				}
			}
			return false;
		}

		/**
		 * A call is a password source when it is readPassword on a class that
		 * SensitiveDataUtil.isConsole accepts, or getPassword on a class that isJPasswordField
		 * accepts; the method name and the declaring class must both match.
		 */
		private boolean isPassword(IXMethodInvocation xmi) {
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			if (!isNullBinding(ixmb)) {
				String name = ixmb.getName();
				IXTypeBinding ixtb = ixmb.getDeclaringClass();
				if ("readPassword".equals(name)) {
					return SensitiveDataUtil.isConsole(ixtb);
				} else if ("getPassword".equals(name)) {
					return SensitiveDataUtil.isJPasswordField(ixtb);
				}
			}
			return false;
		}
	}

	public CSD(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new SensitiveDataChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_Nodes;
	}
}
