/*
 * Flags object parameters of methods that have a non-empty body and a Javadoc comment when they
 * are used before any comparison with null. A use is a field access on the parameter, a method
 * call on it, or an assignment to it. build registers DereferencedChecker on method-declaration
 * nodes and reads four visibility flags from the rule store, and the checker tests those flags
 * first. For each remaining method it drops primitive parameters and any named in a "@pre name !=
 * null" tag. It then compares the source offsets of each parameter's uses against its earliest
 * null comparison in the body.
 */
package com.ellelia.jtest.standards.rules.builtin.DBC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports object parameters of documented methods that are dereferenced before
 * being compared against null, unless a @pre tag declares them non-null.
 */
public class IPAN extends AbstractParameterizedRule {
	
	/**
	 * Holds no state of its own but reads the outer rule's visibility flags, so build must have
	 * run before check is called.
	 */
	private final class DereferencedChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
			// The cast holds because HEAD_NODES limits head nodes to method declarations.
			IXMethodDeclaration method = (IXMethodDeclaration) javanode;
			if (!isCheckedMethod(method)) {
				return ICheckerType.FALSE;
			}

			IXBlock body = method.getBody();
			IXJavadoc javadoc = method.getJavadoc();

			List<IXVariableBinding> filtered = getFilteredParameters(javadoc, method.parameters());
			if ((filtered == null) || (filtered.size() == 0)) {
				return ICheckerType.FALSE;
			}

			// Each parameter maps to its earliest null comparison. Uses are judged by offset, not
			// by control flow, so a comparison in an unrelated branch still counts if it starts
			// earlier.
			Map<IXVariableBinding, IXInfixExpression> nullChecks = getNullChecks(body);
			List<IXExpression> dereferences = getDereferences(body);
			List<JtestError> errors = new ArrayList<JtestError>();

			for (Iterator<IXVariableBinding> iter = filtered.iterator(); iter.hasNext();) {
				IXVariableBinding varBinding = iter.next();
				
				List<IXSimpleName> matching = getMatchingNames(dereferences, varBinding);
				for (Iterator<IXSimpleName> iterator = matching.iterator(); iterator.hasNext();) {
					IXSimpleName name = iterator.next();
				
					IXInfixExpression nullCheck = nullChecks.get(varBinding);
					// A use is reported when the parameter has no null comparison or the use
					// starts earlier. Example: a use at offset 120 and a check at 150 gives an
					// error, while a use at 200 passes. The break keeps at most one error per
					// parameter. It falls on the first qualifying entry in dereference-list order,
					// which puts assignments before field accesses and calls rather than following
					// source order.
					if ((nullCheck == null) || ((name.getStartPosition()) < nullCheck.getStartPosition())) {
						errors.add(new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier())));
						break;
					}
				}
			}
			
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
		}

		
		
		/**
		 * Keeps only SIMPLE_NAME expressions, so chained or qualified receivers such as a.b.c()
		 * are not collected. Calls with no explicit receiver have a null expression and are
		 * skipped.
		 */
		private List<IXExpression> getDereferences(IXBlock body) {
			List<IXExpression> dereferences = new ArrayList<IXExpression>();
			List<IXAssignment> assignments = body.findNodes(new int[] {IXASTNode.ASSIGNMENT});
			for (Iterator<IXAssignment> iter = assignments.iterator(); iter.hasNext();) {
				IXAssignment assignment = iter.next();
				IXExpression expression = assignment.getLeftHandSide();
				if (expression != null && expression.getNodeType() == IXASTNode.SIMPLE_NAME) {
					dereferences.add(expression);
				}
			}

			List<IXASTNode> fieldAccessesAndInvocations = body.findNodes(new int[] { IXASTNode.FIELD_ACCESS, IXASTNode.METHOD_INVOCATION});
			for (Iterator<IXASTNode> iter = fieldAccessesAndInvocations.iterator(); iter.hasNext();) {
				IXASTNode astNode = iter.next();
				IXExpression expression = null;
				if (astNode.getNodeType() == IXASTNode.FIELD_ACCESS) {
					expression = ((IXFieldAccess) astNode).getExpression();
				} else {
					expression = ((IXMethodInvocation) astNode).getExpression();
				}
				
				if (expression != null && expression.getNodeType() == IXASTNode.SIMPLE_NAME) {
					dereferences.add(expression);
				}
			}

			return dereferences;
		}

		private List<IXVariableBinding> getFilteredParameters(IXJavadoc javadoc, List<IXSingleVariableDeclaration> parameters) {
			List<IXVariableBinding> filtered = new ArrayList<IXVariableBinding>();

			Set<String> checked = getPreChecked(javadoc);
			for (Iterator<IXSingleVariableDeclaration> iter = parameters.iterator(); iter.hasNext();) {
				IXSingleVariableDeclaration param = iter.next();
				IXVariableBinding varBinding = param.resolveBinding();

				if (!isNullBinding(varBinding)) {
					IXTypeBinding typeBinding = varBinding.getType();
					String name = param.getName().getIdentifier();
					if (!typeBinding.isPrimitive() && !checked.contains(name)) {
						filtered.add(varBinding);
					}
				}
			}
			
			return filtered;
		}

		/**
		 * Matching is by resolved binding, so a local variable or field with the same identifier
		 * as the parameter is not mistaken for it.
		 */
		private List<IXSimpleName> getMatchingNames(List<IXExpression> expressions, IXVariableBinding varBinding) {
			List<IXSimpleName> matching = new ArrayList<IXSimpleName>();
			for (Iterator<IXExpression> iter = expressions.iterator(); iter.hasNext();) {
				// Every entry was added by getDereferences only when its node type is SIMPLE_NAME,
				// so this cast holds.
				IXSimpleName name = (IXSimpleName) iter.next();
				IXVariableBinding nameBinding = getNameBinding(name);
				if (!isNullBinding(nameBinding) && nameBinding.equals(varBinding)) {
					matching.add(name);
				}
			}
			
			return matching;
		}

		/**
		 * Returns null for unresolved names and for names that bind to anything other than a
		 * variable.
		 */
		private IXVariableBinding getNameBinding(IXSimpleName name) {
			IXBinding binding = name.resolveBinding();
			if (!isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE) {
				return (IXVariableBinding) binding;
			}

			return null;
		}

		/**
		 * Matches only a bare null literal on one side and a simple name on the other, so this.x
		 * == null or a parenthesised name does not match.
		 */
		private IXVariableBinding getNullCheckedBinding(IXExpression expr, IXExpression other) {
			if ((expr.getNodeType() == IXASTNode.NULL_LITERAL) && (other.getNodeType() == IXASTNode.SIMPLE_NAME)) {
				IXSimpleName name = (IXSimpleName) other;
				return getNameBinding(name);
			}

			return null;
		}

		/**
		 * Tries both operand orders so that x == null and null == x both match. The operator
		 * itself is never read.
		 */
		private IXVariableBinding getNullCheckedBinding(IXInfixExpression infix) {
			IXExpression left = infix.getLeftOperand();
			IXExpression right = infix.getRightOperand();

			IXVariableBinding varBinding = getNullCheckedBinding(left, right);
			if (varBinding == null) {
				varBinding = getNullCheckedBinding(right, left);
			}

			return varBinding;
		}

		/**
		 * When a parameter is compared with null several times, the comparison with the smallest
		 * start offset is kept. An existing entry is replaced only if it starts at or after the
		 * new one.
		 */
		private Map<IXVariableBinding, IXInfixExpression> getNullChecks(IXBlock body) {
			Map<IXVariableBinding, IXInfixExpression> nullChecks = new HashMap<IXVariableBinding, IXInfixExpression>();

			List<IXInfixExpression> infixExpressions = body.findNodes(new int[] { IXASTNode.INFIX_EXPRESSION });
			for (Iterator<IXInfixExpression> iter = infixExpressions.iterator(); iter.hasNext();) {
				IXInfixExpression infix = iter.next();
				IXVariableBinding varBinding = getNullCheckedBinding(infix);
				if (isNullBinding(varBinding)) {
					continue;
				}

				IXInfixExpression previousCheck = nullChecks.get(varBinding);
				if (previousCheck == null || previousCheck.getStartPosition() >= infix.getStartPosition()) {
					nullChecks.put(varBinding, infix);
				}
			}

			return nullChecks;
		}

		/**
		 * Example: the tag value "obj != null" becomes "obj!=null" after whitespace removal and
		 * yields "obj". Only the text before the first "!=null" is kept, so "a!=null&&b!=null"
		 * yields just "a", and a value without "!=null" adds nothing.
		 */
		private Set<String> getPreChecked(IXJavadoc javadoc) {
			Set<String> checked = new HashSet<String>();

			List<IXJavadocTag> tags = javadoc.getTags("@pre");
			for (Iterator<IXJavadocTag> iter = tags.iterator(); iter.hasNext();) {
				IXJavadocTag tag = iter.next();
				IXJavadocTagValue tagValue = tag.getValue();
				if (tagValue != null) {
					String value = tagValue.getValue();
					value = value.replaceAll("\\s", "");
					int index = value.indexOf("!=null");
					if (index != -1) {
						value = value.substring(0, index);
						checked.add(value);
					}
				}
			}

			return checked;
		}

		/**
		 * Visibility is tested first against the flags set in build. Then methods without a body,
		 * with an empty body or without Javadoc are excluded, which ensures check receives a
		 * non-null body and javadoc.
		 */
		private boolean isCheckedMethod(IXMethodDeclaration method) {
			int modifiers = method.getModifiers();
			if (XModifierUtil.isPublic(modifiers) && !_bCheckPublicObj) {
				return false;
			} else if (XModifierUtil.isProtected(modifiers) && !_bCheckProtectedObj) {
				return false;
			} else if (XModifierUtil.isPackagePrivate(modifiers) && !_bCheckPackageObj) {
				return false;
			} else if (XModifierUtil.isPrivate(modifiers) && !_bCheckPrivateObj) {
				return false;
			}

			IXBlock body = method.getBody();
			IXJavadoc javadoc = method.getJavadoc();
			if (body == null || body.isEmptyBlock() || javadoc == null) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Restricts the checker to method-declaration nodes.
	 */
	private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };
	
	public static final String CHECK_PUBLIC = "CHECK_PUBLIC";
	public static final String CHECK_PROTECTED = "CHECK_PROTECTED";
	public static final String CHECK_PACKAGE = "CHECK_PACKAGE";
	public static final String CHECK_PRIVATE = "CHECK_PRIVATE";

	public static final boolean CHECK_PUBLIC_DEFAULT = true;
	public static final boolean CHECK_PROTECTED_DEFAULT = true;
	public static final boolean CHECK_PACKAGE_DEFAULT = true;
	public static final boolean CHECK_PRIVATE_DEFAULT = false;

	/**
	 * These start false and are overwritten in build, each from the store key for the same
	 * visibility.
	 */
	private boolean _bCheckPublicObj = false;
	private boolean _bCheckProtectedObj = false;
	private boolean _bCheckPackageObj = false;
	private boolean _bCheckPrivateObj = false;

	public IPAN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new DereferencedChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());

		_bCheckPublicObj = getBooleanStoreValue(CHECK_PUBLIC);
		_bCheckPackageObj = getBooleanStoreValue(CHECK_PACKAGE);
		_bCheckProtectedObj = getBooleanStoreValue(CHECK_PROTECTED);
		_bCheckPrivateObj = getBooleanStoreValue(CHECK_PRIVATE);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
}
