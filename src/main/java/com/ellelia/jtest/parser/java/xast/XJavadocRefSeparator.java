/*
 * A separator symbol inside a Javadoc reference. It is a leaf with no children. Visiting it calls
 * visit and endVisit regardless of the visitor's answer, and parsing leaves the position
 * unchanged.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;

public class XJavadocRefSeparator extends XSymbol implements IJavadocElement, IXJavadocRefSeparator {

  XJavadocRefSeparator( IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid)
  {
    super( xast, parent, location, is_set_init_valid);
  }
  
  public int getNodeType()
  {
    return -145;
  }

  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type)
  {
    visitor.visit( this);
    visitor.endVisit( this);
  }
  
  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position)
  {
    return current_position;
  }
}
