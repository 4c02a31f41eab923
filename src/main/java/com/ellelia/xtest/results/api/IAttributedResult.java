package com.ellelia.xtest.results.api;

import java.util.Set;

/**
 * A result that carries named attributes (for example the violation scope or the authorship).
 */
public interface IAttributedResult extends IResult {

  void addAttribute( String sName, String sValue );

  Set<String> getAttributeNames();

  String getAttribute( String sName );
}
