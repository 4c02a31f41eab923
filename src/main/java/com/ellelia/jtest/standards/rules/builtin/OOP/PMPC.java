/*
 * Reports public classes that are neither interfaces nor Throwable subtypes and declare no public
 * or protected fields, methods or member types. Such a class is still passed when every declared
 * member is static. PublicChecker resolves the type binding and applies these filters in order,
 * returning TRUE only when all pass; it stores nothing on the node. PublicError builds the message
 * from the first Java node and points at its name.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public final class PMPC extends JavaRule {
	private final static class PublicChecker implements IJavaNodeChecker {
		public PublicChecker() {
		}

		public CheckType.CType check(
			Node node,
			IXASTNode	use) {
			final IXTypeDeclaration	tdecl = (IXTypeDeclaration) use;
			if(tdecl.isInterface())
				return ICheckerType.FALSE;
			final IXTypeBinding tbind = tdecl.resolveBinding();
			// The hierarchy list fetched here is searched for Throwable on the next line, and a
			// class whose list contains it is excluded.
			final List	inh = tbind.getTypeHierarchyList(IXTypeBinding.CLASS,true,true);
			if(tbind.isHierarchyContain(inh,IJavaCommonTypeNames.JAVA_LANG_THROWABLE))
				return ICheckerType.FALSE;
			// only public classes
			if(!XModifierUtil.isPublic(tbind.getModifiers()))
				return ICheckerType.FALSE;
			final IXVariableBinding[] fields = tbind.getDeclaredFields();
			final IXMethodBinding[] methods = tbind.getDeclaredMethods();
			final IXTypeBinding[] types = tbind.getDeclaredTypes();
			// no public/protected fields/methods or inner classes
			if(hasPublicOrProtected(fields) || 
			   hasPublicOrProtected(methods) || 
			   hasPublicOrProtected(types))
				return ICheckerType.FALSE;
			// if all are static - just a wrapper - keep quiet
			if((areAllStatic(types)) && (areAllStatic(fields)) && (areAllStaticWithotConstructor(methods))) {
				// An empty class ends here: all three arrays are empty, each areAll check returns
				// true, and no error is raised.
				return ICheckerType.FALSE;
			}
			// Reaching here means a public class whose members are all private or package-private,
			// with at least one member that is not static.
			return ICheckerType.TRUE;
		}

		/**
		 * Skips constructors that are neither public nor package-private, and default
		 * constructors; any other non-static method makes the result false. hasPublicOrProtected
		 * has already rejected public and protected methods. So a private constructor plus static
		 * methods gives true, while a package-private constructor gives false.
		 */
		private static boolean areAllStaticWithotConstructor(IXMethodBinding[] aBindings) {
			boolean bAllStatic = true;
			for (IXMethodBinding binding : aBindings) {
				if (!(binding.isConstructor() && !XModifierUtil.isPublic(binding.getModifiers()) && !XModifierUtil.isPackagePrivate(binding.getModifiers()))){
					if ( (!binding.isDefaultConstructor() && !XModifierUtil.isStatic(binding.getModifiers()))){
						bAllStatic = false;
						break;
					}
				}
			}
			return bAllStatic;
		}
		
		/**
		 * An empty array yields true, so a class with no member types passes this part of the
		 * all-static test.
		 */
		private static boolean areAllStatic(IXBinding aBindings[]) {
			boolean bAllStatic = true;
			for (IXBinding binding : aBindings) {
				if (!XModifierUtil.isStatic(binding.getModifiers())) {
					bAllStatic = false;
					break;
				}
			}
			return bAllStatic;
		}
		/**
		 * Stops at the first public or protected binding; an empty array yields false.
		 */
		private static boolean hasPublicOrProtected(IXBinding[] binds) {
			for ( IXBinding currBind : binds ) {
				if ( XModifierUtil.isPublic(currBind.getModifiers()) || XModifierUtil.isProtected(currBind.getModifiers()) )
					return true;
			}
			return false;
		}
	}

	private final static int[]	TYPE_DECLS = new int[] { IXASTNode.TYPE_DECLARATION };

	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}
	

	public PMPC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setNodeChecker(new PublicChecker());
		head_node.setErrorDisplay(new PublicError());
	}

	final private class PublicError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(
			List<IXASTNode>				javanodes, 
			Node<IXASTNode,IXCompilationUnit>node) {
			// The first Java node is cast to the type declaration; its simple name is argument 1
			// of the message and its name node is the error position.
			final IXTypeDeclaration tdecl = (IXTypeDeclaration) javanodes.get(0);
			final String	id = tdecl.getName().getIdentifier();
			final JtestError	err = new JtestError(getPosition(tdecl.getName()),getErrorMessage(1,id));
			return toJtestErrorArray(err);
		}
	}
}
