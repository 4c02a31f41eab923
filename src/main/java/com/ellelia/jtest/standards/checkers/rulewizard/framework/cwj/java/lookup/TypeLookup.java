/*
 * Answers a lookup with the type hierarchy of whatever type a node denotes: an expression's type,
 * a declared variable's type, a method's return type, the class a constructor call belongs to, or
 * a declaration's own type. Most visits resolve a type binding and pass it to setType, which
 * expands it with getTypeHierarchy and publishes that list. Five node kinds (member and method
 * references, creation and type method references, and intersection types) bypass setType and
 * publish a child node or a node list directly, so callers must accept either shape.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.visitor.AbstractTypeLookupVisitor;

import java.util.List;

/**
 * Find the expression type, local variable type or type hierarchy.
 */
public class TypeLookup extends JavaLookup {

	public TypeLookup(String menu) {
		super(menu);
	}

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	/**
	 * Needed because getTypeHierarchy returns a raw List, which is then published as it is.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private final JavaLookupVisitor _visitor = new AbstractTypeLookupVisitor() {

		@Override
		protected void setType(IXTypeBinding tb) {
			if (!isNullBinding(tb)) {
				// Unlike the throws lookup, which passes false and ALL_TYPES, this call passes
				// true and ALL_TYPES_INCLUDE_ARRAY.
				List list = getTypeHierarchy(tb, true, ALL_TYPES_INCLUDE_ARRAY);
				setValue(list);
			}
		}

		@Override
		public boolean visit(IXVariableDeclarationFragment node) {
			// The variable's declared type is read from its binding, so a fragment whose binding
			// fails isNullBinding publishes nothing.
			IXVariableBinding vb = node.resolveBinding();
			if (!isNullBinding(vb)) {
				setType(vb.getType());
			}

			return false;
		}

		@Override
		public boolean visit(IXSingleVariableDeclaration node) {
			IXVariableBinding vb = node.resolveBinding();
			if (!isNullBinding(vb)) {
				setType(vb.getType());
			}

			return false;
		}

		@Override
		public boolean visit(IXMethodDeclaration node) {
			IXType rtype = node.getReturnType2();
			// A method with no return type node publishes nothing.
			if (rtype != null) {
				setType(rtype.resolveBinding());
			}

			return false;
		}

		@Override
		public boolean visit(IXTypeLiteral node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXStringLiteral node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXCharacterLiteral node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXNumberLiteral node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXBooleanLiteral node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXThisExpression node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXPrefixExpression node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXAssignment node) {
			// Takes the type from the left-hand side rather than from the assignment node itself,
			// so x = 3 with long x reports long.
			setType(node.getLeftHandSide().resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXPostfixExpression node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXInfixExpression node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXCastExpression node) {
			// Reports the target type written in the cast, so (Object) s gives Object's hierarchy,
			// not the hierarchy of s's type.
			setType(node.getType().resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXMethodInvocation node) {
			IXMethodBinding mb = node.resolveMethodBinding();
			if (!isNullBinding(mb)) {
				// The declared return type of the resolved method is used, not the type at the
				// call site.
				setType(mb.getReturnType());
			}
			return false;
		}

		@Override
		public boolean visit(IXFieldAccess node) {
			// The type comes from the accessed field's name, not from the qualifying expression,
			// so a.b reports the type of b.
			setType(node.getName().resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXQualifiedName node) {
			// As with field access, only the last name counts, so in p.q.r the type of r is
			// reported.
			setType(node.getName().resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXConditionalExpression node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXArrayAccess node) {
			setType(node.resolveTypeBinding());
			return false;
		}
		
		@Override
		public boolean visit(IXArrayCreation node) {
			// Uses the array type node written after new, not its element type, unlike the array
			// type visit below.
			setType(node.getType().resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXClassInstanceCreation node) {
			IXMethodBinding mb = node.resolveConstructorBinding();
			if (!isNullBinding(mb)) {
				// Uses the constructor's declaring class, so new ArrayList<>() reports the
				// hierarchy of ArrayList.
				setType(mb.getDeclaringClass());
			}
			return false;
		}

		@Override
		public boolean visit(IXSuperConstructorInvocation node) {
			IXMethodBinding mb = node.resolveConstructorBinding();
			if (!isNullBinding(mb)) {
				// Inside class B extends A, super(...) resolves to A's constructor, so A is
				// reported.
				setType(mb.getDeclaringClass());
			}
			return false;
		}

		@Override
		public boolean visit(IXSuperFieldAccess node) {
			setType(node.getName().resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXArrayType node) {
			// Only the element type is reported: for String[] the published hierarchy is String's,
			// not the array type's.
			setType(node.getElementType().resolveBinding());
			return false;
		}
		
		@Override
		public boolean visit(IXVariableBinding binding) {
			if (!isNullBinding(binding)) {
				setType(binding.getType());
			}
			return false;
		}
		
		@Override
		public boolean visit(IXTypeBinding binding) {
			if (!isNullBinding(binding)) {
				// Array bindings are unwrapped to getElementType(), matching the array type node
				// visit; non-array bindings pass through unchanged.
				if (binding.isArray()) {
					setType(binding.getElementType());
				} else {
					setType(binding);
				}
			}

			return false;
		}

		@Override
		public boolean visit(IXMethodBinding binding) {
			if (!isNullBinding(binding)) {
				// A method binding reports its return type, the same as an invocation of that
				// method.
				setType(binding.getReturnType());
			}

			return false;
		}

		@Override
		public boolean visit(IXConstructorInvocation node) {
			IXMethodBinding mb = node.resolveConstructorBinding();
			if (!isNullBinding(mb)) {
				// this(...) resolves to a constructor of the current class, so that class is
				// reported.
				setType(mb.getDeclaringClass());
			}

			return false;
		}

		@Override
		public boolean visit(IXMethodAccess node) {
			IXMethodBinding mb = node.resolveMethodBinding();
			if (!isNullBinding(mb)) {
				setType(mb.getReturnType());
			}

			return false;
		}

		@Override
		public boolean visit(IXSuperMethodAccess node) {
			IXMethodBinding mb = node.resolveMethodBinding();
			if (!isNullBinding(mb)) {
				setType(mb.getReturnType());
			}

			return false;
		}

		@Override
		public boolean visit(IXSuperKeyword node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXThisKeyword node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXMethodArgument node) {
			setType(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXAnonymousClassDeclaration node) {
			setType(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXTypeDeclaration node) {
			setType(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXRecordDeclaration node) {
			setType(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXAnnotationTypeDeclaration node) {
			setType(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXEnumDeclaration node) {
			setType(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXEnumConstantDeclaration node) {
			IXVariableBinding vb = node.resolveVariable();
			if (!isNullBinding(vb)) {
				// The constant's variable type is the enum, so RED in enum Color reports Color's
				// hierarchy.
				setType(vb.getType());
			}

			return false;
		}

		@Override
		public boolean visit(IXMemberRef node) {
			// Publishes the qualifier node itself instead of a hierarchy list, bypassing setType.
			setValue(node.getQualifier());
			return false;
		}

		@Override
		public boolean visit(IXMethodRef node) {
			setValue(node.getQualifier());
			return false;
		}

		@Override
		public boolean visit(IXImportDeclaration node) {
			IXBinding b = node.resolveBinding();
			if (!isNullBinding(b)) {
				// Only imports whose binding is of kind TYPE produce a result; any other binding
				// kind publishes nothing.
				if (b.getKind() == IXBinding.TYPE) {
					setType((IXTypeBinding) b);
				}
			}
			return false;
		}

		@Override
		public boolean visit(IXQMark node) {
			IXASTNode parent = node.getParent();
			// The ? is resolved through its parent wildcard's binding, as in the bounds lookup; a
			// ? with any other parent publishes nothing.
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wild_card_type = (IXWildcardType) parent;
				IXTypeBinding tb = wild_card_type.resolveBinding();
				setType(tb);
			}

			return false;
		}
		
		@Override
		public boolean visit(IXCreationReference node) {
			// Publishes the type node of a creation reference, such as the ArrayList in
			// ArrayList::new, rather than its hierarchy.
			setValue(node.getType());
			return false;
		}
		
		@Override
		public boolean visit(IXTypeMethodReference node) {
			setValue(node.getType());
			return false;
		}
		
		@Override
		public boolean visit(IXIntersectionType node) {
			// For A & B this publishes the list of component type nodes [A, B], not their
			// hierarchies.
			setValue(node.getTypes());
			return false;
		}
		
	};
}
