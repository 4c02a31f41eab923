/*
 * Resolves one Java syntax node or binding to a type and stores, as the lookup value, the
 * permitted types listed by that type's class declaration. The lookup hands a single visitor to
 * its base class through getJavaLookupVisitor. Each visit method resolves its node to a type
 * binding and passes it to setPermittedTypes, which is the only place setValue is called. Every
 * visit returns false, so children are never walked and only the visited node decides the value.
 * How a node maps to a type differs by kind: variables use their declared type, methods and
 * invocations their return type, constructor calls their declaring class, and casts their written
 * target type.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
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
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.Collections;

public class PermittedTypesLookup extends JavaLookup implements IJtestLogger {

	@Override
	protected JavaLookupVisitor getJavaLookupVisitor() {
		// Returns the visitor created by the field initializer below, so every lookup through this
		// instance reuses the same visitor object.
		return _visitor;
	}

	public PermittedTypesLookup(String menu) {
		super(menu);
	}

	/**
	 * Created once per lookup; as an inner class it is bound to this lookup instance.
	 */
	protected final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();

	/**
	 * Maps each supported node or binding kind to one type binding. Kinds with no visit method
	 * here get whatever the base visitor does for them.
	 */
	class JavaLookupVisitorImpl extends JavaLookupVisitor implements IJtestLogger {

		/**
		 * Stores the permitted types of the declaration behind tb as the lookup value. A null
		 * binding leaves the value untouched, and a parse failure only logs an error, so a caller
		 * may get no value at all. A binding with no declaration, or with a declaration of any
		 * node type other than TYPE_DECLARATION, yields an empty list instead.
		 */
		protected void setPermittedTypes(IXTypeBinding tb) {
			if (!isNullBinding(tb)) {
				try {
					IXAbstractTypeDeclaration abstractTypeDeclaration = tb.getAbstractTypeDeclaration();
					// The node-type test guards the cast: only a TYPE_DECLARATION node is treated
					// as an IXTypeDeclaration that exposes permittedTypes().
					if (abstractTypeDeclaration != null && abstractTypeDeclaration.getNodeType() == IXASTNode.TYPE_DECLARATION) {
						setValue(((IXTypeDeclaration) abstractTypeDeclaration).permittedTypes());
					}
					else {
						// Collections.EMPTY_LIST is a shared immutable list, so callers must not
						// add to the value they receive.
						setValue(Collections.EMPTY_LIST);
					}
				}
				catch (ParseException e) {
					error("Rulewizard cannot parse class declaration!", e);
				}
				catch (BigFileException e) {
					error("Rulewizard cannot parse class declaration! File is too big!", e);
				}
			}
		}

		public boolean visit(IXVariableDeclarationFragment node) {
			// A null binding means the variable could not be resolved; the value is then left as
			// it was.
			IXVariableBinding vb = node.resolveBinding();
			if (!isNullBinding(vb)) {
				// Uses the declared type, so for a declaration of type Shape the result is the
				// permitted types of Shape, whatever the initializer creates.
				setPermittedTypes(vb.getType());
			}
			return false;
		}

		public boolean visit(IXSingleVariableDeclaration node) {
			IXVariableBinding vb = node.resolveBinding();
			if (!isNullBinding(vb)) {
				setPermittedTypes(vb.getType());
			}
			return false;
		}

		public boolean visit(IXMethodDeclaration node) {
			// The null check skips declarations that have no return type node; those store
			// nothing.
			IXType rtype = node.getReturnType2();
			if (rtype != null) {
				setPermittedTypes(rtype.resolveBinding());
			}
			return false;
		}

		public boolean visit(IXTypeLiteral node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		/**
		 * Literals pass their expression type straight through. A type whose binding has no
		 * declaration ends in the empty-list branch of setPermittedTypes.
		 */
		public boolean visit(IXStringLiteral node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXCharacterLiteral node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXNumberLiteral node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXBooleanLiteral node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXThisExpression node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		@Override
		public boolean visit(IXPrefixExpression node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXAssignment node) {
			// Uses the type of the assigned target, not the value. For s = new Circle() with s
			// declared as Shape, the result comes from Shape.
			setPermittedTypes(node.getLeftHandSide().resolveTypeBinding());
			return false;
		}

		public boolean visit(IXPostfixExpression node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXInfixExpression node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXCastExpression node) {
			// The cast's written target type decides the result, not the type of the expression
			// being cast.
			setPermittedTypes(node.getType().resolveBinding());
			return false;
		}

		public boolean visit(IXMethodInvocation node) {
			// Takes the declared return type of the resolved method, so the result does not depend
			// on the receiver's type.
			IXMethodBinding mb = node.resolveMethodBinding();
			if (!isNullBinding(mb)) {
				setPermittedTypes(mb.getReturnType());
			}
			return false;
		}

		public boolean visit(IXFieldAccess node) {
			// Only the trailing name is resolved: for a.b the type of b is used and the qualifier
			// a is ignored.
			setPermittedTypes(node.getName().resolveTypeBinding());
			return false;
		}

		public boolean visit(IXQualifiedName node) {
			// As with field access, the last segment's type decides, so for x.y.z only z is
			// resolved.
			setPermittedTypes(node.getName().resolveTypeBinding());
			return false;
		}

		public boolean visit(IXConditionalExpression node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXArrayAccess node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXArrayCreation node) {
			// The array type binding is passed as is. Unlike visit(IXArrayType) and
			// visit(IXTypeBinding), no element-type unwrapping happens here.
			setPermittedTypes(node.getType().resolveBinding());
			return false;
		}

		public boolean visit(IXClassInstanceCreation node) {
			// For new Foo(...) the constructor's declaring class Foo is used. An unresolved
			// constructor stores nothing.
			IXMethodBinding mb = node.resolveConstructorBinding();
			if (!isNullBinding(mb)) {
				setPermittedTypes(mb.getDeclaringClass());
			}
			return false;
		}

		/**
		 * super(...) resolves to a constructor of the superclass, so that superclass supplies the
		 * permitted types.
		 */
		public boolean visit(IXSuperConstructorInvocation node) {
			IXMethodBinding mb = node.resolveConstructorBinding();
			if (!isNullBinding(mb)) {
				setPermittedTypes(mb.getDeclaringClass());
			}
			return false;
		}

		public boolean visit(IXSuperFieldAccess node) {
			setPermittedTypes(node.getName().resolveTypeBinding());
			return false;
		}

		public boolean visit(IXArrayType node) {
			// Unwraps to the element type, so Shape[] yields the permitted types of Shape.
			setPermittedTypes(node.getElementType().resolveBinding());
			return false;
		}

		// XSimpleName

		public boolean visit(IXSimpleName node) {
			// Simple names can stand for variables, methods or types, so the binding kind selects
			// which type to use. Any other kind leaves the value unset.
			IXBinding b = node.resolveBinding();
			if (isNullBinding(b)) {
				return false;
			}
			int kind = b.getKind();
			if (kind == IXBinding.VARIABLE) {
				IXVariableBinding vb = (IXVariableBinding) b;
				setPermittedTypes(vb.getType());
			}
			else if (kind == IXBinding.METHOD) {
				IXMethodBinding mb = (IXMethodBinding) b;
				setPermittedTypes(mb.getReturnType());
			}
			else if (kind == IXBinding.TYPE) {
				IXTypeBinding tb = (IXTypeBinding) b;
				setPermittedTypes(tb);
			}
			return false;
		}

		// XBinding, XVariableBinding

		public boolean visit(IXVariableBinding binding) {
			if (!isNullBinding(binding)) {
				setPermittedTypes(binding.getType());
			}
			return false;
		}

		// XBinding, XTypeBinding

		public boolean visit(IXTypeBinding binding) {
			if (!isNullBinding(binding)) {
				// Array bindings are unwrapped one level to their element type before the lookup;
				// other types are used directly.
				if (binding.isArray()) {
					setPermittedTypes(binding.getElementType());
				}
				else {
					setPermittedTypes(binding);
				}
			}
			return false;
		}

		// XBinding, XMethodBinding

		public boolean visit(IXMethodBinding binding) {
			if (!isNullBinding(binding)) {
				setPermittedTypes(binding.getReturnType());
			}
			return false;
		}

		public boolean visit(IXConstructorInvocation node) {
			// this(...) calls a constructor of the same class, so the declaring class is the
			// enclosing class.
			IXMethodBinding mb = node.resolveConstructorBinding();
			if (!isNullBinding(mb)) {
				setPermittedTypes(mb.getDeclaringClass());
			}
			return false;
		}

		public boolean visit(IXMethodAccess node) {
			// Method references and super method accesses follow the same return-type rule as
			// plain invocations.
			IXMethodBinding mb = node.resolveMethodBinding();
			if (!isNullBinding(mb)) {
				setPermittedTypes(mb.getReturnType());
			}
			return false;
		}

		public boolean visit(IXSuperMethodAccess node) {
			IXMethodBinding mb = node.resolveMethodBinding();
			if (!isNullBinding(mb)) {
				setPermittedTypes(mb.getReturnType());
			}
			return false;
		}

		public boolean visit(IXSuperKeyword node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXThisKeyword node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXMethodArgument node) {
			setPermittedTypes(node.resolveTypeBinding());
			return false;
		}

		public boolean visit(IXAnonymousClassDeclaration node) {
			// Declaration nodes resolve to the type they declare. Whether a list or an empty list
			// results depends on the node-type test in setPermittedTypes.
			setPermittedTypes(node.resolveBinding());
			return false;
		}

		public boolean visit(IXTypeDeclaration node) {
			setPermittedTypes(node.resolveBinding());
			return false;
		}

		public boolean visit(IXAnnotationTypeDeclaration node) {
			setPermittedTypes(node.resolveBinding());
			return false;
		}

		public boolean visit(IXEnumDeclaration node) {
			setPermittedTypes(node.resolveBinding());
			return false;
		}

		@Override
		public boolean visit(IXQMark node) {
			// A bare ? only has a type as part of a wildcard, so the enclosing wildcard's binding
			// is resolved. A ? under any other parent, or with no parent, stores nothing.
			IXASTNode parent = node.getParent();
			if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
				IXWildcardType wild_card_type = (IXWildcardType)parent;
				IXTypeBinding tb = wild_card_type.resolveBinding();
				setPermittedTypes(tb);
				
			}
			return false;
		}
	}

}
