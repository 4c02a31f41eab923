/*
 * Answers whether the context element is abstract by reading its modifier bits and storing the
 * outcome as a boolean value. Most overloads get the modifier int from a resolved type or method
 * binding. A default constructor is read from the node itself, and a question mark is read through
 * the binding of its enclosing wildcard. Every path ends in setAbstract, which tests the bits with
 * XModifierUtil.isAbstract. When isNullBinding reports a binding as null, or a simple name
 * resolves to something other than a type or method, this visitor sets no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsAbstractLookup extends JavaLookup {

  public IsAbstractLookup(String flowName) {
    super(flowName);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    // The one place where modifier bits become the boolean value, so all overloads agree on what
    // counts as abstract.
    private void setAbstract(int modifier) {
      setBooleanValue(XModifierUtil.isAbstract(modifier));
    }

    //TypeDeclaration node (without binding) (1st priority)
    public boolean visit(IXTypeDeclaration node) {
      // The modifiers come from the resolved binding rather than from the declaration node. If the
      // binding is null, nothing is stored for this type.
      IXTypeBinding tb = node.resolveBinding();
      if (!isNullBinding(tb)) {
        setAbstract(tb.getModifiers());
      }
      return false;
    }

    //DefaultConstructor node (without binding) (1st priority)
    public boolean visit(IXDefaultConstructor node) {
      // Default constructors are read straight from the node with no binding step, so this
      // overload always stores a value.
      setAbstract(node.getModifiers());
      return false;
    }

    //MethodDeclaration node (without binding) (1st priority)
    public boolean visit(IXMethodDeclaration node) {
      IXMethodBinding mb = node.resolveBinding();
      if (!isNullBinding(mb)) {
        setAbstract(mb.getModifiers());
      }
      return false;
    }

    //AnonymousClassDeclaration node (without binding) (1st priority)
    public boolean visit(IXAnonymousClassDeclaration node) {
      IXTypeBinding tb = node.resolveBinding();
      if (!isNullBinding(tb)) {
        setAbstract(tb.getModifiers());
      }
      return false;
    }
    
    public boolean visit(IXSimpleName node) {
      // A simple name may refer to a type, a method or something else, so the binding kind decides
      // which cast is valid.
      IXBinding b = node.resolveBinding();
      if(isNullBinding(b)) {
        return false;
      }
      
      // Only TYPE and METHOD kinds are handled. A name bound to a variable, for example, falls to
      // default and leaves the value unset.
      int kind = b.getKind();
      switch(kind) {
        case IXBinding.TYPE: {
          IXTypeBinding tb = (IXTypeBinding)b;
          setAbstract(tb.getModifiers());
          break;
        }
        case IXBinding.METHOD: {
          IXMethodBinding mb = (IXMethodBinding)b;
          setAbstract(mb.getModifiers());
          break;
        }
        default:
          break;
      }
      return false;
    }

    public boolean visit(IXTypeBinding binding) {
      if (!isNullBinding(binding)) {
        setAbstract(binding.getModifiers());
      }
      return false;
    }

    public boolean visit(IXMethodBinding binding) {
      if (!isNullBinding(binding)) {
        setAbstract(binding.getModifiers());
      }
      return false;
    }

    public boolean visit(IXAnnotationTypeDeclaration node) {
      IXTypeBinding binding = node.resolveBinding();
      if(!isNullBinding(binding)) {
        setAbstract(binding.getModifiers());
      }
      return false;
    }

    public boolean visit(IXAnnotationTypeMemberDeclaration node) {
      // Annotation type members resolve to method bindings, so their modifiers come from the same
      // kind of binding as ordinary methods.
      IXMethodBinding binding = node.resolveBinding();
      if(!isNullBinding(binding)) {
        setAbstract(binding.getModifiers());
      }
      return false;
    }

    public boolean visit(IXQMark node) {
      // The node-type check guards the cast to IXWildcardType. A question mark with no parent, or
      // whose parent is not a wildcard type, sets nothing.
      IXASTNode parent = node.getParent();
      if(parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        IXWildcardType wild_card_type = (IXWildcardType)parent;
        IXTypeBinding tb = wild_card_type.resolveBinding();
        if (!isNullBinding(tb)) {
          setAbstract(tb.getModifiers());
        }
      }
      return false;
    }
  };
}
