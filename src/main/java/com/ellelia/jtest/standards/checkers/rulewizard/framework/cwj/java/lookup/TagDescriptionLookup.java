/*
 * Records the string held by a Javadoc tag's value node through setValue. When getValue returns
 * null the value stays unset. Only IXJavadocTag nodes are handled, by one visitor created as a
 * field of each lookup instance.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Not Applicable Result:
 * 
 * 1. A javadoc tag which value is null. 
 */
public class TagDescriptionLookup
extends JavaLookup
{
  public TagDescriptionLookup(String label) {
    super(label);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = (JavaLookupVisitor) new JavaLookupVisitor() {

    @Override
    public boolean visit(IXJavadocTag node) {
      IXJavadocTagValue value = node.getValue();
      if(value != null) {
        setValue(value.getValue());
      }
      return false;
    };
  };
}
