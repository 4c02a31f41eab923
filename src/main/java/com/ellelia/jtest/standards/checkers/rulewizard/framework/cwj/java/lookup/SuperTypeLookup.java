/*
 * Resolves the static type behind an AST node or binding and stores that type's hierarchy, as
 * getTypeHierarchy computes it, as the lookup's value. Each handler picks one type binding by node
 * kind: a variable's declared type, a method's return type, a constructor's declaring class, or an
 * expression's resolved type. It passes that binding to setSuperType, the only place setValue is
 * called. When a binding does not resolve, the null-binding checks stop before setValue, so the
 * lookup ends with no value.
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

import java.util.List;

/**
 * Applies to the whole class, covering the raw List used in setSuperType.
 */
@SuppressWarnings("unchecked")
public class SuperTypeLookup
extends JavaLookup
{
  public SuperTypeLookup(String label) {
    super(label);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = (JavaLookupVisitor) new JavaLookupVisitor() {

    // The isNullBinding guard keeps unresolved types away from getTypeHierarchy. The arguments
    // false and ALL_TYPES_INCLUDE_ARRAY are passed on unchanged.
    private void setSuperType(IXTypeBinding tb) {
      if(!isNullBinding(tb)) {
        List list = getTypeHierarchy(tb, false, ALL_TYPES_INCLUDE_ARRAY);
        setValue(list);
      }
    }

    @Override
    public boolean visit(IXVariableDeclarationFragment node) {
      // Uses the variable's declared type from its binding, not the type of any initializer.
      IXVariableBinding vb = node.resolveBinding();
      if(!isNullBinding(vb)) {
        setSuperType(vb.getType());
      }
      return false;
    }

    @Override
    public boolean visit(IXSingleVariableDeclaration node) {
      IXVariableBinding vb = node.resolveBinding();
      if(!isNullBinding(vb)) {
        setSuperType(vb.getType());
      }
      return false;
    }

    @Override
    public boolean visit(IXMethodDeclaration node) {
      // getReturnType2 can be null, and the check then skips the call, so no value is set.
      IXType rtype = node.getReturnType2();
      if(rtype != null) {
        setSuperType(rtype.resolveBinding());
      }
      return false;
    }

    @Override
    public boolean visit(IXTypeLiteral node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      // Literals and operator expressions use the node's own resolved type; for example, the
      // literal "a" gives the hierarchy of String.
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXBooleanLiteral node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXThisExpression node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXPrefixExpression node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    // An assignment takes the type of its left-hand side. For o = "s" with o declared as Object,
    // the hierarchy of Object is stored, not that of String.
    @Override
    public boolean visit(IXAssignment node) {
      setSuperType(node.getLeftHandSide().resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXPostfixExpression node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXInfixExpression node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXCastExpression node) {
      // A cast takes the written target type, not the operand's type.
      setSuperType(node.getType().resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXMethodInvocation node) {
      // Uses the return type of the invoked method, resolved through its method binding.
      IXMethodBinding mb = node.resolveMethodBinding();
      if(!isNullBinding(mb)) {
        setSuperType(mb.getReturnType());
      }
      return false;
    }

    @Override
    public boolean visit(IXFieldAccess node) {
      // Only the selected member name is resolved, so the qualifier expression's type is ignored.
      setSuperType(node.getName().resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXQualifiedName node) {
      // As with field access, only the last segment is resolved, so for a.b the type of b is used.
      setSuperType(node.getName().resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXConditionalExpression node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXArrayAccess node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXArrayCreation node) {
      // An array creation keeps its written array type. Compare the IXArrayType handler below,
      // which switches to the element type.
      setSuperType(node.getType().resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXClassInstanceCreation node) {
      // Instance creation stores the hierarchy of the class that declares the resolved
      // constructor.
      IXMethodBinding mb = node.resolveConstructorBinding();
      if(!isNullBinding(mb)) {
        setSuperType(mb.getDeclaringClass());
      }
      return false;
    }

    // A super(...) call also uses the declaring class of the constructor it invokes.
    @Override
    public boolean visit(IXSuperConstructorInvocation node) {
      IXMethodBinding mb = node.resolveConstructorBinding();
      if(!isNullBinding(mb)) {
        setSuperType(mb.getDeclaringClass());
      }
      return false;
    }

    @Override
    public boolean visit(IXSuperFieldAccess node) {
      setSuperType(node.getName().resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXArrayType node) {
      // Only the element type's hierarchy is stored, so String[] gives the hierarchy of String.
      setSuperType(node.getElementType().resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      // An unresolved name ends here with no value. Otherwise the binding kind chooses the type: a
      // variable's type, a method's return type, or the type itself. Any other kind sets nothing.
      IXBinding b = node.resolveBinding();
      if(isNullBinding(b)) {
        return false;
      }
      int kind = b.getKind();
      if(kind == IXBinding.VARIABLE) {
        IXVariableBinding vb = (IXVariableBinding) b;
        setSuperType(vb.getType());
      } else if(kind == IXBinding.METHOD) {
        IXMethodBinding mb = (IXMethodBinding) b;
        setSuperType(mb.getReturnType());
      } else if(kind == IXBinding.TYPE) {
        IXTypeBinding tb = (IXTypeBinding) b;
        setSuperType(tb);
      }
      return false;
    }

    // The binding handlers let the lookup take a binding directly instead of an AST node; a
    // variable binding maps to its declared type.
    @Override
    public boolean visit(IXVariableBinding binding) {
      if(!isNullBinding(binding)) {
        setSuperType(binding.getType());
      }
      return false;
    };

    @Override
    public boolean visit(IXTypeBinding binding) {
      if(!isNullBinding(binding)) {
        // An array binding is replaced by its element type, as in the IXArrayType handler.
        // IXArrayAccess instead uses the resolved type of the accessed element.
        if(binding.isArray()) {
          setSuperType(binding.getElementType());
        } else {
          setSuperType(binding);
        }
      }
      return false;
    };

    @Override
    public boolean visit(IXMethodBinding binding) {
      if(!isNullBinding(binding)) {
        setSuperType(binding.getReturnType());
      }
      return false;
    }

    // A this(...) call stores the hierarchy of the class that declares the invoked constructor.
    @Override
    public boolean visit(IXConstructorInvocation node) {
      IXMethodBinding mb = node.resolveConstructorBinding();
      if(!isNullBinding(mb)) {
        setSuperType(mb.getDeclaringClass());
      }
      return false;
    }

    @Override
    public boolean visit(IXMethodAccess node) {
      IXMethodBinding mb = node.resolveMethodBinding();
      if(!isNullBinding(mb)) {
        setSuperType(mb.getReturnType());
      }
      return false;
    };

    @Override
    public boolean visit(IXSuperMethodAccess node) {
      IXMethodBinding mb = node.resolveMethodBinding();
      if(!isNullBinding(mb)) {
        setSuperType(mb.getReturnType());
      }
      return false;
    }

    // The super and this keywords each use their own resolved type binding.
    @Override
    public boolean visit(IXSuperKeyword node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    }

    // A method argument uses its resolved expression type.
    @Override
    public boolean visit(IXMethodArgument node) {
      setSuperType(node.resolveTypeBinding());
      return false;
    };

    // Anonymous classes and type, annotation and enum declarations store the hierarchy of the
    // declared type itself.
    @Override
    public boolean visit(IXAnonymousClassDeclaration node) {
      setSuperType(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXTypeDeclaration node) {
      setSuperType(node.resolveBinding());
      return false;
    };

    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      setSuperType(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXEnumDeclaration node) {
      setSuperType(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXQMark node) {

      IXASTNode parent = node.getParent();
      if(parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        // The cast relies on node type WILDCARD_TYPE being the wildcard type. The hierarchy is
        // taken from the wildcard type's own binding.
        IXWildcardType wild_card_type = (IXWildcardType) parent;
        IXTypeBinding tb = wild_card_type.resolveBinding();
        setSuperType(tb);
      }

      return false;
    }
  };
}
