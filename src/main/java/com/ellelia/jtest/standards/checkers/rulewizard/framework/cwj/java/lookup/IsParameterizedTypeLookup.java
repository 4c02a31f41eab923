/*
 * Reports whether a visited type is a parameterized type, storing the answer with setBooleanValue.
 * Type, record and anonymous class declarations resolve their own binding. Simple and qualified
 * names count only when their binding kind is TYPE, and a visited type binding is checked
 * directly. A question mark goes through its parent wildcard. Every route ends in setTypeKind,
 * which skips any binding that isNullBinding rejects, so an unresolved node leaves the value
 * unset.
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

public class IsParameterizedTypeLookup extends JavaLookup {

  public IsParameterizedTypeLookup( String comment_ )
  {
    super( comment_ );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor()
  {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    
    // This is the central guard: its null check also covers the declaration and wildcard routes,
    // which pass resolved bindings in without checking them first.
    private void setTypeKind( IXTypeBinding binding_ ) {
      if( !isNullBinding( binding_ ) ) {
        setBooleanValue( binding_.isParameterizedType() );
      }
    }
    
    @Override
    public boolean visit( IXTypeDeclaration declaration_ ) {
      setTypeKind( declaration_.resolveBinding() );
      return false;
    }

    @Override
    public boolean visit( IXRecordDeclaration declaration_ ) {
      setTypeKind( declaration_.resolveBinding() );
      return false;
    }

    @Override
    public boolean visit( IXAnonymousClassDeclaration declaration_ ) {
      setTypeKind( declaration_.resolveBinding() );
      return false;
    }

    @Override
    public boolean visit( IXSimpleName simpleName_ ) {
      IXBinding binding = simpleName_.resolveBinding();
      if( !isNullBinding( binding ) ) {
        int kind = binding.getKind();
        // Only TYPE bindings count, so a name that resolves to a method or variable sets no value;
        // this kind check is what makes the cast below hold.
        if( kind == IXBinding.TYPE ) {
          setTypeKind( (IXTypeBinding) binding );
        }
      }
      return false;
    }

    @Override
    public boolean visit( IXTypeBinding binding_ ) {
      if( !isNullBinding( binding_ ) ) {
        setTypeKind( binding_ );
      }
      return false;
    }

    // Follows the same TYPE-only rule as simple names, applied to dotted names.
    @Override
    public boolean visit( IXQualifiedName qualifiedName_ ) {
      IXBinding binding = qualifiedName_.resolveBinding();
      if( !isNullBinding( binding ) ) {
        int kind = binding.getKind();
        if( kind == IXBinding.TYPE ) {
          setTypeKind( (IXTypeBinding) binding );
        }
      }
      return false;
    }

    @Override
    public boolean visit( IXQMark node_ ) {
      // A question mark is answered through its parent wildcard type. The cast holds only because
      // node type WILDCARD_TYPE is checked first. A question mark with no parent, or with any other
      // parent, sets no value.
      IXASTNode parent = node_.getParent();
      if( null != parent && parent.getNodeType() == IXASTNode.WILDCARD_TYPE ) {
        IXWildcardType wild_card_type = (IXWildcardType) parent;
        setTypeKind( wild_card_type.resolveBinding() );
      }

      return false;
    }
  };
}
