/*
 * Reports a Cloneable type whose clone() and constructors disagree on calling a SecurityManager
 * check, since both are ways to create instances. For each type declaration, TypeError makes one
 * pass over the declared methods. checkConstructor sorts the constructors into checked and
 * unchecked, and the zero-parameter clone() is remembered. Both tests use hasSecurityCheck with
 * the depth and superclass option that build copies from the rule's store into outer fields. A
 * checked clone() gets each non-private unchecked constructor reported; an unchecked clone() is
 * itself reported when some constructor checks, and a type without clone() gets nothing.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Checks that security checks in a cloneable class are consistent between clone() and its constructors.
 * </p>
 */
public class SCLONE extends LicensedJavaParameterizedRule {

	/** 
	 * If SUPER_CLASS_CHECK is true, SCLONE rule also checks the super class constructors of this class. <br> 
	 * If SUPER_CLASS_CHECK is false, SCLONE rule only checks this class.
	 */
	public static final String SUPER_CLASS_CHECK = "SUPER_CLASS_CHECK";
	/**
	 * Specifies default depth of method calls the SCLONE rule searches for security checks.
	 */
	public static final int DEFAULT_DEPTH_LEVEL = 1;
	/**
	 * Store key for the maximum call depth that hasSecurityCheck follows; build reads it into
	 * _level.
	 */
	public static final String PARAM_LEVEL = "PARAM_LEVEL";
	
	public static final boolean SUPER_CLASS_CHECK_DEFAULT = false;

	/**
	 * Shared with TypeError; this 0 holds only until build overwrites it, and 0 limits the search
	 * to the method's own body.
	 */
	private int _level = 0;
	/**
	 * When true, a constructor with no check of its own may still count as checked through the
	 * superclass constructor it chains to.
	 */
	private boolean _checkSuperClass = SUPER_CLASS_CHECK_DEFAULT;
	
	public SCLONE(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {		
	 	// Both settings must be stored before the framework calls TypeError.getErrors, because
	 	// getErrors reads them from this instance.
	 	_level = getIntStoreValue(PARAM_LEVEL);
	 	_checkSuperClass= getBooleanStoreValue(SUPER_CLASS_CHECK);
		head_node.setErrorDisplay(new TypeError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Head nodes are type declarations, and the cast in getErrors relies on this.
		return new int[] { IXASTNode.TYPE_DECLARATION };
	}
	
	//looks for a SecurityManager check*() call in the method and, up to maxLevel deep, in the methods it calls
	private static boolean hasSecurityCheck(IXMethodDeclaration mdecl, int level, int maxLevel) throws ParseException, BigFileException {
		// level counts call hops from the first method; with maxLevel 1, the method (level 0) and
		// its callees (level 1) are scanned, but their callees hit this test and return false. A
		// null declaration also ends the search here.
		if(mdecl==null || level>maxLevel) return false;
		List<IXMethodInvocation> mvList = mdecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
		for(Iterator<IXMethodInvocation> iter = mvList.iterator(); iter.hasNext(); ){
			IXMethodInvocation mv = iter.next();
			IXMethodBinding mb = mv.resolveMethodBinding();
			// An unresolved call is neither matched nor followed.
			if(isNullBinding(mb)) continue;

			IXExpression exp = mv.getExpression();
			// Only a call on a receiver, such as sm.checkPermission(p), can match; an unqualified
			// call is only followed deeper.
			if(exp!=null) {
				IXTypeBinding expTb = exp.resolveTypeBinding();
				if(!isNullBinding(expTb)) {
					expTb = expTb.getTypeDeclarationBinding();
					// The receiver type's declaration binding must be exactly
					// java.lang.SecurityManager, and the method name must start with check.
					if(!isNullBinding(expTb)&& ("java.lang.SecurityManager".equals(expTb.getQualifiedName()) && mb.getName().startsWith("check"))) {
						return true;
					}
				}
			}

			// Descend into the callee's declaration only while the next level stays within
			// maxLevel.
			if(level+1<=maxLevel){
				if(hasSecurityCheck(mb.getMethodDeclaration(), level+1, maxLevel)) return true;
			}
		}
		return false;
	}
	/**
	 * Inner class, so it reads _level and _checkSuperClass from the enclosing rule.
	 */
	private final class TypeError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			List<JtestError> errors = new ArrayList<JtestError>();

			IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
			IXTypeBinding tb = tdecl.resolveBinding();
			// Unresolved types, and types for which isSuperInterfaceContain does not report
			// Cloneable, give an empty result.
			if(isNullBinding(tb)) return toJtestErrorArray(errors);
			if(!tb.isSuperInterfaceContain(Cloneable.class.getName(), true)) return toJtestErrorArray(errors);
			IXMethodDeclaration cloneMethod= null;
			List<IXMethodDeclaration> constructorNoSecurityCheck = new ArrayList<IXMethodDeclaration>();
			IXMethodDeclaration[] methods = tdecl.getMethods();
			boolean hasSecurityCheckInConstructor=false;
			for(int i=0;i<methods.length;i++){
				if(methods[i].isConstructor()){
					if(checkConstructor(methods[i])){
						hasSecurityCheckInConstructor=true;
					}else{
						// Private constructors without a check are never reported.
						if(!XModifierUtil.isPrivate(methods[i].getModifiers())){
							constructorNoSecurityCheck.add(methods[i]);
						}
					}
				}else{
					if("clone".equals(methods[i].getName().getIdentifier())){
						// Only the zero-parameter overload of clone is compared.
						if(methods[i].parameters().size()==0){
							cloneMethod = methods[i];
						}
					}
				}
			}
			if(cloneMethod!=null){
				// Example: with _level 1, if clone() calls a helper that calls
				// sm.checkPermission(p), hasSC is true and every non-private constructor without a
				// check gets message 2.
				boolean hasSC = hasSecurityCheck(cloneMethod,0,_level);
				if(hasSC){
					for(Iterator<IXMethodDeclaration> iter = constructorNoSecurityCheck.iterator(); iter.hasNext(); ){
						IXMethodDeclaration constructor= iter.next();
						errors.add(new JtestError(getPosition(constructor.getName()),getErrorMessage(2)));
					}
				}else{
					// Message 1 goes on clone() only when at least one constructor has a check.
					if(hasSecurityCheckInConstructor){
						errors.add(new JtestError(getPosition(cloneMethod.getName()),getErrorMessage(1)));
					}
				}
			}
			return toJtestErrorArray(errors);
		}
		
		/**
		 * A constructor counts as checked when its own body has a check within _level calls; with
		 * _checkSuperClass on, it otherwise takes the result of the superclass constructor it
		 * chains to, recursively up the chain.
		 */
		private boolean checkConstructor(IXMethodDeclaration mdecl) throws ParseException, BigFileException{
			if(mdecl==null) return false;
			if(!mdecl.isConstructor()) return false;
			IXMethodBinding mb = mdecl.resolveBinding();
			if(isNullBinding(mb)) return false;
			IXTypeBinding tb = mb.getDeclaringClass();
			if(isNullBinding(tb)) return false;
			if(hasSecurityCheck(mdecl,0,_level)) return true;
			if(_checkSuperClass){
				IXTypeBinding stb = tb.getSuperclass();
				if(isNullBinding(stb)) return false;
				IXBlock block = mdecl.getBody();
				if(block!=null){
					List<IXStatement> stmts = block.statements();
					if(stmts.size()>0){
						IXStatement stmt = stmts.get(0);
						// An explicit super(...) as the first statement decides which superclass
						// constructor is followed.
						if (stmt.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
							IXSuperConstructorInvocation scv = (IXSuperConstructorInvocation) stmt;
							IXMethodBinding smb = scv.resolveConstructorBinding();
							if(!isNullBinding(smb)){
								return checkConstructor(smb.getMethodDeclaration());
							}
						}
					}
					// Without a resolved super(...) call, the superclass's zero-parameter
					// constructor is followed; if none is declared, the result is false.
					IXMethodBinding[] methods = stb.getDeclaredMethods();
					for(int i=0;i<methods.length;i++){
						if(methods[i].isConstructor()&&methods[i].getParameterTypes().length==0){
							return checkConstructor(methods[i].getMethodDeclaration());
						}
					}
				}
				
			}
			return false;
		}
	}
}
