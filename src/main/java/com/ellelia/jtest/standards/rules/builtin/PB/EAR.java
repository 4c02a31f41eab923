package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Empty Array Returned check.
 * <p>This check searches all methods (except void methods and methods 
 * that return primitives) for method return statements. Error is flagged
 * if method returns an array and there is no statement that initializes 
 * an array created inside a method body.</p>
 *
 * <p>Fields and parameters that are returned are not flagged.
 *
 * Possible initialization statements are:</p>
 *
 * <ul>
 * <li>Method invocation statement,
 * <li>new array creation statement
 * <li>null assignment statement
 *</ul>
 * <p>If FLAG_LEVEL parameter is set to 0 only methods returning null
 * are flagged.</p> 
 *
 * <p>If IGNORE_ABSTRACT_CLASSES parameter is set to true and the method 
 * is related to the class implementing or inherits the abstract class
 * no violation will be reported.</p>
 *
 * <p>If IGNORE_INTERFACES parameter is set to true methods implementing
 * an interface method are not reported.</p>
 * <p><strong>Example of incorrect code:</strong></p>
 * <pre class="bad_code">
 * // There is also implicitly empty array when return statement is an empty {}.
 * public String [] example1() {
 *   return new String [] { };    // a violation of EAR rule
 * }
 * public String [] example2() {
 *   return null;                 // a violation of EAR rule
 * }
 * </pre>
 */ 
public final class EAR extends AbstractParameterizedRule {

	// Store information about method body traversal
	private static final String INITIALIZED = "INITIALIZED";
	private static final String CURR_METHOD = "CURR_METHOD";

	public static final String EMPTY_ARRAY = "EMPTY_ARRAY";
	public static final String NULL = "NULL";
	
	public static final String FLAG_LEVEL = "FLAG_LEVEL";
	
	public static final String IGNORE_ABSTRACT_CLASSES = "IGNORE_ABSTRACT_CLASSES";
	public static final String IGNORE_INTERFACES = "IGNORE_INTERFACES";
	
	/*** Default values of the parameters ***/
	public static final int FLAG_LEVEL_DEFAULT = 1;
	public static final boolean IGNORE_INTERFACES_DEFAULT = false;
	public static final boolean IGNORE_ABSTRACT_CLASSES_DEFAULT = false;
	
	private final class EmptyArrayChecker implements IJavaNodeChecker {
    
    /**
     * CURR_METHOD starts as BAD for each method. Any acceptable return turns it GOOD and nothing
     * sets it back, so one acceptable return clears the whole method.
     */
    private final static String GOOD = "good";
    private final static String BAD = "bad";
    
		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javanode;
			IXType retType = xMethodDeclaration.getReturnType2();

			IXSimpleName xSimpleName1 = xMethodDeclaration.getName();
			String sName = xSimpleName1.getIdentifier();
			// Methods with no return type node or a primitive return type are never flagged.
			if (retType == null || retType.isPrimitiveType()) {
				return ICheckerType.FALSE;
			}

			if (null == xMethodDeclaration.getBody()) {
				// do not report methods without body
				return ICheckerType.FALSE;
			}
			// Resets shared state so that tracking from the previous method never carries over.
			Node.setGlobalAttribute(INITIALIZED, null);
			Node.setGlobalAttribute(CURR_METHOD, BAD);
			MyVisitor v = new MyVisitor();
			// Returns inside anonymous classes, local classes and lambdas belong to those bodies,
			// not to this method.
			for (IXASTNode inner : getNodes(new int[] { IXASTNode.ANONYMOUS_CLASS_DECLARATION,
					IXASTNode.TYPE_DECLARATION_STATEMENT,
					IXASTNode.LAMBDA_EXPRESSION }, null, xMethodDeclaration.getBody())) {
				v._nestedRets.addAll(getNodes(new int[] { IXASTNode.RETURN_STATEMENT }, null, inner));
			}
			xMethodDeclaration.accept(v);
			node.setAttribute("NAME", sName);
			// Flagged only if at least one return statement was visited and none of them made the
			// method GOOD.
			if (BAD.equals(Node.getGlobalAttribute(CURR_METHOD)) && v.hasRetStmt()) {
  	    // If return type is not array then it's surely object. But if
  	    // return type is Object we can't be sure that is not an array.
			  IXTypeBinding tbind = retType.resolveBinding();
			  // Message 2 is for declared non-array, non-Object types. Message 1 covers arrays and
			  // Object, because an Object may still hold an array.
			  if (!tbind.isArray() && !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(tbind.getQualifiedName())) {
			    node.setAttribute(ERR_NUM, 2); // more precise error message
			  } else {
  			  node.setAttribute(ERR_NUM, 1);
			  }
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		private class MyVisitor extends XASTVisitor {
			@Override
			public boolean visit(IXAssignment assign) {
				IXExpression lhs = assign.getLeftHandSide();
				IXExpression rhs = assign.getRightHandSide();
				
				// Only plain-name left-hand sides are tracked; other targets never mark a variable
				// initialized.
				if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
					IXSimpleName lhsName = (IXSimpleName) lhs;
					String name = lhsName.getIdentifier();
					IXTypeBinding tb = lhsName.resolveTypeBinding();
					if (!tb.isArray()) {
						return true;
					}
					HashSet<String> initSet = (HashSet<String>)Node.getGlobalAttribute(INITIALIZED);
					if (null == initSet) {
						initSet = new HashSet<String>();
					}
					Collection<IXASTNode> values= getNodes(new int[]{
						IXASTNode.METHOD_INVOCATION,
						IXASTNode.SUPER_METHOD_INVOCATION,
						IXASTNode.ARRAY_CREATION
					}, null, rhs);
					// A right side containing a method invocation, a super method invocation or an
					// array creation, or itself a qualified name, marks the name initialized.
					if (0 != values.size() || rhs.getNodeType() == IXASTNode.QUALIFIED_NAME) {
						initSet.add(name);
						Node.setGlobalAttribute(INITIALIZED, initSet);
					}
				} // if lhs
				return true;
			}

			@Override
			public boolean visit(IXReturnStatement ret) {
				if (_nestedRets.contains(ret)) {
					return true;
				}
				// error is set only for an unfilled array; other return shapes are judged by the
				// final test.
				boolean error = false;
				_iRetStmts++;
				IXExpression retNode = ret.getExpression();
				if (retNode == null) {
					return false;
				}
				int nodeType = retNode.getNodeType();
				// At FLAG_LEVEL 0 any return whose expression is not a null literal clears the
				// method, so only methods whose every return is a null literal remain flaggable.
				if (_bNullOnly && nodeType != IXASTNode.NULL_LITERAL) {
					Node.setGlobalAttribute(CURR_METHOD, GOOD);
					return true;
				}
				
				if (nodeType == IXASTNode.SIMPLE_NAME) {
					IXSimpleName simpName = (IXSimpleName) retNode;
					String name = simpName.getIdentifier();
					IXTypeBinding bind = retNode.resolveTypeBinding();
					IXBinding varBind = simpName.resolveBinding();
          // A returned field or parameter clears the method regardless of the other returns.
          if (varBind instanceof IXVariableBinding &&
              (((IXVariableBinding)varBind).isField() || ((IXVariableBinding)varBind).isParameter())) {
						// returned fields and parameters are not tracked
						Node.setGlobalAttribute(CURR_METHOD, GOOD);
						return false;
					}
					
					if (!bind.isArray()) {
						// non-array values are handled by the null check below
					} else {
						Set<String> initSet = (Set<String>)Node.getGlobalAttribute(INITIALIZED);
						// A returned local array clears the method only if a declaration or
						// assignment recorded it. Tracking is by identifier, so same-named
						// variables in different scopes share one entry.
						if (null != initSet && initSet.contains(name)) {
							Node.setGlobalAttribute(CURR_METHOD, GOOD);
						} else {
							error = true;
						}
					}
					
					
				} else 
				if (nodeType == IXASTNode.ARRAY_CREATION) {
					// A creation without an initializer, e.g. new String[n], leaves error false
					// and is cleared below. Only an explicit empty {} counts as an error.
					IXArrayInitializer init = ((IXArrayCreation)retNode).getInitializer();
					if (null != init) {
						List<IXExpression> exprList = init.expressions();
						if (0 != exprList.size()) {
							Node.setGlobalAttribute(CURR_METHOD, GOOD);
						} else {
							error = true;
						}
					}
				} 
				
				// Here we check if a null is returned. 
				if (nodeType != IXASTNode.NULL_LITERAL && !error) {
						// Every return except a type-33 expression or a detected empty array
						// clears the method.
						Node.setGlobalAttribute(CURR_METHOD, GOOD);
				}
					return true;					
			}

			@Override
			public boolean visit(IXVariableDeclarationFragment frag) {
				IXExpression init = frag.getInitializer();
				IXSimpleName simpleName = frag.getName();
				String sName = simpleName.getIdentifier();
				// Return if there is no initializer present
				if (init == null) {
					// A declaration without an initializer records nothing; the variable counts
					// only if it is assigned later.
					return false;
				}
				// If variable is not of type array there is nothing to check
				IXTypeBinding tb = simpleName.resolveTypeBinding();
				if (!tb.isArray()) {						
					return false;
				}
				HashSet<String> initSet = (HashSet<String>) Node.getGlobalAttribute(INITIALIZED);
				if (initSet == null) {
					initSet = new HashSet<String>();
				}
				// get all initializing nodes
				Collection<IXASTNode> methCalls = getNodes(new int[] { 
					IXASTNode.METHOD_INVOCATION, 
					IXASTNode.SUPER_METHOD_INVOCATION, 
					IXASTNode.ARRAY_CREATION, 
					IXASTNode.ARRAY_INITIALIZER
				}, null, init);
				// If nontrivial initializer is found add it to initialized array set
				Iterator<IXASTNode> it = methCalls.iterator();
				// Any matched node other than an array initializer records the name, so new
				// int[]{} still counts as initialized. A bare {} records nothing, while {1}
				// records it.
				while (it.hasNext()) {
					IXASTNode methodCall = it.next();
					if (methodCall.getNodeType() != IXASTNode.ARRAY_INITIALIZER) {
						initSet.add(sName);
					} else {
						// trivial initializer ({}) is considered empty 
						IXArrayInitializer arrayInit = (IXArrayInitializer) methodCall;
						List<IXExpression> exprs = arrayInit.expressions();
						if (exprs.size() != 0) {
							initSet.add(sName);
						}
					}
				}
				Node.setGlobalAttribute(INITIALIZED, initSet);
				return true;
			}

			/**
			 * Counts every visited return of the method itself, including a bare return with no
			 * expression. Returns in _nestedRets are not counted.
			 */
			private int _iRetStmts = 0;

			private final Set<IXASTNode> _nestedRets = new HashSet<IXASTNode>();
			
			final boolean hasRetStmt() {
			  if (_iRetStmts > 0) {
			    return true;
			  }
			  return false;
			}
		}
	}

	private final class EmptyArrayError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode>  javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			// Interface and abstract filtering happens here, after the checker has already
			// answered TRUE. Returning null means no error is produced.
			IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration)javanodes.get(0);
			  
            IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
            IXMethodBinding overridenMethod = xMethodBinding.getOverriddenMethodBinding(true, true);
            if(overridenMethod != null) {
              IXTypeBinding overridenMethodDeclaringType = overridenMethod.getDeclaringClass();

              // ignore interface implemented methods
              if(_bIgnoreInterfaceImplementedMethods && overridenMethodDeclaringType.isInterface()) {
                return null;
              }

              // ignore abstract class implemented or inherited abstract methods
              if(_bIgnoreAbstractClassMethods &&
                (overridenMethodDeclaringType.getModifiers() & Modifier.ABSTRACT) == Modifier.ABSTRACT &&
                       (overridenMethod.getModifiers() & Modifier.ABSTRACT) == Modifier.ABSTRACT)
                {
                  return null;
                }
            }

            // ignore abstract class methods
            IXTypeBinding methodDeclaringType = xMethodBinding.getDeclaringClass();
            if(_bIgnoreAbstractClassMethods && (methodDeclaringType.getModifiers() & Modifier.ABSTRACT) == Modifier.ABSTRACT) {
              return null;
            }
			
			String sErrorMsg = "";
			String sMethName = (String)node.getAttribute("NAME");
			// At FLAG_LEVEL 0 message 2 is always used and ERR_NUM is ignored.
			if(_bNullOnly) {
				sErrorMsg = getErrorMessage(2, sMethName);
			}
	
			else {	
				// The checker sets ERR_NUM on every TRUE answer, so it is present whenever this
				// runs.
				Integer errNum = (Integer)node.getAttribute(ERR_NUM);
				sErrorMsg = getErrorMessage(errNum.intValue(), sMethName);
			}
			
			JtestError error = new JtestError(getPosition(xMethodDeclaration.getName()), sErrorMsg);
			return toJtestErrorArray(error);
		}
	}


	private static final int[] METH_DECLS = new int[] {
		IXASTNode.METHOD_DECLARATION

	};
	
	static final String ERR_NUM = "ERR_NUM";

	// parameter values
	boolean _bIgnoreInterfaceImplementedMethods = false;
	boolean _bIgnoreAbstractClassMethods = false;		
	boolean _bNullOnly = false;

	public EAR(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	private void setParameters() {
		// Any value other than 0, including a negative one, behaves like the default of 1.
		int iFlagLevel = getIntStoreValue(FLAG_LEVEL);
		if (iFlagLevel == 0) {
			_bNullOnly = true;
		} else {
			_bNullOnly = false;
		}
		_bIgnoreInterfaceImplementedMethods = getBooleanStoreValue(IGNORE_INTERFACES);
		_bIgnoreAbstractClassMethods = getBooleanStoreValue(IGNORE_ABSTRACT_CLASSES);
	}

	@Override
	protected void build(final Node headNode) {
		setParameters();
		headNode.setNodeChecker(new EmptyArrayChecker());
		headNode.setErrorDisplay(new EmptyArrayError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return METH_DECLS;
	}
	
}
