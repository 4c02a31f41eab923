/*
 * Reports the comments attached to the Java syntax node being visited, as a list handed to
 * setValue. The lookup hands its one visitor instance to the framework through
 * getJavaLookupVisitor. That visitor overrides visit for the compilation unit, type, method,
 * record, enum and annotation declarations, variables, simple names, blocks, initializers, control
 * statements and two type nodes. Each of these forwards its node to setComment, which fetches the
 * node's comments and reports them. Type, method and variable bindings carry no syntax node, so
 * they report an empty list instead.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class CommentLookup extends JavaLookup {
  public CommentLookup( String menu ) {
    super( menu );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    // The same visitor instance is returned on every call, so every lookup run through this object
    // shares it.
    return _visitor;
  }

  /**
   * Anonymous visitor. Every override reports a value and returns false; by the usual visitor
   * convention, false means the traversal does not descend into the node's children.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    // Central helper shared by every visit override. It turns a node into its comment list and
    // reports the result, so callers always receive a list, never null.
    private void setComment( IXASTNode node ) {
      // Starts empty so that a null node, which is what the binding visits pass, still reports an
      // empty list rather than nothing.
      List commentList = new ArrayList<>();
      if( node != null ) {
    	  commentList = getCommentList(node);
      }
      // Reported even when empty. A node with no comments and a binding visit therefore look the
      // same to whoever reads the value.
      setValue( commentList );
    }

    // The whole compilation unit is handled like any other node: its own comment list is reported,
    // and the comments of nested members are not gathered here.
    @Override
    public boolean visit( IXCompilationUnit node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXTypeDeclaration node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXMethodDeclaration node ) {
      setComment( node );
      return false;
    }
    
    @Override
    public boolean visit( IXRecordDeclaration node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXAnonymousClassDeclaration node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXVariableDeclarationFragment node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXSingleVariableDeclaration node ) {
      setComment( node );
      return false;
    }

    // Simple names are included, so a lookup on an identifier reports whatever comments
    // getCommentList associates with that name node.
    @Override
    public boolean visit( IXSimpleName node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXBlock node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXInitializer node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXIfStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXForStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXWhileStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXDoStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXTryStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXCatchClause node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXSwitchStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXSwitchExpression node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXElseStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXSynchronizedStatement node ) {
      setComment( node );
      return false;
    }

    @Override
    public boolean visit( IXFinallyBlock node ) {
      setComment( node );
      return false;
    }

    // Bindings are resolved semantic objects rather than syntax nodes, so there is no node to ask
    // for comments. Passing null makes setComment report an empty list.
    @Override
    public boolean visit(IXTypeBinding binding) {
      setComment(null);
      return false;
    }

    @Override
    public boolean visit(IXMethodBinding binding) {
      setComment(null);
      return false;
    }

    @Override
    public boolean visit(IXVariableBinding binding) {
      setComment(null);
      return false;
    }
    
    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      setComment( node );
      return false;
    }
    
    @Override
    public boolean visit(IXEnumDeclaration node) {
      setComment( node );
      return false;
    }
    
    @Override
    public boolean visit(IXEnhancedForStatement node) {
      setComment( node );
      return false;
    }
    
    // Type nodes such as intersection and qualified types are also accepted, so lookups on these
    // type references report their comments instead of being left unhandled.
    @Override
    public boolean visit(IXIntersectionType node) {
      setComment( node );
      return false;
    }
    
    @Override
    public boolean visit(IXNameQualifiedType node) {
      setComment( node );
      return false;
    }
  };
}
