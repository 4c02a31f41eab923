/*
 * Lookup registered under a menu like the others. Its visitor overrides no visit method, so
 * whatever it reports comes from the inherited JavaLookupVisitor behaviour.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class CommentPercentageLookup extends JavaLookup {
  public CommentPercentageLookup( String menu ) {
    super( menu );
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
  };
}
