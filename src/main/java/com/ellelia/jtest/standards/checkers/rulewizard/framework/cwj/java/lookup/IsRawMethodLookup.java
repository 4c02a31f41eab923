/*
 * Reports whether a visited method is a raw method, storing the answer with setBooleanValue. A
 * method binding is taken from a method declaration, from a simple name whose binding kind is
 * METHOD, or from the visited binding itself. Every path goes through setMethodKind.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsRawMethodLookup extends JavaLookup {

  public IsRawMethodLookup( String comment_ )
  {
    super( comment_ );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor()
  {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    // Holds the one null guard, so a binding that isNullBinding rejects leaves the value unset
    // instead of reaching isRawMethod.
    private void setMethodKind( IXMethodBinding binding_ ) {
      if( !isNullBinding( binding_ ) ) {
        setBooleanValue( binding_.isRawMethod() );
      }
    }

    @Override
    public boolean visit( IXMethodDeclaration declaration_ ) {
      setMethodKind( declaration_.resolveBinding() );
      return false;
    }

    @Override
    public boolean visit( IXSimpleName simpleName_ ) {
      IXBinding binding = simpleName_.resolveBinding();
      if( !isNullBinding( binding ) ) {
        int kind = binding.getKind();
        // The cast below holds only after this check; names of types or variables set nothing.
        if( kind == IXBinding.METHOD ) {
          setMethodKind( (IXMethodBinding) binding );
        }
      }
      return false;
    }

    @Override
    public boolean visit( IXMethodBinding binding_ ) {
      if( !isNullBinding( binding_ ) ) {
        setMethodKind( binding_ );
      }
      return false;
    }
  };
}
