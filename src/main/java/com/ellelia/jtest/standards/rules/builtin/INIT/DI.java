/*
 * Reports fields that already get a value where they are declared (or for which
 * isFieldInjectedByFramework returns true) and are then assigned again in a constructor or in a
 * same-file method that a constructor calls. check gathers the candidate fields of a type
 * declaration. It then walks each constructor with checkMethodDeclaration, which scans assignments
 * through checkAssignments and recurses into invoked methods until the depth passes _maxLevel. All
 * constructors share one candidate list, and a field is removed from it once reported, so it is
 * not reported again for that type. build must run first so the four options are loaded from the
 * rule's store.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class DI extends AbstractParameterizedRule implements IIOCRule, IJtestLogger {

	/**
	 * The rule is triggered once per type declaration, which is why check can cast its node to
	 * IXTypeDeclaration.
	 */
	private static final int[] HEAD_NODES = new int[] {
			IXASTNode.TYPE_DECLARATION
	};

	/**
	 * Keys under which build reads the configured options with getBooleanStoreValue and
	 * getIntStoreValue.
	 */
	public static final String MAX_CHECKING_LEVEL = "MAX_CHECKING_LEVEL";
	public static final String CHECK_NON_STATIC = "CHECK_NON_STATIC";
	public static final String CHECK_STATIC = "CHECK_STATIC";
	public static final String IGNORE_DEFAULT = "IGNORE_DEFAULT";
	
	/**
	 * Defaults used until build loads the stored options: only non-static fields, default-value
	 * initializers ignored, and call chains followed to depth 4 counting the constructor as depth
	 * 1.
	 */
	public static final int DEFAULT_MAX_LEVEL = 4;
	public static final boolean CHECK_NON_STATIC_DEFAULT = true;
	public static final boolean CHECK_STATIC_DEFAULT = false;
	public static final boolean IGNORE_DEFAULT_DEFAULT = true;

	private int _maxLevel = DEFAULT_MAX_LEVEL;
	private boolean _checkNonStatic = CHECK_NON_STATIC_DEFAULT;
	private boolean _checkStatic = CHECK_STATIC_DEFAULT;
	private boolean _ignoreDefault = IGNORE_DEFAULT_DEFAULT;

	public DI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * Every option field is overwritten from the store before the checker is installed, so the
	 * checker sees the configured values rather than the constants above.
	 */
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		_checkNonStatic = getBooleanStoreValue(CHECK_NON_STATIC);
		_checkStatic = getBooleanStoreValue(CHECK_STATIC);
		_ignoreDefault = getBooleanStoreValue(IGNORE_DEFAULT);
		_maxLevel = getIntStoreValue(MAX_CHECKING_LEVEL);
		head_node.setNodeChecker(new InitializationChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class InitializationChecker implements IJavaNodeChecker, IJtestLogger {

		/**
		 * Returns FALSE early when the type has no candidate fields, which avoids walking the
		 * constructors. Otherwise it walks each constructor and stores any errors under ERRORS for
		 * DefaultJavaErrorDisplay.
		 */
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
			IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
			List<IXVariableBinding> fields = getInitializedFields(xtd);
			if (fields.size() == 0)
				return FALSE;
			
			List<JtestError> errors = new ArrayList<JtestError>();
			IXMethodDeclaration[] xmds = xtd.getMethods();
			// Only constructors start a walk; other methods are reached only when called from one.
			// Because fields is shared and shrinks as errors are found, a field reassigned in two
			// constructors is reported only in the first one walked.
			for (int i = 0; i < xmds.length; i++) {
				IXMethodDeclaration xmd = xmds[i];
				if (xmd.isConstructor()) {
					checkMethodDeclaration(xmd, fields, errors, 1);
				}
			}
			
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return TRUE;
			} else {
				return FALSE;
			}
		}
		
		/**
		 * Compares the target of each assignment in the method against the candidates. The target
		 * binding is normalized with getVariableDeclarationBinding, so it compares equal to the
		 * entries built in getInitializedFields, which were normalized the same way.
		 */
		private void checkAssignments(IXMethodDeclaration xmd, List<IXVariableBinding> fields, List<JtestError> errors) {
			List<IXAssignment> xas = xmd.findNodes(new int[] {
					IXASTNode.ASSIGNMENT
			});
			for (IXAssignment xa: xas) {
				IXExpression xe = xa.getLeftHandSide();
				// Only assignments whose target is a plain name are considered, and only when they
				// have no enclosing node of type TRY_STATEMENT.
				if (!(xe instanceof IXName) || xa.getEnclosingNode(new int[] {IXASTNode.TRY_STATEMENT}) != null) {
					continue;
				}
				IXName xn = (IXName)xe;
				IXBinding ixb = xn.resolveBinding();
				// Unresolved names, and names bound to something other than a variable, cannot be
				// a candidate field.
				if (isNullBinding(ixb) || ixb.getKind() != IXBinding.VARIABLE) {
					continue;
				}
				IXVariableBinding ixvb = (IXVariableBinding)ixb;
				ixvb = ixvb.getVariableDeclarationBinding();
				if (fields.contains(ixvb)) {
					JtestError error = new JtestError(getPosition(xn), getErrorMessage(1, xn.toString()));
					errors.add(error);
					// Removing the field here stops it from being reported again by a later
					// assignment, callee or constructor.
					fields.remove(ixvb);
				}
			}
		}
		
		/**
		 * Depth is 1 for the constructor and grows by one per call hop. With _maxLevel 4, a chain
		 * constructor -> a() -> b() -> c() checks c at depth 4, and anything c calls (depth 5)
		 * returns at once. This limit is also what ends recursion between methods that call each
		 * other.
		 */
		private void checkMethodDeclaration(IXMethodDeclaration xmd, List<IXVariableBinding> fields, List<JtestError> errors, int depth) {
			if (depth > _maxLevel)
				return;
			
			// Check assignments in this constructor
			checkAssignments(xmd, fields, errors);
			
			// Check if all the fields are assigned now
			if (fields.size() == 0) {
				// Once every candidate has been reported there is nothing left to find, so callees
				// are not visited.
				return;
			}
			
			// Jump into local method calls if they exist in the same file
			List<IXMethodInvocation> xmis = xmd.findNodes(new int[] {
					IXASTNode.METHOD_INVOCATION
			});
			
			for (IXMethodInvocation xmi: xmis) {
				IXMethodBinding ixmb = xmi.resolveMethodBinding();
				if (isNullBinding(ixmb)) {
					continue;
				}
				try {
					IXMethodDeclaration xmd0 = ixmb.getMethodDeclaration();
					if (xmd0 != null) {
						// An invocation is followed only when its declaration sits in the file
						// under check (_file), compared by absolute path.
						boolean bPathIsEqual = xmd0.getResource().getFileLocation().getAbsolutePath().equals(_file.getFileLocation().getAbsolutePath());
						
						if (bPathIsEqual) {
							checkMethodDeclaration(xmd0, fields, errors, depth + 1);
						}
					}
				} catch (ParseException e) {
					// A callee whose declaration cannot be obtained is logged and skipped, and the
					// remaining invocations are still followed.
					warn(e);
				} catch (BigFileException e) {
					warn(e);
				}
			}
		}
		
		/**
		 * Builds the candidate list after filtering by the static options. A field qualifies if it
		 * has an initializer that is not skipped as a default, or if isFieldInjectedByFramework
		 * returns true.
		 */
		private List<IXVariableBinding> getInitializedFields(IXTypeDeclaration xtd) {
			List<IXVariableBinding> fields = new ArrayList<IXVariableBinding>();
			
			IXFieldDeclaration[] xfds = xtd.getFields();
			for (int i = 0; i < xfds.length; i++) {
				IXFieldDeclaration xfd = xfds[i];
				
				boolean isStatic = XModifierUtil.isStatic(xfd.getModifiers());
				// Together the two tests admit a static field only when _checkStatic is set, and a
				// non-static field only when _checkNonStatic is set. With the defaults (true,
				// false), a static field passes the first test but fails the second, while an
				// instance field passes both.
				if (_checkNonStatic || isStatic) {
					if (_checkStatic || !isStatic) {
						for (IXVariableDeclarationFragment xvdf: xfd.fragments()) {
							IXVariableBinding ixvb = xvdf.resolveBinding();
							if (isNullBinding(ixvb)) {
								continue;
							}
														
							// When isFieldInjectedByFramework returns true, the initializer and
							// default checks are bypassed and the field is added even with no
							// initializer.
							if (!isFieldInjectedByFramework(xvdf)) {
								ixvb = ixvb.getVariableDeclarationBinding();
								IXExpression xe = xvdf.getInitializer();
								if (xe == null) continue;
								// With _ignoreDefault, an initializer equal to what the field
								// would hold anyway is not a candidate, e.g. int count = 0 or
								// String s = null.
								if (_ignoreDefault && isDefaultValue(ixvb, xe)) {
									continue;
								}
							}
							fields.add(ixvb);
						}
					}
				}
			}
			return fields;
		}
		
		/**
		 * Recognizes only literal initializers: false for a boolean field, null for an array or
		 * non-primitive field, and a number literal whose double value is zero. Anything else is
		 * not a default, including an expression such as 1 - 1 or a literal that getDoubleValue
		 * cannot parse.
		 */
		private boolean isDefaultValue(IXVariableBinding ixvb, IXExpression xe) {
			IXTypeBinding ixtb = ixvb.getType();
			int nodeType = xe.getNodeType();
			if (nodeType == IXASTNode.BOOLEAN_LITERAL) {
				// Treat "false" as default initialization
				if (ixtb.isBooleanType()) {
					IXBooleanLiteral xbl = (IXBooleanLiteral)xe;
					if (!xbl.booleanValue())
						return true;
				}
			} else if (nodeType == IXASTNode.NULL_LITERAL) {
				// Treat "null" as default initialization
				if (ixtb.isArray() || !ixtb.isPrimitive())
					return true;
			} else if (nodeType == IXASTNode.NUMBER_LITERAL) {
				// Treat "0" or "0.0" as default initialization
				IXNumberLiteral xnl = (IXNumberLiteral)xe;
				try {
					double d = xnl.getDoubleValue();
					// Comparison is on the parsed value, so 0 and 0.0 both count as default, while
					// 0.5 returns false.
					if (d != 0)
						return false;
					return true;
				} catch (NumberFormatException e) {
					// ignore
				}
			}
			return false;
		}
	}
	
}
