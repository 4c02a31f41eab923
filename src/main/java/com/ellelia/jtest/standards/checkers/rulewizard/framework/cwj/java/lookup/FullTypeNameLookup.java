/*
 * Builds a dotted type name from a type, record, enum or annotation type declaration, an anonymous
 * class, a simple name, a type binding or a wildcard question mark. Each of these visit methods
 * resolves a type binding and passes it to the shared setName helper. That helper prefixes the
 * names of enclosing classes and stores the result with setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class FullTypeNameLookup extends JavaLookup {

  public FullTypeNameLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    // Starts from the binding's own name and walks outward through declaring classes, putting each
    // outer name and a dot at the front. For Inner declared in Outer, this gives Outer.Inner. Only
    // getName is used at each level, so no package is added here, and a null binding sets nothing.
    private void setName(IXTypeBinding tb) {
      if (!isNullBinding(tb)) {
        StringBuilder name = new StringBuilder(tb.getName());
        while (tb.isNested()) {
          tb = tb.getDeclaringClass();
          // If an enclosing class cannot be resolved, the name built so far is kept.
          if (isNullBinding(tb)) break;
          name.insert(0, ".").insert(0, tb.getName());
        }
        setValue(name.toString());
      }
    }

    @Override
    public boolean visit(IXTypeDeclaration node) {
      setName(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXRecordDeclaration node) {
      setName(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXAnonymousClassDeclaration node) {
      setName(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      // The name's binding is first mapped to a type binding by getTypeBinding before the name is
      // built.
      setName(getTypeBinding(node.resolveBinding()));
      return false;
    }

    @Override
    public boolean visit(IXTypeBinding binding) {
      if (!isNullBinding(binding)) {
        //take element type and not array
        if (binding.isArray()) {
          binding = binding.getElementType();
        }
        setName(binding);
      }
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      setName(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXEnumDeclaration node) {
      setName(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(IXQMark node) {
      IXASTNode parent = node.getParent();
      // A question mark is resolved only when its parent is a wildcard type, and the name comes
      // from the wildcard's binding. Any other parent leaves the value unset.
      if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        // This cast relies on node type WILDCARD_TYPE always being an IXWildcardType.
        IXWildcardType wild_card_type = (IXWildcardType) parent;
        IXTypeBinding tb = wild_card_type.resolveBinding();
        setName(tb);
      }
      return false;
    }
  };
}
