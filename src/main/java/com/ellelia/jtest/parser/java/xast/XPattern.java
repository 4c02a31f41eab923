/*
 * Abstract base wrapping a JDT Pattern node as an XExpression in the tree.
 */
package com.ellelia.jtest.parser.java.xast;

import org.eclipse.jdt.core.dom.Pattern;

public abstract class XPattern extends XExpression {

  XPattern( IXAST ast, XASTNode parent, Pattern exp ) {
    super( ast, parent, exp );
  }
}
