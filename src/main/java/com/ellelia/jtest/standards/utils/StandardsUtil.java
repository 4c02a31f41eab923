/*
 * Static helpers for coding standards checks over the parsed Java tree. The followWithVariable and
 * followWithAssignment entry points find the block holding a variable and hand it to a private
 * scanner that reports each use of the name to a FollowerVariable strategy, optionally descending
 * into same-class methods the variable is passed to. Other helpers resolve method and constructor
 * bindings, read and compare the node's Java source level, test strings for a key-like hex or
 * binary form, and strip a JSP project prefix. Options travel in a string-keyed map read under
 * isParameter, followAfterExternal and followToOtherMethods.
 */
package com.ellelia.jtest.standards.utils;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.exceptions.NotExistNodeException;
import com.ellelia.jtest.standards.utils.follower.FollowerVariable;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandardsUtil {
	
	public static final String JSP_TEST_PROJECT_PREFIX = ".jsp.test.project.";

	/**
	 * Source levels that begin with this prefix are read from the single character after it, e.g.
	 * "1.6" gives 6.
	 */
	private static final String JAVA_VERSION_PREFIX = "1.";

	public static final int I_FORMAT_STATEMENTS = 2;

	/**
	 * Accepted lengths for binary strings, at one character per bit; checkCrypto uses them only
	 * when the length check is requested.
	 */
	private static final int[]  KEY_LENGTH_BINARY      = new  int[]{32, 40, 56, 64, 80, 96, 128, 160, 256};
	/**
	 * Each entry is the binary length at the same index divided by four, since one hexadecimal
	 * digit carries four bits, e.g. 128 and 32.
	 */
	private static final int[]  KEY_LENGTH_HEXADECIMAL = new  int[]{8, 10, 14, 16, 20, 24, 32, 40, 64};
	

	private StandardsUtil() {}
	
	/**
	 * The two-argument overloads pass an empty options map, so isParameter and followAfterExternal
	 * count as false and followToOtherMethods as true.
	 */
	public static void followWithVariable(IXVariableDeclarationFragment xVariable_p, FollowerVariable followerStrategy_p){		
		followWithVariable(xVariable_p, followerStrategy_p, new HashMap<String, Object>());
	}

	public static void followWithVariable(IXSingleVariableDeclaration xVariable_p, FollowerVariable followerStrategy_p){		
		followWithVariable(xVariable_p, followerStrategy_p, new HashMap<String, Object>());
	}

	/**
	 * The scan starts at the declaration's nearest enclosing block with an empty list of visited
	 * methods; a declaration with no enclosing block is only logged at debug level.
	 */
	public static void followWithVariable(IXVariableDeclarationFragment xVariable_p, FollowerVariable followerStrategy_p, Map<String, Object> options_p){		
		try {
			IXBlock xParentBlock = getParentXBlock(xVariable_p);
			String sVariableName = xVariable_p.getName().getFullyQualifiedName();
			followWithVariable(sVariableName, xParentBlock, followerStrategy_p, new ArrayList<String>(), options_p);
		} catch (NotExistNodeException e) {
			StaticLogger.debug("Cannot follow with variable because variable has not parent XBlock", e);
		}
	}
	
	/**
	 * Follows the variable named on the assignment's left side through the nearest block enclosing
	 * the assignment, using default options.
	 */
	public static void followWithAssignment(IXAssignment assignment_p, FollowerVariable followerStrategy_p){
		try {
			IXBlock xParentBlock = getParentXBlock(assignment_p);
			String sVariableName = assignment_p.getLeftHandSide().getXSimpleName().getIdentifier();
			followWithVariable(sVariableName, xParentBlock, followerStrategy_p, new ArrayList<String>(), new HashMap<String, Object>());
		} catch (NotExistNodeException e) {
			StaticLogger.debug("Cannot follow with variable because variable has not parent XBlock", e);
		}
	}
	
	public static void followWithVariable(IXSingleVariableDeclaration xVariable_p, FollowerVariable followerStrategy_p, Map<String, Object> options_p){
		
		Boolean bIsParameter = (Boolean) options_p.get("isParameter");
		if(bIsParameter == null)
			bIsParameter = Boolean.FALSE;
		
		try {
			IXBlock xParentBlock = null;
			// A parameter's parent is its method declaration, and the body is a child of that
			// declaration rather than an ancestor of the parameter, so getParentXBlock could not
			// reach it; the body is taken directly, and when it is null the scanner logs and
			// returns.
			if(bIsParameter){
				xParentBlock = ((IXMethodDeclaration)xVariable_p.getParent()).getBody();
			} else {
				xParentBlock = getParentXBlock(xVariable_p);
			}
			String sVariableName = xVariable_p.getName().getFullyQualifiedName();
			followWithVariable(sVariableName, xParentBlock, followerStrategy_p, new ArrayList<String>(), options_p);
		} catch (NotExistNodeException e) {
			StaticLogger.debug("Cannot follow with variable because variable has not parent XBlock", e);
		}
	}

	/**
	 * Returns the minor number of current Java source level for the indicated node.
	 * This can be used to compare whether project source level is higher or lower than another version.
	 * Example: For 1.5 source level, the method return 5.
	 *          For 1.6 source level string, the method return 6.
	 *          If it's invalid Java version string, returns -1.
	 * @param node_p The Parasoft Jtest AST node object.
	 * @return The minor number of project setting Java source level.
	 */
	public static int getJavaSourceLevelMinor(IXASTNode node_p) {
		// Accepts "1.x" or a bare number such as 11; a level that fails the non-empty check, or a
		// bare value that is not an integer, logs an error and yields -1.
		String jdkProjectVersion = node_p.getSourceLevel();
		if ( UString.isNonEmptyStringTrimmed(jdkProjectVersion)) {
			if(jdkProjectVersion.startsWith(JAVA_VERSION_PREFIX)) {
				// Only the one character at index 2 is parsed, e.g. "1.8" gives 8.
				return Integer.parseInt(Character.toString(jdkProjectVersion.charAt(2)));
			} else {
				try {
					// source level may also be given without the "1." prefix, like 6
					return Integer.parseInt(jdkProjectVersion);
				} catch (NumberFormatException nfe) {
					StaticLogger.warn(nfe);
				}
			}
		}
		StaticLogger.error("Unsuported Java version format: " + jdkProjectVersion);
		return -1;
	}
	
	/**
	 * The search starts at the node's parent, so a block passed in is never returned itself;
	 * reaching the root without finding a block throws NotExistNodeException.
	 */
	public static IXBlock getParentXBlock(IXASTNode xNode_p) throws NotExistNodeException{
		boolean bConitnue = true;
		IXASTNode xParent = xNode_p.getParent();
		while(bConitnue){
			if(xParent == null){
				bConitnue = false;
				break;
			}
			if(xParent instanceof IXBlock){
				return (IXBlock)xParent;
			}
			xParent = xParent.getParent();			
		}
		throw new NotExistNodeException("Node has not parent XBlock");
	}
	
	public static String getQualifiedName(IXVariableDeclarationStatement xVariableStatement_p){
		IXType xType = xVariableStatement_p.getType();
				
		// An unresolved binding logs an error and yields null, so callers must handle null.
		IXTypeBinding xTypeBinding = xType.resolveBinding(); 
		if(xTypeBinding == null){
			StaticLogger.error("Cannot binding variable with type");
			return null;
		}

		return xTypeBinding.getQualifiedName2();
	}

	/**
	 * @param xFragment_p the variable declaration fragment
	 * @return true if the variable has no initializer or is initialized with a null literal
	 */
	public static boolean isAssignmentToNull(IXVariableDeclarationFragment xFragment_p) {
		IXExpression xInitializer = xFragment_p.getInitializer();
		
		if( (xInitializer == null) || (xInitializer instanceof IXNullLiteral) ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the signature, with declaring type, of the method or constructor
	 * called by a MethodInvocation or ClassInstanceCreation node.
	 * @param javaNode_p - xNode of MethodInvocation or ClassInstanceCreation type
	 * @return the signature, or null if the node is of another type or the binding cannot be resolved
	 */
	public static String getMethodOrConstructorSignature(IXASTNode javaNode_p) {
		IXMethodBinding methodBinding = getMethodOrConstructorBinding(javaNode_p);
		if(methodBinding == null) {
			return null;
		}
		return methodBinding.getMethodSignatureWithDeclType(true);
	}

	/**
	 * Only method invocation and class instance creation nodes are resolved; any other node gives
	 * null without logging, while an unresolved binding logs a warning and gives null.
	 */
	public static IXMethodBinding getMethodOrConstructorBinding(IXASTNode javaNode_p) {
		IXMethodBinding methodBinding = null;
		if (javaNode_p instanceof IXMethodInvocation) {
			IXMethodInvocation methodInvocation = (IXMethodInvocation)javaNode_p;
			methodBinding = methodInvocation.resolveMethodBinding();				
		} else if (javaNode_p instanceof IXClassInstanceCreation) {
			IXClassInstanceCreation classCreation = (IXClassInstanceCreation)javaNode_p;
			methodBinding = classCreation.resolveConstructorBinding();			 
		} else {
			return null;
		} 
		
		if(methodBinding == null) {
			StaticLogger.warn("the binding cannot be resolved for: " + javaNode_p );
			return null;
		}
		return methodBinding;
	}
	
	public static String getMethodOrConstructorName(IXASTNode javaNode_p) {
		IXMethodBinding methodBinding = getMethodOrConstructorBinding(javaNode_p);
		if(methodBinding == null) {
			return null;
		}
		
		return methodBinding.getName();
	}
	
	/**
	 * The hexadecimal pattern is tried first. Since 0 and 1 are also hex digits, a 128-character
	 * string of 0s and 1s matches it and fails the hex lengths, then passes the binary check at
	 * 128. With the length check off, both patterns use *, so any hex string, including an empty
	 * one, is accepted.
	 */
	public static boolean isCryptoKey(String sCrypto_p, boolean bCheckLength_p){
		if(checkCrypto(sCrypto_p, bCheckLength_p, "[0-9a-fA-F]*", KEY_LENGTH_HEXADECIMAL)){
			return true;
		}
		if(checkCrypto(sCrypto_p, bCheckLength_p, "[0-1]*", KEY_LENGTH_BINARY)){
			return true;
		}
		return false;
	}

	/**
	 * matches requires the whole string to fit the pattern; with bCheckLength_p set, the length
	 * must equal one listed length exactly, e.g. 16 hex digits pass and 17 fail.
	 */
	private static boolean checkCrypto(String sCrypto_p, boolean bCheckLength_p, String sRegexpCrypto_p, int[] aLengths_p) {
		if(sCrypto_p.matches(sRegexpCrypto_p)){
			if(!bCheckLength_p){
				return true;
			}
			
			int iCryptoLength = sCrypto_p.length();
			for(int iLength : aLengths_p){
				if(iCryptoLength == iLength){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when the direct parent is an infix expression whose right operand is a null
	 * literal, e.g. x != null; null == x gives false, and the operator is not checked.
	 */
	public static boolean isInNullExpression(IXSimpleName xVariable_p) {
		IXASTNode xParent = xVariable_p.getParent();
		if(xParent instanceof IXInfixExpression){
			IXInfixExpression  xInfixExpression = (IXInfixExpression)xParent;
			IXExpression right = xInfixExpression.getRightOperand();
			if(right instanceof IXNullLiteral){
				return true;
			}
		}		
		return false;
	}
	
	public static boolean isJava7SourceLevel(IXASTNode xNode_p){
		return isJavaSourceLevelGreaterOrEqualThan(xNode_p, 7);
	}

	/**
	 * Compares the number from getJavaSourceLevelMinor, e.g. "1.8" against 7 gives true; an
	 * unreadable level logs a second error and gives false, as in the two sibling comparisons
	 * below.
	 */
	public static boolean isJavaSourceLevelGreaterOrEqualThan(IXASTNode xNode_p, int versionToCompare_p){
		int minor = getJavaSourceLevelMinor(xNode_p);
		if(minor != -1) {
			if (minor >= versionToCompare_p) {
				return true;
			} else {
				return false;
			}
		}
		
		StaticLogger.error("Unsuported Java version format: " + xNode_p.getSourceLevel());
		return false;
	}
	
	public static boolean isJavaSourceLevelLowerOrEqualThan(IXASTNode xNode_p, int versionToCompare_p){
		int minor = getJavaSourceLevelMinor(xNode_p);
		if(minor != -1) {
			if (minor <= versionToCompare_p) {
				return true;
			} else {
				return false;
			}
		}
		
		StaticLogger.error("Unsuported Java version format: " + xNode_p.getSourceLevel());
		return false;
	}
	
	public static boolean isJavaSourceLevelEqualTo(IXASTNode xNode_p, int versionToCompare_p){
		int minor = getJavaSourceLevelMinor(xNode_p);
		if(minor != -1) {
			if (minor == versionToCompare_p) {
				return true;
			} else {
				return false;
			}
		}
		
		StaticLogger.error("Unsuported Java version format: " + xNode_p.getSourceLevel());
		return false;
	}
	
	/**
	 * Levels 4 and below count, e.g. "1.4" gives true and "1.5" false.
	 */
	public static boolean isJdk14OrPrevious(IXASTNode xNode_p){
		return isJavaSourceLevelLowerOrEqualThan(xNode_p, 4);		
	}
	
	/**
	 * replaceFirst reads the prefix as a regular expression whose dots match any character, but
	 * because startsWith already matched, the first match lies at index 0, e.g.
	 * ".jsp.test.project.web" becomes "web".
	 */
	public static String removeBeginningOfJspProjectName(String sProjectName_p){
		if(sProjectName_p.startsWith(JSP_TEST_PROJECT_PREFIX)){
			return sProjectName_p.replaceFirst(JSP_TEST_PROJECT_PREFIX, "");
		}
		return sProjectName_p;
	}
	
	/**
	 * Walks the simple names under the block in the order findSubNodes returns them and acts on
	 * those that are variables and equal the given name, reporting each use to the strategy
	 * according to its parent node; after each such use, the strategy's next() decides whether the
	 * scan goes on.
	 */
	private static void followWithVariable(String sVariableName_p, IXBlock xParentBlock_p, 
			FollowerVariable followStrategy_p, List<String> checkedMethods_p,
			Map<String, Object> options_p) {
		if(xParentBlock_p == null){
			StaticLogger.debug("Cannot follow with variable because parent block is null");
			return;
		}

		// Absent means false, so passing the variable to a method of another class ends the scan
		// of this block.
		Boolean followAfterExternal = (Boolean) options_p.get("followAfterExternal");
		if(followAfterExternal == null)
			followAfterExternal = Boolean.FALSE;
		
		
		List<IXSimpleName> xSimpleNames = xParentBlock_p.findSubNodes(new int[]{IXASTNode.SIMPLE_NAME});
		for (IXSimpleName xSimpleName : xSimpleNames) {
			String simpleName = xSimpleName.getFullyQualifiedName();
			if(simpleName == null){
				continue;
			}
			// Names are matched by text only, so any variable of the same name under the block is
			// reported too.
			if(sVariableName_p.equals(simpleName) && xSimpleName.isVariable()) {
				
				IXASTNode xVariableParent = xSimpleName.getParent();
				// simple name node not necessary is variable name but also method name
				// if is contained inside method access node
				
				switch (xVariableParent.getNodeType()) {
				// The parent is treated as an IXMethodAccess, and methodInvocationFound reports
				// the call it belongs to.
				case -122: {
					methodInvocationFound(followStrategy_p, (IXMethodAccess) xVariableParent);
					break;
				}
				case IXASTNode.CAST_EXPRESSION: {
					// Climbs through CAST_EXPRESSION and PARENTHESIZED_EXPRESSION parents looking
					// for an enclosing method access. Nothing is reported if none is found.
					IXMethodAccess methodAccess = findMethodAccess(xVariableParent);
					if (methodAccess != null) {
						methodInvocationFound(followStrategy_p, methodAccess);
					}
					break;
				}
				case IXASTNode.ASSIGNMENT: {
					IXAssignment xAssignment = (IXAssignment) xVariableParent;
					// Both sides are passed, since the variable may be either the target or part
					// of the assigned value.
					followStrategy_p.assignment(xAssignment.getLeftHandSide(), xAssignment.getRightHandSide());
					break;
				}
				case IXASTNode.VARIABLE_DECLARATION_FRAGMENT: {
					// With an initializer, the initializer and its type's qualified name are
					// reported, the name being null when the type is unresolved; without one, the
					// bare fragment is reported.
					IXExpression xInitializer = ((IXVariableDeclarationFragment) xVariableParent).getInitializer();

					if (xInitializer != null) {
						IXTypeBinding typeBinding = xInitializer.resolveTypeBinding();
						followStrategy_p.initializedExpression(typeBinding != null ? typeBinding.getQualifiedName2() : null, xInitializer);
					} else {
						followStrategy_p.notInitializedFragment((IXVariableDeclarationFragment) xVariableParent);
					}
					break;
				}
				default: {
					break;
				}
				}

				// Absent means true, so by default the scan follows the variable into methods it
				// is passed to.
				Boolean followToOtherMethods = (Boolean) options_p.get("followToOtherMethods");
				if(followToOtherMethods == null)
					followToOtherMethods = Boolean.TRUE;
				
				// Applies only when the variable is itself an argument; the call is reported
				// through passedAsArgument even when its binding is null.
				if(followToOtherMethods && xVariableParent instanceof IXMethodArgument){
					IXMethodBinding methodBinding = null;
					IXASTNode parent = ((IXMethodArgument)xVariableParent).getParent();
					String sMethodQualifiedName = null;
					String sTypeQualifiedName = null;
					Integer index = null;
					if(parent instanceof IXMethodInvocation){
						IXMethodInvocation xMethodInvocation = (IXMethodInvocation)((IXMethodArgument)xVariableParent).getParent();
						methodBinding = xMethodInvocation.resolveMethodBinding();  
						if(methodBinding != null){
							sMethodQualifiedName = methodBinding.getFullyQualifiedName();
							sTypeQualifiedName = xMethodInvocation.getEnclosingType2().resolveBinding().getQualifiedName2();
						}
						index = ((IXMethodArgument)xVariableParent).getIndex();
						
						followStrategy_p.passedAsArgument(methodBinding, xMethodInvocation);
					} else if(parent instanceof IXClassInstanceCreation){
						IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation)((IXMethodArgument)xVariableParent).getParent();
						methodBinding = xClassInstanceCreation.resolveConstructorBinding();  
						if(methodBinding != null){
							sMethodQualifiedName = methodBinding.getFullyQualifiedName();
							sTypeQualifiedName = xClassInstanceCreation.getEnclosingType2().resolveBinding().getQualifiedName2();
							index = ((IXMethodArgument)xVariableParent).getIndex();
						}
						followStrategy_p.passedAsArgument(methodBinding, xClassInstanceCreation);
					} else {
						StaticLogger.debug("Not supported (" + parent.getClass().getCanonicalName() + ") parent of method argument!");
					}
					
					// continue skips the next() check at the end of the loop, so an argument whose
					// callee cannot be resolved never stops the scan.
					if(sMethodQualifiedName == null || sTypeQualifiedName == null){
						StaticLogger.debug("Cannot follow with variable because method binding cannot be resolved");
						continue;
					} else {
						String sTypeCalledQualifiedName = methodBinding.getDeclaringClass().getQualifiedName2();
						if(sTypeQualifiedName.equals(sTypeCalledQualifiedName) && index != null) {
							// the method is belong to the same class then method declaration
							// exist in project then we can look inside this method (but must be
							// local variable to defined block not external fields)
							try {
								IXMethodDeclaration xMethodDeclaration = methodBinding.getMethodDeclaration();
								if(xMethodDeclaration != null){
									IXBlock xMethodBody = xMethodDeclaration.getBody();
									if(xMethodBody != null){
										// checkedMethods_p holds only the chain of methods
										// currently being descended into, each removed on return;
										// starting in a, a chain a, b, a, b descends into b, then
										// a, then stops at the second b.
										if(!checkedMethods_p.contains(sMethodQualifiedName)){
											checkedMethods_p.add(sMethodQualifiedName);
											List<IXSingleVariableDeclaration> xParameters = xMethodDeclaration.parameters();
											// An argument index past the declared parameters, e.g.
											// index 2 with two parameters, follows nothing.
											if(xParameters.size() > index.intValue()){
												IXSingleVariableDeclaration xParameter = xParameters.get(index.intValue());
												// The callee body is scanned for the parameter at
												// the argument's position, sharing the same
												// strategy, options and visited list.
												followWithVariable(xParameter.getName().getFullyQualifiedName(), xMethodBody, followStrategy_p, checkedMethods_p, options_p);
											}
											checkedMethods_p.remove(sMethodQualifiedName);
										} else {
											StaticLogger.debug("Avoid follows with variable in recursive calling two methods");
										}
									}
								}										
							} catch (ParseException e) {
								// Either failure ends the scan of the current block, not just this
								// occurrence.
								StaticLogger.debug("Cannot follow with variable because type binding to method which is called has parse problems", e);
								return;
							} catch (BigFileException e) {
								StaticLogger.debug("Cannot follow with variable because type binding to method which is called is too big", e);
								return;
							}
						} else {
							if(!followAfterExternal) {
								// Without followAfterExternal, the first argument passed to
								// another class's method ends this block's scan, and any later
								// occurrences go unreported.
								return;
							}
						}
					}
				}
				if(!followStrategy_p.next()){
					break;
				}
			}
		}
	}

	/**
	 * Reports the resolved method's fully qualified name along with the access node's parent,
	 * which is cast to IXMethodInvocation; an unresolved binding is only logged.
	 */
	private static void methodInvocationFound(FollowerVariable followStrategy_p, IXMethodAccess xVariableParent) {
		IXMethodBinding methodBinding = xVariableParent.resolveMethodBinding();
		if(methodBinding == null){
			StaticLogger.debug("Cannot follow with variable because method binding cannot be resolved");
			return;
		}
		followStrategy_p.methodInvocation(methodBinding.getFullyQualifiedName(), (IXMethodInvocation) xVariableParent.getParent());
	}
	
	/**
	 * Recurses upward only through CAST_EXPRESSION and PARENTHESIZED_EXPRESSION nodes. Returns the
	 * first ancestor of type -122, or null at any other type or at the root.
	 */
	private static IXMethodAccess findMethodAccess(IXASTNode node) {
		IXASTNode parent = node.getParent();
		if(parent == null) {
			return null;
		}
		
		switch (parent.getNodeType()) {
			case -122:
				return (IXMethodAccess) parent;
			case IXASTNode.CAST_EXPRESSION:
			case IXASTNode.PARENTHESIZED_EXPRESSION:
				return findMethodAccess(parent);
			default:
				return null;
		}
	}
}
