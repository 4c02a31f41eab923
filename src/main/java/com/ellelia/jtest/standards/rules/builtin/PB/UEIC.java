package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* UEIC rule: reports reference types compared with the <tt>==</tt> or <tt>!=</tt>
* operator instead of <tt>equals()</tt>, and <tt>equals()</tt> calls on arrays.
*<br>
*Parameters:
*<br>
* CHECK_ARRAYS -- report <tt>equals()</tt> calls on arrays if true.
*<br>
* CHECK_STATICFINAL -- also report comparisons involving static final names if true.
*<br>
* CHECK_EQUALS_METHOD -- also report violations inside <tt>boolean equals(x)</tt> methods if true.
*<br>
* IGNORE_TYPES -- ";"-separated list of types whose comparisons are not reported.
*<br>
* SCOPE -- 0 reports all objects; otherwise only Strings are reported.
*/
public class UEIC extends AbstractParameterizedRule {
	// infix expressions and method invocations
	private static final int[] HEAD_TYPES = {  
		IXASTNode.INFIX_EXPRESSION,
		IXASTNode.METHOD_INVOCATION,
	};
    // Store check arrays value
    public static final String CHECK_ARRAYS = "CHECK_ARRAYS";
    // Store check final object value
	public static final String CHECK_STATICFINAL = "CHECK_STATICFINAL";
	//Store check equals method object value
	public static final String CHECK_EQUALS_METHOD = "CHECK_EQUALS_METHOD";
	private static final String EQUALS = "equals";
	public static final String ALL = "ALL";
	public static final String STRING_ONLY = "STRING_ONLY";
	public static final String IGNORE_TYPES = "IGNORE_TYPES";
	//Separator for list
	public static final String SP = ";";
	// default Parameter list
	public static final String DEFAULT_LIST = 
		IJavaCommonTypeNames.JAVA_LANG_CLASS
		+ SP + IJavaCommonTypeNames.JAVA_LANG_THREAD;
	public static final int ALL_INDEX = 0;
	/**
	 * These base indices leave room for a +1 offset for !=: 1 and 2 cover objects, 3 and 4 cover
	 * Strings, and 5 is kept for equals() on arrays.
	 */
	private static final int STRING_ERROR_INDEX = 3;
	private static final int OBJECT_ERROR_INDEX = 1;
	private static final Integer STRING_ERROR_INT = Integer.valueOf(STRING_ERROR_INDEX);
	private static final Integer OBJECT_ERROR_INT = Integer.valueOf(OBJECT_ERROR_INDEX);
    // Boolean flags for possible arguments that effect the rule execution
	public static final boolean CHECK_ARRAYS_DEFAULT = true;
	public static final boolean CHECK_STATICFINAL_DEFAULT = false;
	public static boolean _bCheckArrays = false;
	public static int _scopeObjectIndex = 0;
	public static boolean _bCheckStaticFinal = false;
	// boolean for equals methods checking
	public static boolean _bCheckEqualsMethods = false;
	private List<String> _ignoreTypes = null;
	
	/**
	 * UEIC constructor
	 * @param ruleTemplate
	 */
	public UEIC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/*
	 * True if either operand is a new Object() or a final Object variable initialized with one.
	 */
	private boolean isFinalStaticObject(IXExpression lhs, IXExpression rhs) {
		IXExpression expr = null;
		lhs = RulesUtil.findExpression(lhs);
		expr = lhs;
		// The rhs is tested before findExpression and the lhs after it. A null from either ends
		// the check with false.
		if ((rhs == null) || (lhs == null)) return false;
		// A class instance creation is cast to IXClassInstanceCreation, so a literal new Object()
		// on either side counts as an identity comparison.
		if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
			IXClassInstanceCreation cic = (IXClassInstanceCreation) expr;
			IXTypeBinding tbind = cic.getType().resolveBinding();
			if (!isNullBinding(tbind) && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(tbind.getQualifiedName()))
				return true;
		}
		
		rhs = RulesUtil.findExpression(rhs);
		expr = rhs;
		if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
			IXClassInstanceCreation cic = (IXClassInstanceCreation) expr;
			IXTypeBinding tbind = cic.getType().resolveBinding();
			if (!isNullBinding(tbind) && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(tbind.getQualifiedName()))
				return true;
		}
		IXBinding[] binds = new IXBinding[2];
		IXBinding bind = null;
		if(lhs instanceof IXName)
			binds[0] = ((IXName)lhs).resolveBinding();
		if(rhs instanceof IXName)
			binds[1] = ((IXName)rhs).resolveBinding();
		
		for (int i = 0; i < binds.length; i++) {
			bind = binds[i];
			// Only variable bindings are cast to IXVariableBinding and examined for final Object
			// fields.
			if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
				IXVariableBinding vbind = (IXVariableBinding) bind;
				int mods = vbind.getModifiers();
				if (XModifierUtil.isFinal(mods) && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(vbind.getType().getQualifiedName())
						&& isInitializedByObject(vbind)) {
					return true;
				}
			}
		}
	
		return false;
	}
	private boolean isIgnoreTypes(IXTypeBinding lhsType, IXTypeBinding rhsType) {
		List lhsTypeNames = getHierarchyNames(lhsType);
		List rhsTypeNames = getHierarchyNames(rhsType);
		for (Iterator iterator = _ignoreTypes.iterator(); iterator.hasNext();) {
			String sItem = (String) iterator.next();
			// A match anywhere in either side's hierarchy name list suppresses the report.
			if (lhsTypeNames.contains(sItem) || rhsTypeNames.contains(sItem))
				return true;
		}
		return false;
	}
	private static boolean isInitializedByObject(IXVariableBinding vbind) {
		IXExpression init = RulesUtil.findExpression(vbind.getConstantInitializer());
		IXClassInstanceCreation cic = null;
		if (init != null && init.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
			cic = (IXClassInstanceCreation) init;
		IXVariableDeclaration vdecl = null;
		// Parse failures are logged, and the check falls back to the constant initializer alone.
		try {
			vdecl = vbind.getVariableDeclaration();
		} catch (ParseException e) {
			StaticLogger.error(e);
		} catch (BigFileException e) {
			StaticLogger.error(e);
		}
		if (vdecl != null) {
			// When the declaration's initializer is a class instance creation, it replaces the one
			// found through the constant initializer.
			IXExpression vdeclInit = RulesUtil.findExpression(vdecl.getInitializer());
			if (vdeclInit != null && vdeclInit.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
				cic = (IXClassInstanceCreation) vdeclInit;
		}
		if (cic != null) {
			IXTypeBinding tbind = cic.getType().resolveBinding();
			if (!isNullBinding(tbind)) {
				return IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(tbind.getQualifiedName());
			}
		}
		return false;
	}
	
    /*
     * Implementation of build function which initialized the flags used to indicate rule behavior
     * and to allow cleaner and more readable code.
     */
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setErrorDisplay(new UEICErrorDisplay());
		headNode.setNodeChecker(new UEICChecker());

        // These fields are static, so every UEIC instance shares them, and they hold the values
        // from the most recent build.
        _bCheckArrays = getBooleanStoreValue(CHECK_ARRAYS);
        _bCheckStaticFinal = getBooleanStoreValue(CHECK_STATICFINAL);
        _bCheckEqualsMethods = getBooleanStoreValue(CHECK_EQUALS_METHOD);
        // IGNORE_TYPES is split on ";" into qualified type names.
        _ignoreTypes = new ListModel(SP).load(getStringStoreValue(IGNORE_TYPES)).getList();
        _scopeObjectIndex = getIntStoreValue("SCOPE");
			
	}

	protected void cleanup() {
		// Only the ignore list is released here. The static flags keep their last values.
		_ignoreTypes = null;
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_TYPES;
	}

	/**
	 * A null binding gives an empty list, so that side never matches an ignored type.
	 */
	private static List getHierarchyNames(IXTypeBinding baseType) {
		List hierarchyNames = new ArrayList();
		if(!isNullBinding(baseType)){
			List<IXTypeBinding> hierarchyList = baseType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES,true,true);
			Iterator<IXTypeBinding> iter = hierarchyList.iterator();
			while (iter.hasNext()) {
				hierarchyNames.add(iter.next().getQualifiedName());
			}
			return hierarchyNames;
		}
		return hierarchyNames;
	}

	private static boolean isStaticFinal(IXExpression lhs, IXExpression rhs) {
		if ((lhs instanceof IXName) && isStaticFinal((IXName) lhs))
			return true;
		if ((rhs instanceof IXName) && isStaticFinal((IXName) rhs))
			return true;
		return false;
	}

	private static boolean isStaticFinal(IXName xn) {
		IXBinding ixb = xn.resolveBinding();
		if (!isNullBinding(ixb)) {
			int mods = ixb.getModifiers();
			if (XModifierUtil.isStatic(mods) && XModifierUtil.isFinal(mods)) {
				return true;
			}
		}
		return false;
	}
   
    /*
     * Decides whether an == / != expression or an equals() invocation is a violation.
     * For infix expressions the error type is stored as the "ERROR_TYPE" attribute.
     */
	private final class UEICChecker implements IJavaNodeChecker {

		public UEICChecker() {}

		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
			// HEAD_TYPES holds only infix expressions and method invocations, so every node that
			// is not an infix expression is treated as a method invocation.
			if (javanode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
				IXInfixExpression expr = (IXInfixExpression)javanode;
				if (IXInfixExpression.Operator.NOT_EQUALS.equals(expr.getOperator()) ||
								IXInfixExpression.Operator.EQUALS.equals(expr.getOperator())) {
					
					IXExpression lhs = expr.getLeftOperand();
					IXTypeBinding lhsType = lhs.resolveTypeBinding();
					IXExpression rhs = expr.getRightOperand();
					IXTypeBinding rhsType = rhs.resolveTypeBinding();
					// skip when the type of either side can't be resolved
					if (isNullBinding(lhsType) || isNullBinding(rhsType)) 
						return ICheckerType.FALSE;
					// Primitives, the null literal and enums have no equals() alternative to
					// suggest, so they are skipped.
					if (lhsType.isPrimitive() || lhsType.isNullType() || lhsType.isEnum() 
							|| rhsType.isPrimitive() || rhsType.isNullType() || rhsType.isEnum()) {
						return ICheckerType.FALSE;
					}if (lhsType.equals(expr.getEnclosingType2().resolveBinding()) || rhsType.equals(expr.getEnclosingType2().resolveBinding())) {
						IXMethodDeclaration enclosingMethod = expr.getEnclosingMethod();
						if(enclosingMethod != null && EQUALS.equals(enclosingMethod.getName().getIdentifier()) && enclosingMethod.parameters().size() == 1) {
							IXVariableBinding parameterBinding = enclosingMethod.parameters().get(0).resolveBinding();
							if(!isNullBinding(parameterBinding) && IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(parameterBinding.getType().getQualifiedName())) {
								return ICheckerType.FALSE;
							}
						}
					}
					// The rule does not report when both sides are plain Object.
					if (bothSidesAreObject(lhsType,rhsType))
						return ICheckerType.FALSE;
					// exception for types configured to be ignored by UEIC rule
					if (isIgnoreTypes(lhsType, rhsType))
						return ICheckerType.FALSE;
					// comparisons against plain Object instances are identity checks
					if(isFinalStaticObject(lhs,rhs))	
						return ICheckerType.FALSE;
					// String comparisons are reported before the static final and SCOPE tests, so
					// they are flagged even against static final constants and under any SCOPE.
					if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(lhsType.getQualifiedName())
							|| IJavaCommonTypeNames.JAVA_LANG_STRING.equals(rhsType.getQualifiedName())) {
						node.setAttribute("ERROR_TYPE", STRING_ERROR_INT);
						return ICheckerType.TRUE;
					} else {
						// Static final names on either side suppress object comparisons unless
						// CHECK_STATICFINAL is set.
						if(!_bCheckStaticFinal && isStaticFinal(lhs, rhs))
							return ICheckerType.FALSE;
						// With a nonzero SCOPE, non-String comparisons are never reported, so only
						// Strings remain.
						if (_scopeObjectIndex == ALL_INDEX) {
							node.setAttribute("ERROR_TYPE",
									OBJECT_ERROR_INT);
							return ICheckerType.TRUE;
						} else
							return ICheckerType.FALSE;

					}
				}
			}
			else {
				// When CHECK_ARRAYS is false, every method invocation is ignored.
				if(!_bCheckArrays)
					return ICheckerType.FALSE;
			
				IXMethodInvocation methInv = (IXMethodInvocation) javanode;
	         	String name = methInv.getName().getIdentifier();
	            // Determine if this methodinvocation is an potential issue for this checker
	         	if (!EQUALS.equals(name))
	         		return ICheckerType.FALSE;
	         	IXExpression callObj = methInv.getExpression();
	         	// Unqualified equals(x) calls have no receiver expression and are never reported.
	         	if (callObj == null) return ICheckerType.FALSE;
	         	IXTypeBinding typeBind = callObj.resolveTypeBinding();
	            // equals() called on an array
	         	if (!XASTNodeUtil.isNullBinding(typeBind) && typeBind.isArray() ) 
	         		return ICheckerType.TRUE;
	            return ICheckerType.FALSE;
			}
			// Infix expressions with operators other than == and != end here.
			return ICheckerType.FALSE;
		}// end of check(Node, IXASTNode) method
			
		private boolean bothSidesAreObject(IXTypeBinding lhsType, IXTypeBinding rhsType) {
			if( IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(lhsType.getQualifiedName2()) 
					&& IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(rhsType.getQualifiedName2()))	 			
				return true;
			return false;
		}
	}// end of UEICChecker
    /*
     * UEICErrorDisplay 
     * Creates a JtestError holding the error position and message.
     * The message index comes from the "ERROR_TYPE" node attribute, shifted by one for !=.
     */
	private final class UEICErrorDisplay implements IJavaErrorDisplay {
		public UEICErrorDisplay() { }

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			IXASTNode currNode = node.getCurrentJavaNode();
			IXMethodDeclaration currMethod = currNode.getEnclosingMethod();
			if(null != currMethod) {
				IXType currReturn = currMethod.getReturnType2();
				if (currReturn != null && currReturn.getNodeType() == IXASTNode.PRIMITIVE_TYPE  
						&& ((IXPrimitiveType)currReturn).getPrimitiveTypeCode().equals(IXPrimitiveType.BOOLEAN)) {
						// Any boolean method named equals with one parameter is exempt unless
						// CHECK_EQUALS_METHOD is set, whatever the parameter type is.
						if(currMethod.getName().getFullyQualifiedName().equals("equals") 
										&& currMethod.parameters().size() == 1) {
							if (!_bCheckEqualsMethods) {
								return toJtestErrorArray((IJtestError)null);
							}
						}
					}					
			}
			// conditions for checking to create Jtest error annotation
			if (currNode.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
				// The offset is 0 for == and 1 for !=, and it selects the paired message.
				IXInfixExpression errorNode = (IXInfixExpression) node.getCurrentJavaNode();
				int offset;
				if (IXInfixExpression.Operator.EQUALS.equals(errorNode.getOperator()))
					offset = 0;
				else
					offset = 1;
				Object errType = node.getAttribute("ERROR_TYPE");
				// An infix node that reaches here without an ERROR_TYPE attribute yields null
				// rather than an error list.
				if (errType == null)
					return null;
				
				// The message index is the stored error type plus the operator offset. For
				// example, a String compared with != gives 3 + 1 = 4, and an Object compared with
				// == gives 1 + 0 = 1.
				String errorMessage = getErrorMessage(((Integer)errType).intValue() + offset);
				return toJtestErrorArray(new JtestError(getPosition(errorNode), errorMessage));
				} else {// go for MethodInvocation Error.
					IXMethodInvocation methInv = (IXMethodInvocation) node.getCurrentJavaNode();
					// Array equals() uses the fixed message index 5 and does not read ERROR_TYPE.
					JtestError err = new JtestError(getPosition(methInv),getErrorMessage(5));
					return toJtestErrorArray(err);
				}		
		}
	}// end of UEICErrorDisplay


}// end of UEIC rule.
