/*
 * Static helpers that recognise the singleton pattern in a parsed type declaration.
 * isOnlyPrivateConstructor looks only at constructor modifiers. getStaticGetInstanceMethodRetval
 * walks the type's methods and keeps the non-private static ones that return the type itself. For
 * each, it collects the variables that receive a new instance of the type, then accepts the method
 * if its single return statement yields one of them or a static non-final field of the type. The
 * result pairs that variable binding with the method declaration.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Final, with a private constructor, so it only serves its static methods.
 */
public final class SingletonUtil {

	private SingletonUtil() {
		
	}
	
	/**
	 * Returns true only when at least one constructor has a resolved binding and every such
	 * constructor is private. A type with no declared constructors, or with none that resolve,
	 * gives false, because constructors without a binding are skipped rather than counted.
	 */
	public static boolean isOnlyPrivateConstructor(IXTypeDeclaration tdecl) {
		IXMethodDeclaration[] methods = tdecl.getMethods();
		
		// True means no private constructor has been seen yet; the return inverts it.
		boolean has_npc = true;
		for (IXMethodDeclaration method : methods) {
			if (method.isConstructor()) {
				IXMethodBinding mb = method.resolveBinding();
				if (XASTNodeUtil.isNullBinding(mb)) {
					continue;
				}
				if (!XModifierUtil.isPrivate(mb.getModifiers())) { 
					// have public or protected constructor, then return false
					return false;
				} else {
					has_npc = false;
				}
			}
		}
		
		return !has_npc;
	}
	
	/**
	 * Returns a two-element array holding the IXVariableBinding and then the IXMethodDeclaration
	 * of the first qualifying method, so callers must cast each element. Returns null when the
	 * type binding is unresolved or no method qualifies.
	 */
	public static Object[] getStaticGetInstanceMethodRetval(IXTypeDeclaration tdecl) {
		IXTypeBinding tb = tdecl.resolveBinding();
		if (XASTNodeUtil.isNullBinding(tb)) {
			return null;
		}
		IXMethodDeclaration[] methods = tdecl.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (isMatchPreCheckOfStaticGetInstanceMethod(tb, methods[i])) {
				Set<IXVariableBinding> vlist = getListOfObjectCreationVariable(tb, methods[i]);
				// A method that stores no new instance of the type in any variable cannot be the
				// accessor, so its return analysis is skipped.
				if (vlist.size() == 0) {
					continue;
				}
				IXVariableBinding vbind = getGetInstanceReturnField(tb, vlist, methods[i]);
				if (!XASTNodeUtil.isNullBinding(vbind)) {
					return new Object[]{vbind, methods[i]};
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The method must be a non-constructor with a resolved binding, must not be private, must be
	 * static, and must return exactly the declaring type. The null-binding test comes before
	 * getModifiers, relying on && short-circuiting.
	 */
	private static boolean isMatchPreCheckOfStaticGetInstanceMethod(IXTypeBinding tb, IXMethodDeclaration mdecl) {
		IXMethodBinding mb = mdecl.resolveBinding();
		if (!mdecl.isConstructor() &&
				!XASTNodeUtil.isNullBinding(mb) &&
				!XModifierUtil.isPrivate(mb.getModifiers()) &&
				XModifierUtil.isStatic(mb.getModifiers()) &&
				tb.equals(mb.getReturnType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Collects the variables that receive a new instance of tb in mdecl, whether as a declaration
	 * initialiser or an assignment target. A field target is added directly. A local is added only
	 * together with a field of tb later assigned from it: Foo tmp = new Foo(); inst = tmp; adds
	 * both tmp and inst.
	 */
	private static Set<IXVariableBinding> getListOfObjectCreationVariable(IXTypeBinding tb, IXMethodDeclaration mdecl) {
		List<IXClassInstanceCreation> nodes = mdecl.findNodes(new int[]{IXASTNode.CLASS_INSTANCE_CREATION});
		Set<IXVariableBinding> found = new HashSet<IXVariableBinding>();
		Iterator<IXClassInstanceCreation> iter = nodes.iterator();
		while (iter.hasNext()) {
			IXClassInstanceCreation cic = iter.next();
			IXMethodBinding mb = cic.resolveConstructorBinding();
			if (XASTNodeUtil.isNullBinding(mb)) {
				iter.remove();
				continue;
			}
			IXTypeBinding mtb = mb.getDeclaringClass();
			// Creations of other types, such as a new list inside the method, are ignored.
			if (!tb.equals(mtb)) {
				iter.remove();
				continue;
			}
			
			// skip enclosing parenthesized expressions
			IXASTNode parent = cic.getParent();
			// Climbs past any number of parentheses, so ((new Foo())) is judged by the node that
			// uses its value.
			while (parent != null) {
				if (parent.getNodeType() != IXASTNode.PARENTHESIZED_EXPRESSION) {
					break;
				}
				parent = parent.getParent();
			}
			
			IXSimpleName name = null;
			if (parent != null) {
				if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) { // variable declaration fragment
					IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) parent;
					
					name = frag.getName();
				} else if (parent.getNodeType() == IXASTNode.ASSIGNMENT) { // assignment
					IXAssignment assign = (IXAssignment) parent;
					// Foo.inst = new Foo() is reduced to the simple name inst. Any left-hand side
					// that is neither a qualified nor a simple name leaves name null, and the
					// creation is skipped.
					IXExpression lhs = assign.getLeftHandSide().getRidOfParenthesizedExpression();
					if (lhs.getNodeType() == IXASTNode.QUALIFIED_NAME) // qualified name
						lhs = ((IXQualifiedName) lhs).getName();
					if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) // simple name
						name = (IXSimpleName) lhs;
				}
			}
			if (name == null)
				continue;
			
			IXVariableBinding vb = (IXVariableBinding) name.resolveBinding();
			if (XASTNodeUtil.isNullBinding(vb)) {
				continue;
			}

			if (vb.isField()) {
				// found it, add to list
				found.add(vb);
			} else {
				// The local is matched to field assignments by identifier text across every
				// assignment in the method, without regard to statement order.
				List<IXAssignment> assigns = mdecl.findNodes(new int[]{IXASTNode.ASSIGNMENT});
				for (IXAssignment assign : assigns) {
					IXExpression right = assign.getRightHandSide().getRidOfParenthesizedExpression();
					if (right.getNodeType() != IXASTNode.SIMPLE_NAME) // simple name
						continue;
					
					IXSimpleName rsn = (IXSimpleName)right;
					// Only a right side that is a non-field variable spelled the same as the local
					// counts.
					if (!rsn.isVariable() || rsn.isField() || !name.getIdentifier().equals(rsn.getIdentifier()))
						continue;
					
					IXExpression left = assign.getLeftHandSide().getRidOfParenthesizedExpression();
					if (left.getNodeType() != IXASTNode.SIMPLE_NAME)
						continue;
					
					IXSimpleName lsn = (IXSimpleName)left;
					if (lsn.isVariable() && lsn.isField()) {
						IXVariableBinding lvb = (IXVariableBinding) lsn.resolveBinding();
						if (XASTNodeUtil.isNullBinding(lvb)) {
							continue;
						}
						IXTypeBinding ltb = lvb.getDeclaringClass();
						// Only fields declared by tb itself are accepted.
						if (tb.equals(ltb)) {
							// found it, add to list
							found.add(vb);
							found.add(lvb);
						}
					}
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Requires exactly one return statement. A returned simple name that is a static non-final
	 * field declared by tb is returned without consulting vlist, while a returned local must be in
	 * vlist. Anything else, such as a method call, a static final field or a field of another
	 * class, gives null.
	 */
	private static IXVariableBinding getGetInstanceReturnField(IXTypeBinding tb, Set<IXVariableBinding> vlist, IXMethodDeclaration mdecl) {
		List<IXReturnStatement> return_stats = mdecl.findNodes(new int[]{IXASTNode.RETURN_STATEMENT});
		if (return_stats.size() != 1) {
			return null;
		}
		IXReturnStatement return_stat = return_stats.get(0);
    IXExpression return_exp = return_stat.getExpression().getRidOfParenthesizedExpression();
    int return_exp_type = return_exp.getNodeType();
    if (return_exp_type == IXASTNode.SIMPLE_NAME) {
    	IXSimpleName sn = (IXSimpleName) return_exp;
    	IXBinding b = sn.resolveBinding();
			if (XASTNodeUtil.isNullBinding(b)) {
				return null;
			}
			if (sn.isVariable()) {
				IXVariableBinding vb = (IXVariableBinding) b;
				
				if (sn.isField()) {
					if (XModifierUtil.isStatic(vb.getModifiers()) &&
							!XModifierUtil.isFinal(vb.getModifiers())) {
						XModifierUtil.isPrivate(vb.getModifiers());
						IXTypeBinding vtb = vb.getDeclaringClass();
						if (tb.equals(vtb)) {
							return vb; // found it
						} else {
							return null;
						}
					}
				} else {
					if (vlist.contains(vb)) {
						return vb; //found it
					}
				}
			}
    } else {
    	return_exp.getNodeType();
    }
		
		return null;
	}
	
}
