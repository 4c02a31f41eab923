/*
 * Flags methods that could be declared static. StaticMethodChecker runs on each method declaration
 * and first applies the access and abstract-class options read in build. It then excludes methods
 * with missing bindings or type-variable signatures, JUnit TestCase classes, inner-class members,
 * overriding or overridden methods, constructors, and abstract, native, interface and local-class
 * methods. Next it scans the body and gives up at the first non-static field or method reference,
 * this expression, or creation of an inner-class instance. MethodError reports a TRUE result at
 * the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.MethodReferenceInfo;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.VariableReferenceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ASI - methods that use no instance members should be declared static
 */
public class ASI extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {

	// method declaration nodes
	private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };
	
	private static final String IGNORE_ABSTRACT_CLASS = "IGNORE_ABSTRACT_CLASS";
	
	/**
	 * By default only package-private and private methods are checked, and abstract classes are
	 * not skipped.
	 */
	private static final boolean DEFAULT_CHECK_PUBLIC              = false;
	private static final boolean DEFAULT_CHECK_PROTECTED           = false;
	private static final boolean DEFAULT_CHECK_PACKAGE             = true;
	private static final boolean DEFAULT_CHECK_PRIVATE             = true;
	private static final boolean DEFAULT_IGNORE_ABSTRACT_CLASS     = false;
	
	private boolean 			_bCheckPublic              = DEFAULT_CHECK_PUBLIC;
	private boolean 			_bCheckProtected           = DEFAULT_CHECK_PROTECTED;
	private boolean 			_bCheckPackage             = DEFAULT_CHECK_PACKAGE;
	private boolean 			_bCheckPrivate             = DEFAULT_CHECK_PRIVATE;
	private boolean 			_bIgnoreAbstractClass      = DEFAULT_IGNORE_ABSTRACT_CLASS;

	public ASI(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(
			new StaticMethodChecker());
		headNode.setErrorDisplay(new MethodError());
		
		// build replaces every default with the stored option, and the checker reads only these
		// fields.
		_bIgnoreAbstractClass      = getBooleanStoreValue(IGNORE_ABSTRACT_CLASS);
		_bCheckPublic              = getBooleanStoreValue("CHECK_PUBLIC");
		_bCheckProtected           = getBooleanStoreValue("CHECK_PROTECTED");
		_bCheckPackage             = getBooleanStoreValue("CHECK_PACKAGE");
		_bCheckPrivate             = getBooleanStoreValue("CHECK_PRIVATE");
	}	

	/**
	 * Returns TRUE to report a method and FALSE on the first exclusion met.
	 */
	private final class StaticMethodChecker implements IJavaNodeChecker, IJtestLogger {
		@Override
		public CheckType.CType check(Node node, IXASTNode snode) {
			// Guards the cast to a method declaration below.
			if (snode.getNodeType() != IXASTNode.METHOD_DECLARATION) {
				return FALSE;
			}

			// check if the type/class of the method is abstract
			if(_bIgnoreAbstractClass && snode.getEnclosingType2() != null && XModifierUtil.isAbstract(snode.getEnclosingType2().getModifiers())) {
				return FALSE;
			}
			
			IXMethodDeclaration mdecl = (IXMethodDeclaration) snode;

			// check accessibility if not proper accessibility then return (see accessibility options above)
			if(!isCorrectAccessibility(mdecl.getModifiers())) {
				return FALSE;
			}
			
			IXMethodBinding mb = mdecl.resolveBinding();

			// A method without a resolved binding cannot be judged, so it is not reported.
			if(isNullBinding(mb)) return FALSE;
			
			// If this method is parameterized, skip the check for it.
			if (isParameterizedMethod(mb)) return FALSE;

			IXTypeBinding tb = mb.getDeclaringClass();
			
			
			if(isNullBinding(tb)) return FALSE;
			
			if (RulesUtil.isSuperClass(tb, "junit.framework", "TestCase", true)) { // skip JUnit test cases
			    return FALSE;
			}

			if(tb.isNested() && !XModifierUtil.isStatic(tb.getModifiers())) {
				return FALSE;  // Inner classes cannot have static methods other than static constants.
			}
			int modifiers = mb.getModifiers();
			// Only instance methods that are not constructors, abstract, native, interface or
			// local-class methods go on; all others reach the final FALSE.
			if (!mdecl.isConstructor() && !XModifierUtil.isStatic(modifiers) && 
			        !XModifierUtil.isAbstract(modifiers) && !XModifierUtil.isNative(modifiers)&&
			        !XDomUtil.isInterfaceMethod(mb) && !RulesUtil.isInLocalClass(mdecl)) {
			    // A static method can neither override nor be overridden, so either relation rules
			    // out the change.
			    if (getGlobalAPI().isOverridden(mdecl) || getGlobalAPI().isOverriding(mdecl))
			        return FALSE;
			    
			    if (GlobalUtil.isSpecialCaseMethods(mdecl)) {
			        return FALSE;
			    }
			    
			    // Only a named type declaration goes on. Null, anonymous and statement-declared
			    // containers stop here, which also keeps the cast below valid.
			    IXASTNode temp = mdecl.getContainingType();
			    if (temp == null || temp.getNodeType() == IXASTNode.ANONYMOUS_CLASS_DECLARATION || 
			            temp.getNodeType() == IXASTNode.TYPE_DECLARATION_STATEMENT) {
			        return FALSE;
			    }
			    
			    IXAbstractTypeDeclaration type = (IXAbstractTypeDeclaration) temp;
	           
			    IXTypeBinding tbinding = type.resolveBinding();
	            // A non-static member type is skipped here as well, judged from the declaration's
	            // own binding; an unresolved binding does not stop the check.
	            if (!isNullBinding(tbinding) && tbinding.isMember() && !XModifierUtil.isStatic(tbinding.getModifiers())) {
	                return FALSE;
	            }
	            
	            IXASTNode method_node = mdecl;
	            // A non-static field reference ties the method to an instance; static fields and
	            // non-field variables such as locals are ignored.
	            VariableReferenceInfo[] vinfos = RulesUtil.getVariableReference(method_node);
	            for (int vRef_i = 0; vRef_i < vinfos.length; ++vRef_i) {
	                if (!vinfos[vRef_i].isField()) continue;
	                if (!vinfos[vRef_i].isStatic()) {
	                    return FALSE;
	                }
	            }
	            // Any non-static method reference does the same.
	            MethodReferenceInfo[] minfos = RulesUtil.getMethodReference(method_node);
	            for (int mRef_i = 0; mRef_i < minfos.length; ++mRef_i) {
	                if (!minfos[mRef_i].isStatic()) {
	                    return FALSE;
	                }//if not static
	            }

	            IXThisExpression[] thisexp = RulesUtil.getThisReference(method_node);
	            if (thisexp.length > 0) return FALSE;
	            
	            IXClassInstanceCreation[] cs = RulesUtil.getInstanceCreation(method_node, true);
	            for (int i = 0; i < cs.length; i++) {
	                IXClassInstanceCreation cic = cs[i];
	                IXASTNode exp = cic.getExpression();
	                // For new Outer().new Inner(), this loop follows the qualifying expressions to
	                // the innermost creation, new Outer(), and tests that type. Creating a
	                // non-static nested class that is not an interface needs an enclosing
	                // instance, so the method stays non-static.
	                while (exp != null && exp.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
	                    cic = (IXClassInstanceCreation) exp;
	                    exp = cic.getExpression();
	                }
	                if (cic != null) {
	                    tb = cic.getType().resolveBinding();
	                    if (!isNullBinding(tb) && !XModifierUtil.isStatic(tb.getModifiers()) 
	                            && tb.isNested() && !tb.isInterface()) {
	                        return FALSE;
	                    }
	                }
	            }
                // No instance use was found, so the method is reported.
                return TRUE;
			}
			
			//catch ALL other possibilities and return false
			return FALSE;
		}
		
		/**
		 * Find if the methodBinding is made for a parameterized method.
		 */
		private boolean isParameterizedMethod(IXMethodBinding methodBinding) {
		    // A method counts as parameterized when any parameter type or the return type is a
		    // type variable; for example, <T> T get(int) counts because of its return type.
		    IXTypeBinding[] typeParameters = methodBinding.getParameterTypes();
		    for (IXTypeBinding typeBinding : typeParameters) {
		        if (typeBinding.isTypeVariable()) {
		            return true;
		        }
		    }
		    return methodBinding.getReturnType().isTypeVariable();
		}
		
		
		/* check accessibility of method */
		private boolean isCorrectAccessibility(int modifiers) {			
			// True when the option for the method's own access level is on; with the defaults a
			// private method passes and a public one does not.
			if ((_bCheckPublic && XModifierUtil.isPublic(modifiers)) ||
				(_bCheckProtected && XModifierUtil.isProtected(modifiers)) ||
				(_bCheckPackage && XModifierUtil.isPackagePrivate(modifiers)) ||
				(_bCheckPrivate && XModifierUtil.isPrivate(modifiers)))
				return true;
			else
				return false;
		}
	}

	/**
	 * Error Display for Method. Reports the method name and returns the error list.
	 *
	 */
	private final class MethodError implements IJavaErrorDisplay {
		/**
		 * @param javanodes not used here
		 * @param node	head node whose current Java node is the method declaration
		 * @throws Exception
		 */
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			// The head node type is METHOD_DECLARATION, so this cast holds. One error is built per
			// method, placed at its name, with message 1 filled by the identifier.
			IXASTNode javanode = node.getCurrentJavaNode();
			IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;

			IXSimpleName name = mdecl.getName();

			List<IJtestError> errors = new ArrayList<>();
			JtestError error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
			errors.add(error);
			return errors;
		}
	}
}
