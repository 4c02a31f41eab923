/*
 * Decides whether the type of the context element is an array and stores that as a boolean value.
 * The visitor extends AbstractTypeLookupVisitor and overrides setType, which every overload feeds.
 * Each overload finds a type binding for its node: a variable's declared type, a method's return
 * type, a constructor's declaring class, an expression's resolved type, or the node's own binding.
 * setType then stores tb.isArray() unless the binding is null. Several overloads take the binding
 * from a child node (an assignment's left side, a cast's or array creation's type node, a field
 * access's name), so the answer describes that child's type.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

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
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.visitor.AbstractTypeLookupVisitor;

public class IsArrayTypeLookup extends JavaLookup {

  public IsArrayTypeLookup(String flowName) {
    super(flowName);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new AbstractTypeLookupVisitor() {

    // A null binding stores nothing rather than false, so an unresolved type never counts as a
    // non-array.
    protected void setType(IXTypeBinding tb) {
      if (!isNullBinding(tb)) {
        setBooleanValue(tb.isArray());
      }
    }

    //VariableDeclarationFragment node (1st priority)
    public boolean visit(IXVariableDeclarationFragment node) {
      // The declared type is read through the variable binding. For int[] a = f(), the binding's
      // type is int[] and the value becomes true.
      IXVariableBinding vb = node.resolveBinding();
      if (!isNullBinding(vb)) {
        setType(vb.getType());
      }
      return false;
    }

    //SingleVariableDeclaration node (1st priority)
    public boolean visit(IXSingleVariableDeclaration node) {
      IXVariableBinding vb = node.resolveBinding();
      if (!isNullBinding(vb)) {
        setType(vb.getType());
      }
      return false;
    }

    //MethodDeclaration node (1st priority)
    public boolean visit(IXMethodDeclaration node) {
      // The return type node may be null; in that case no value is set for this method.
      IXType rtype = node.getReturnType2();
      if (rtype != null) {
        setType(rtype.resolveBinding());
      }
      return false;
    }

    //TypeLiteral node (without binding) (1st priority)
    public boolean visit(IXTypeLiteral node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //StringLiteral node (1st priority)
    public boolean visit(IXStringLiteral node) {
      // Java literals never have array types, so once their type resolves, the string, text block,
      // character, number and boolean overloads store false.
      setType(node.resolveTypeBinding());
      return false;
    }

    //TextBlock node (1st priority)
    public boolean visit(IXTextBlock node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //CharacterLiteral node (1st priority)
    public boolean visit(IXCharacterLiteral node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //NumberLiteral node (1st priority)
    public boolean visit(IXNumberLiteral node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //BooleanLiteral node (1st priority)
    public boolean visit(IXBooleanLiteral node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //ThisExpression node (1st priority)
    public boolean visit(IXThisExpression node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //CompositeVariable node (unresolvable type)
    public boolean visit(IXPrefixExpression node) {
      // Prefix, postfix and infix expressions use the type resolved for the whole expression, not
      // the type of an operand.
      setType(node.resolveTypeBinding());
      return false;
    }

    //CompositeAssignment node (unresolvable type)
    public boolean visit(IXAssignment node) {
      // An assignment takes the type of its left-hand side. For arr = other with arr declared as
      // String[], the value is true.
      setType(node.getLeftHandSide().resolveTypeBinding());
      return false;
    }

    //CompositeValue node (unresolvable type)
    public boolean visit(IXPostfixExpression node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //CompositeValue node (unresolvable type)
    public boolean visit(IXInfixExpression node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //CastExpression node (1st priority)
    public boolean visit(IXCastExpression node) {
      // The cast's target type decides the answer. (String[]) obj gives true whatever obj is
      // declared as.
      setType(node.getType().resolveBinding());
      return false;
    }

    //MethodInvocation node (1st priority)
    public boolean visit(IXMethodInvocation node) {
      // The value follows the invoked method's return type: a call to a method returning int[]
      // gives true. An unresolved call sets nothing.
      IXMethodBinding mb = node.resolveMethodBinding();
      if (!isNullBinding(mb)) {
        setType(mb.getReturnType());
      }
      return false;
    }

    //FieldAccess node (1st priority)
    public boolean visit(IXFieldAccess node) {
      // The field name's type is used, not the receiver's, so in this.items only the declared type
      // of items matters.
      setType(node.getName().resolveTypeBinding());
      return false;
    }

    //QualifiedName node (unresolvable type)
    public boolean visit(IXQualifiedName node) {
      // Only the name part returned by getName is resolved; the qualifier's own type plays no
      // part.
      setType(node.getName().resolveTypeBinding());
      return false;
    }

    //ConditionalExpression node (1st priority)
    public boolean visit(IXConditionalExpression node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //ArrayAccess node (1st priority)
    public boolean visit(IXArrayAccess node) {
      setType(node.resolveTypeBinding());
      return false;
    }

    //ArrayCreation node (1st priority)
    public boolean visit(IXArrayCreation node) {
      // The answer comes from the creation's type node rather than from the expression's resolved
      // type.
      setType(node.getType().resolveBinding());
      return false;
    }

    //ClassInstanceCreation node (1st priority)
    public boolean visit(IXClassInstanceCreation node) {
      // The declaring class of a constructor is a class, not an array, so a resolved constructor
      // binding stores false here.
      IXMethodBinding mb = node.resolveConstructorBinding();
      if (!isNullBinding(mb)) {
        setType(mb.getDeclaringClass());
      }
      return false;
    }

    //SuperConstructorInvocation node (1st priority)
    public boolean visit(IXSuperConstructorInvocation node) {
      IXMethodBinding mb = node.resolveConstructorBinding();
      if (!isNullBinding(mb)) {
        setType(mb.getDeclaringClass());
      }
      return false;
    }

    //SuperFieldAccess node (1st priority)
    public boolean visit(IXSuperFieldAccess node) {
      setType(node.getName().resolveTypeBinding());
      return false;
    }

    //ArrayType node (1st priority)
    public boolean visit(IXArrayType node) {
      // Checks the array type's own binding, so the value describes the array type itself.
      setType(node.resolveBinding());
      return false;
    }

    // A variable binding answers through its declared type, the same source the declaration
    // overloads use.
    public boolean visit(IXVariableBinding binding) {
      if (!isNullBinding(binding)) {
        setType(binding.getType());
      }
      return false;
    }

    public boolean visit(IXTypeBinding binding) {
      // Passed straight through, because setType does its own null check.
      setType(binding);
      return false;
    }

    public boolean visit(IXMethodBinding binding) {
      // A method binding answers through its return type, as the invocation overloads do.
      if (!isNullBinding(binding)) {
        setType(binding.getReturnType());
      }
      return false;
    }
    
    //ConstructorInvocation node (1st priority)
    public boolean visit(IXConstructorInvocation node) {
      // An explicit this(...) or super(...) call is judged by the class that declares the
      // constructor, so a resolved binding gives false.
      IXMethodBinding mb = node.resolveConstructorBinding();
      if (!isNullBinding(mb)) {
        setType(mb.getDeclaringClass());
      }
      return false;
    }
    
    //MethodAccess node (1st priority)
    public boolean visit(IXMethodAccess node) {
      IXMethodBinding mb = node.resolveMethodBinding();
      if (!isNullBinding(mb)) {
        setType(mb.getReturnType());
      }
      return false;
    }
    
    //SuperMethodAccess node (1st priority)
    public boolean visit(IXSuperMethodAccess node) {
      IXMethodBinding mb = node.resolveMethodBinding();
      if (!isNullBinding(mb)) {
        setType(mb.getReturnType());
      }
      return false;
    }
    
    //SuperKeyword expression (1st priority)
    public boolean visit(IXSuperKeyword node) {
      // The this and super keywords resolve to class types, so a resolved binding stores false.
      setType(node.resolveTypeBinding());
      return false;
    }
    
    //ThisKeyword expression (1st priority)
    public boolean visit(IXThisKeyword node) {
      setType(node.resolveTypeBinding());
      return false;
    }
    
    //MethodArgument
    public boolean visit(IXMethodArgument node) {
      // A method argument uses the type resolved for the argument itself.
      setType(node.resolveTypeBinding());
      return false;
    }
    
    //AnonymousClassDeclaration
    public boolean visit(IXAnonymousClassDeclaration node) {
      // Class declarations, named or anonymous, resolve to class types, so a resolved binding
      // stores false.
      setType(node.resolveBinding());
      return false;
    }
    
    //TypeDeclaration
    public boolean visit(IXTypeDeclaration node) {
      setType(node.resolveBinding());
      return false;
    }
  };
}
