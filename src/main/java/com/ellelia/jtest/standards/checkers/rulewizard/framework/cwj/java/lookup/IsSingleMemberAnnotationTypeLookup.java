/*
 * Reports whether the visited node is, or names, a single-member annotation. The annotation node
 * itself sets true; a simple name sets true only when its parent is a SINGLE_MEMBER_ANNOTATION
 * node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsSingleMemberAnnotationTypeLookup extends JavaLookup {

  public IsSingleMemberAnnotationTypeLookup( String comment_ )
  {
    super( comment_ );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor()
  {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    /**
     * @return false
     */
    public boolean visit( IXSingleMemberAnnotation node_ ) {
      setBooleanValue( true );
      return false;
    }

    @Override
    public boolean visit( IXSimpleName simpleName_ ) {
      // Unlike the annotation visit, this always sets a value: false for a name with no parent or
      // with any other parent.
      IXASTNode parent = simpleName_.getParent();
      setBooleanValue(
          null != parent && parent.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION );
      return false;
    }
  };
}
