/*
 * Decides whether a type is a wildcard type. Declarations, names, bindings and the question mark
 * of a wildcard each reach a type binding in their own way. They then share one helper that
 * records that binding's isWildcardType result, and when no type binding resolves, nothing is
 * recorded.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsWildcardTypeLookup extends JavaLookup {

   public IsWildcardTypeLookup(String menu) {
      super(menu);
   }

   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
      
      // The null guard lives here once because the declaration visits pass resolveBinding results
      // straight in, unresolved or not.
      private void setTypeKind(IXTypeBinding node) {
         if (!isNullBinding(node)) {
            setBooleanValue(node.isWildcardType());
         }
      }

      public boolean visit(IXTypeDeclaration node) {
         setTypeKind(node.resolveBinding());
         return false;
      }

      public boolean visit(IXAnonymousClassDeclaration node) {
         setTypeKind(node.resolveBinding());
         return false;
      }

      public boolean visit(IXRecordDeclaration node) {
         setTypeKind(node.resolveBinding());
         return false;
      }

      public boolean visit(IXSimpleName node) {
         IXBinding binding = node.resolveBinding();
         // The kind is checked before the cast, so a name that resolves to a variable or method is
         // skipped instead of failing the cast; only type names are tested.
         if (!isNullBinding(binding) && binding.getKind() == IXBinding.TYPE) {
            setTypeKind((IXTypeBinding)binding);
         }
         return false;
      }

      public boolean visit(IXTypeBinding binding) {
         if (!isNullBinding(binding)) {
            setTypeKind(binding);
         }
         return false;
      }

      public boolean visit(IXQualifiedName node) {
         IXBinding binding = node.resolveBinding();
         // The same kind filter as for simple names, applied to a qualified name such as
         // java.util.Map.
         if (!isNullBinding(binding) && binding.getKind() == IXBinding.TYPE) {
            setTypeKind((IXTypeBinding)binding);
         }
         return false;
      }
      
      public boolean visit(IXQMark node) {
         // A question mark has no type binding of its own, so its parent is used. In List<?> the ?
         // sits inside a wildcard type node, and that node's binding is the one tested; a ? under
         // any other parent records nothing.
         IXASTNode parent = node.getParent();
         if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
            IXWildcardType wild_card_type = (IXWildcardType) parent;
            setTypeKind(wild_card_type.resolveBinding());
         }
         return false;
      }
      
   };
}
