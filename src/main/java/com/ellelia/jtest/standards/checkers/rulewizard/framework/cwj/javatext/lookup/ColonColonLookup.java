/*
 * Publishes the selected colon-colon token itself as the lookup value. The visitor overrides only
 * the IXColonColon visit.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Provide a RuleWizard lookup for JavaText Colon Colon.
 */
public class ColonColonLookup extends JavaTextLookup {
  public ColonColonLookup( String menu ) {
    super( menu );
  }

  @Override
protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    @Override
    public boolean visit( IXColonColon node ) {
      // The value is the visited node itself, with no check, unlike the close-scope lookups, which
      // move to a partner token.
      setValue( node );
      return false;
    }
  };
}
