/*
 * Reports whether a visited element is static, mostly by testing modifier bits with
 * XModifierUtil.isStatic through setStatic. Declarations of types, methods, variable fragments and
 * anonymous classes resolve their binding first, and a binding that isNullBinding rejects sets no
 * value. Simple names dispatch on binding kind, and a question mark uses its parent wildcard's
 * binding. Import declarations and module requires directives use their own static flags and set
 * only true, never false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.List;

/**
* Query for 'Is static' option.
* 
*/
public class IsStaticLookup extends JavaLookup {
  
  public IsStaticLookup( String comment_ )
  {
    super( comment_ );
  }
  
  @Override
  protected JavaLookupVisitor getJavaLookupVisitor()
  {
    return _visitor;
  }
  
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    
    // This is the single place that turns a modifier set into the stored answer, and every binding
    // route funnels through it.
    private void setStatic( int modifier_ ) {
      setBooleanValue( XModifierUtil.isStatic( modifier_ ) );
    }
    
    @Override
    public boolean visit( IXTypeDeclaration declaration_ ) {
      IXTypeBinding tb = declaration_.resolveBinding();
      if( !isNullBinding( tb ) ) {
        setStatic( tb.getModifiers() );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXMethodDeclaration declaration_ ) {
      IXMethodBinding mb = declaration_.resolveBinding();
      if( !isNullBinding( mb ) ) {
        setStatic( mb.getModifiers() );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXVariableDeclarationFragment declarationFragment_ ) {
      final IXVariableBinding vb = declarationFragment_.resolveBinding();
      if( !isNullBinding( vb ) ) {
        setStatic( vb.getModifiers() );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXAnonymousClassDeclaration declaration_ ) {
      IXTypeBinding tb = declaration_.resolveBinding();
      if( !isNullBinding( tb ) ) {
        setStatic( tb.getModifiers() );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXSimpleName simpleName_ ) {
      IXBinding binding = simpleName_.resolveBinding();
      if( isNullBinding( binding ) ) {
        return false;
      }
      int kind = binding.getKind();
      // METHOD and TYPE bindings use their modifiers as they are, VARIABLE bindings only when they
      // are fields, and any other kind sets nothing.
      if( kind == IXBinding.METHOD ) {
        IXMethodBinding mb = (IXMethodBinding) binding;
        setStatic( mb.getModifiers() );
      } else if( kind == IXBinding.TYPE ) {
        IXTypeBinding tb = (IXTypeBinding) binding;
        setStatic( tb.getModifiers() );
      } else if( kind == IXBinding.VARIABLE ) {
        IXVariableBinding vb = (IXVariableBinding) binding;
        // A local variable or parameter sets no value here, so a name of one leaves the answer
        // unset rather than false.
        if( vb.isField() ) {
          setStatic( vb.getModifiers() );
        }
      }
      return false;
    }
    
    @Override
    public boolean visit( IXTypeBinding binding_ ) {
      if( !isNullBinding( binding_ ) ) {
        setStatic( binding_.getModifiers() );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXMethodBinding binding_ ) {
      if( !isNullBinding( binding_ ) ) {
        setStatic( binding_.getModifiers() );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXVariableBinding binding_ ) {
      // Unlike the simple name route, this reads modifiers without the isField test.
      if( !isNullBinding( binding_ ) ) {
        setStatic( binding_.getModifiers() );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXImportDeclaration declaration_ ) {
      // A non-static import sets nothing, so false is never stored for an import.
      if( declaration_.isStatic() ) {
        setBooleanValue( true );
      }
      return false;
    }
    
    @Override
    public boolean visit( IXQMark node_ ) {
      IXASTNode parent = node_.getParent();
      // The cast holds only after the WILDCARD_TYPE check; a question mark outside a wildcard type
      // sets nothing.
      if( null != parent && parent.getNodeType() == IXASTNode.WILDCARD_TYPE ) {
        IXWildcardType wild_card_type = (IXWildcardType) parent;
        IXTypeBinding tb = wild_card_type.resolveBinding();
        if( !isNullBinding( tb ) ) {
          setStatic( tb.getModifiers() );
        }
      }
      return false;
    }

    @Override
    public boolean visit( IXRequiresDirective node_ ) {
      // The list's element type is asserted here rather than checked, hence the suppression.
      @SuppressWarnings("unchecked")
      List<IXModuleModifier> modifiers = node_.modifiers();
      // The first static modifier stores true and returns false at once. With no static modifier,
      // including an empty list, nothing is stored and the visit returns true, unlike every other
      // visit here.
      for( IXModuleModifier modifier : modifiers ) {
        if( modifier.isStatic() ) {
          setBooleanValue( true );
          return false;
        }
      }
      return true;
    }
  };
}
