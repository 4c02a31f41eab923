/*
 * Reports whether a visited type is sealed by testing its modifier bits with
 * XModifierUtil.isSealed and storing the result with setBooleanValue. Type and record declarations
 * read their modifiers straight from the node. Anonymous classes, simple names of kind TYPE and
 * visited type bindings read theirs from a type binding, which must pass isNullBinding first.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsSealedLookup extends JavaLookup {
  public IsSealedLookup( String comment_ ) {
    super( comment_ );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  class JavaLookupVisitorImpl extends JavaLookupVisitor {
    protected void setSealed( int modifier_ ) {
      setBooleanValue( XModifierUtil.isSealed( modifier_ ) );
    }

    @Override
    public boolean visit( IXTypeDeclaration node_ ) {
        // No binding is needed here, so a declaration whose binding cannot be resolved still gets
        // an answer from the node's own modifiers.
        setSealed( node_.getModifiers() );
      return false;
    }

    @Override
    public boolean visit( IXRecordDeclaration node_ ) {
      setSealed( node_.getModifiers() );
      return false;
    }

    @Override
    public boolean visit( IXAnonymousClassDeclaration node_ ) {
      IXTypeBinding tb = node_.resolveBinding();
      if( !isNullBinding( tb ) ) {
        setSealed( tb.getModifiers() );
      }
      return false;
    }

    @Override
    public boolean visit( IXSimpleName node_ ) {
      IXBinding binding = node_.resolveBinding();
      // An unresolved name returns early and sets no value; names bound to methods or variables
      // also set nothing.
      if( isNullBinding( binding ) ) {
        return false;
      }
      int kind = binding.getKind();
      if( kind == IXBinding.TYPE ) {
        IXTypeBinding tb = (IXTypeBinding) binding;
        setSealed( tb.getModifiers() );
      }
      return false;
    }

    @Override
    public boolean visit( IXTypeBinding node_ ) {
      if( !isNullBinding( node_ ) ) {
        setSealed( node_.getModifiers() );
      }
      return false;
    }
  }

  protected final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();
}
