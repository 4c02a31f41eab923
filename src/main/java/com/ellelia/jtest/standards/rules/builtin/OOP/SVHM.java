/*
 * Flags a method call that matches a method in more than one of its enclosing type declarations.
 * AmbiguityChecker runs on each method invocation and tries every enclosing type for a compatible
 * method. When it finds more than one distinct binding, it builds the error, stores it on the node
 * under "ERROR" and returns TRUE; AmbiguityError later reads that attribute back. The error
 * carries a QUALIFIER marker and, when the matching static method lives in another package, an
 * IMPORT_TO_ADD marker.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SVHM extends JavaRule {

	private static final class AmbiguityError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
			final JtestError err = (JtestError)node.getAttribute("ERROR");
			return toJtestErrorArray(err);
		}
		
	}

	private final class AmbiguityChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXMethodInvocation methInv = (IXMethodInvocation)javanode;
			IXSimpleName name = methInv.getName();
			IXMethodAccess methAcc = methInv.getMethodAccess();
			if(methAcc != null){
				return FALSE;
			}

			//first, if there are > 1 enclosing type declaration, we can report
			//an error.
			List enclTypes = methInv.getEnclosingNodes(new int[] {IXASTNode.TYPE_DECLARATION});
			// Exactly one enclosing type cannot give two candidates, so it returns early; with
			// none, the loop below finds nothing and the result is also FALSE.
			if(enclTypes.size() == 1){
				return FALSE;
			}
			
			IXCompilationUnit cunit = methInv.getXCompilationUnit();
			IXPackageDeclaration origPack = cunit.getPackage();
			// Stays null in the default package, so any static match declared in a named package
			// gets an import.
			IXPackageBinding origPackBind = null;
			if(origPack != null){
				origPackBind = origPack.resolveBinding();
			}

			//then, see if there are > 1 possible matches
			Set<IXMethodBinding> matches = new HashSet<IXMethodBinding>();

			//since we already have a list of the declaring types, we'll use the first
			//one that we've found to formulate the QUALIFIER
			String firstMatch = null;
			String importToAdd = null;
			int size = enclTypes.size();
			for(int i = 0; i < size; i++){
				IXTypeDeclaration tdecl = (IXTypeDeclaration)enclTypes.get(i);
				IXTypeBinding tbind = tdecl.resolveBinding();
				if(isNullBinding(tbind)) continue;
				IXMethodBinding mbind = getPossibleMatch(methInv, tbind);
				if(!isNullBinding(mbind)){
					// The qualifier comes from the first enclosing type, in getEnclosingNodes
					// order, that has a match; later matches only add to the set.
					if(firstMatch == null){
						//if the method is static, we need to add a qualifier
						//otherwise use 'this':
						if(XModifierUtil.isStatic(mbind.getModifiers())){
						
							IXTypeBinding declClass = mbind.getDeclaringClass();
							//if they are not in the same package, then we need an import:
							IXPackageBinding pack = declClass.getPackage();
							if(!isNullBinding(pack) && !pack.equals(origPackBind)){
								importToAdd = declClass.getQualifiedName();
							}

							// A static match declared in class Util gives "Util.", while an
							// instance match inside type Outer gives "Outer.this.".
							firstMatch = declClass.getName()+".";
						} else {
							String typeName = tdecl.getName().getIdentifier();
							firstMatch = typeName + ".this.";
						}
						
					}
					matches.add(mbind);	
				}
			}
			
			if(matches.size() > 1){
				JtestError err = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier()));
				err.addExtraMarkerAttribute("QUALIFIER", firstMatch);
				if(importToAdd != null){
					err.addExtraMarkerAttribute("IMPORT_TO_ADD", importToAdd);
				}
				// Checker and display share this attribute, so the checker must have run on the
				// node before AmbiguityError reads it.
				node.setAttribute("ERROR", err);
				return TRUE;
			}
			return FALSE;
		}

	
		/**
		 * Searches for a match in the given type binding.  We really aren't interested
		 * in the actual match, but whether we have at least _two_ matches.
		 */
		private IXMethodBinding getPossibleMatch(IXMethodInvocation methInv, IXTypeBinding tbind) {
			// If any argument's type cannot be resolved, this returns null, so that enclosing type
			// adds no candidate.
			List<IXExpression> methInvArgs = methInv.arguments();
			IXTypeBinding[] origArgs = new IXTypeBinding[methInvArgs.size()];
			int size = methInvArgs.size();
			for(int i = 0; i < size; i++){
				IXExpression arg = methInvArgs.get(i);
				IXTypeBinding argType = arg.resolveTypeBinding();
				if(isNullBinding(argType)){
					return null;
				}
				origArgs[i] = argType;
			}
			String name = methInv.getName().getIdentifier();
			// Returns the first method in list order whose arity equals the call's and whose
			// parameters each accept the argument's type, not the most specific one; for a call
			// foo(a, b), foo(x) is skipped because 1 differs from 2.
			List<IXMethodBinding> meths = tbind.findMethods(name, true);
			size = meths.size();
			for(int i = 0; i < size; i++){
				IXMethodBinding meth = meths.get(i);
				IXTypeBinding[] args = meth.getParameterTypes();
				if(args.length == origArgs.length){
					boolean isMatch = true;
					for(int j = 0; j < args.length; j++){
						if(!origArgs[j].isAssignmentCompatible(args[j])){
							isMatch = false;
							break;
						}
					}
					if(isMatch){
						return meth;
					}
				}
			}
			return null;
		}

	}

	public SVHM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setNodeChecker(new AmbiguityChecker());
		head_node.setErrorDisplay(new AmbiguityError());
	}

	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.METHOD_INVOCATION};
	}

}
