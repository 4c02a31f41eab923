/*
 * Resolves a name to the declaration node it refers to and passes that node to setValue. A simple
 * name's binding is dispatched by kind to a type, method or variable handler. Each of these asks
 * the binding for its declaration and routes it to one of the four declaration handlers. A
 * wildcard's question mark goes through the wildcard type's binding instead. A null binding, or a
 * binding of any other kind, sets no value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class OpenLookup extends JavaLookup {

  public OpenLookup(String menu) {
    super(menu);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    public boolean visit(IXSimpleName node) {
      IXBinding binding = node.resolveBinding();
      if (isNullBinding(binding)) {
        return false;
      }

      // Only type, method and variable bindings lead to a declaration; any other kind falls
      // through and sets nothing.
      int kind = binding.getKind();
      if (kind == IXBinding.TYPE) {
        visit((IXTypeBinding) binding);
      }
      else if (kind == IXBinding.METHOD) {
        visit((IXMethodBinding) binding);
      }
      else if (kind == IXBinding.VARIABLE) {
        visit((IXVariableBinding) binding);
      }

      return false;
    }

    public boolean visit(IXTypeBinding binding) {
      if (isNullBinding(binding)) {
        return false;
      }

      // A failure while fetching the declaration is swallowed, so a binding whose declaration
      // cannot be obtained yields no value instead of propagating the exception.
      try {
        visit(binding.getTypeDeclaration());
      }
      catch (Exception e) {
      }

      return false;
    }

    public boolean visit(IXMethodBinding binding) {
      if (isNullBinding(binding)) {
        return false;
      }

      try {
        visit(binding.getMethodDeclaration());
      }
      catch (Exception e) {
      }
      return false;
    }

    public boolean visit(IXVariableBinding binding) {
      if (isNullBinding(binding)) {
        return false;
      }

      IXVariableDeclaration vdecl = null;
      // If this call throws, vdecl stays null and no value is set.
      try {
        vdecl = binding.getVariableDeclaration();
      }
      catch (Exception e) {
      }
      if (vdecl != null) {
        // The declaration is dispatched on its node type to the matching handler; any other node
        // type sets nothing.
        if (vdecl.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
          visit((IXVariableDeclarationFragment) vdecl);
        }
        else if (vdecl.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
          visit((IXSingleVariableDeclaration) vdecl);
        }
      }
      return false;
    }

    public boolean visit(IXMethodDeclaration node) {
      setValue(node);
      return false;
    }

    public boolean visit(IXTypeDeclaration node) {
      setValue(node);
      return false;
    }

    public boolean visit(IXSingleVariableDeclaration node) {
      setValue(node);
      return false;
    }

    public boolean visit(IXVariableDeclarationFragment node) {
      setValue(node);
      return false;
    }

    // For the ? in a wildcard such as List<?>, the enclosing wildcard type's binding is resolved
    // and handed to the type-binding handler, which also copes with a null binding; a question
    // mark outside a wildcard sets nothing.
    public boolean visit(IXQMark node) {
      IXASTNode parent = node.getParent();
      if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        IXWildcardType wild_card_type = (IXWildcardType)parent;
        IXTypeBinding tb = wild_card_type.resolveBinding();
        visit(tb);
      }
      return false;
    }

  };

}
