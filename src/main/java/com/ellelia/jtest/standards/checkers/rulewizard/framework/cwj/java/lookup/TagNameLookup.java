/*
 * Records the string from a Javadoc tag's type node, read through getType, as the lookup value. A
 * null type node leaves the value unset. This lookup reads getType, not the getName that
 * TagArgumentLookup uses.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Not Applicable Result:
 * 
 * 1. A javadoc is not a tag
 */
public class TagNameLookup
extends JavaLookup
{
  public TagNameLookup(String label) {
    super(label);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = (JavaLookupVisitor) new JavaLookupVisitor() {

    @Override
    public boolean visit(IXJavadocTag node) {
      IXJavadocTagType type = node.getType();
      if(type != null) {
        setValue(type.getType());
      }
      return false;
    };
  };
}
