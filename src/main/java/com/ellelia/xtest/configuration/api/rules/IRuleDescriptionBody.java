package com.ellelia.xtest.configuration.api.rules;

import java.util.List;
import java.util.Map;

/**
 * The body of a rule description: the elements nested in it (messages, extras, implementation ...).
 */
public interface IRuleDescriptionBody {

  List<Element> getElements();

  List<Element> getElements( String sName );

  /**
   * One element of a rule description body.
   */
  interface Element {

    String getName();

    Map<String, String> getAttributes();

    List<Element> getChildren();
  }
}
