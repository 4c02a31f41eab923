/*
 * Records the Javadoc comment node attached to a declaration. Declaration kinds pass their
 * getJavadoc result to one helper that ignores null, and fields are reached through their variable
 * fragments. Names, bindings, parameters and anonymous classes are overridden to record nothing,
 * so only a declaration node seen directly can produce a Javadoc value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class JavadocTagLookup extends JavaLookup {

   public JavadocTagLookup(String menu) {
      super(menu);
   }

   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

      private void setJavadoc(IXJavadoc javadoc) {
         // The null guard means a declaration without Javadoc makes no setValue call rather than
         // recording null.
         if (javadoc != null) {
            setValue(javadoc);
         }
      }

      public boolean visit(IXTypeDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }

      public boolean visit(IXMethodDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }

      public boolean visit(IXRecordDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }
      
      public boolean visit(IXVariableDeclarationFragment node) {
         // Get the parent to see if it's a IXFieldDeclaration. If it isn't, no value is set. 
         IXASTNode parent = node.getParent();
         // Checking the node type first keeps the cast safe. Each fragment of a field such as int
         // a, b; yields the same field Javadoc, while a local variable's fragment has another
         // parent and records nothing.
         if (parent != null && parent.getNodeType() == IXASTNode.FIELD_DECLARATION) {
            IXFieldDeclaration fdecl = (IXFieldDeclaration) parent;
            setJavadoc(fdecl.getJavadoc());
         }
         return false;
      }

      public boolean visit(IXSingleVariableDeclaration node) {
         // A parameter has no Javadoc node of its own, since its @param text sits in the method's
         // comment, so this passes null and records nothing.
         setJavadoc(null);
         return false;
      }

      public boolean visit(IXAnonymousClassDeclaration node) {
         // Like a parameter, an anonymous class body passes null and records nothing.
         setJavadoc(null);
         return false;
      }

      public boolean visit(IXSimpleName node) {
         // A name is not followed to its declaration, so referring to a documented method or field
         // by name records nothing.
         setJavadoc(null);
         return false;
      }

      public boolean visit(IXTypeBinding binding) {
         // The three binding visits likewise pass null, so resolving a type, method or variable
         // never yields that declaration's Javadoc here.
         setJavadoc(null);
         return false;
      }

      public boolean visit(IXMethodBinding binding) {
         setJavadoc(null);
         return false;
      }

      public boolean visit(IXVariableBinding binding) {
         setJavadoc(null);
         return false;
      }
      
      public boolean visit(IXAnnotationTypeDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }

      public boolean visit(IXAnnotationTypeMemberDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }

      public boolean visit(IXEnumDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }

      public boolean visit(IXEnumConstantDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }

      public boolean visit(IXPackageDeclaration node) {
         setJavadoc(node.getJavadoc());
         return false;
      }

      public boolean visit(IXInitializer node) {
         // Initializer blocks, static or instance, are asked for their Javadoc like any member
         // declaration.
         setJavadoc(node.getJavadoc());
         return false;
      }
   };
}
