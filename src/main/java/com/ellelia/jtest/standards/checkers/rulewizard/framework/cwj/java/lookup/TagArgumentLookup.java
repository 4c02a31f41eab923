/*
 * Records the text of a Javadoc tag's name node as the lookup value through setValue. A tag whose
 * getName returns null leaves the value unset. One visitor field, built per lookup instance,
 * handles only IXJavadocTag nodes.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Not Applicable Result:
 * 
 * 1. A javadoc tag which name is null.
 */
public class TagArgumentLookup
extends JavaLookup
{
  public TagArgumentLookup(String label) {
    super(label);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = (JavaLookupVisitor) new JavaLookupVisitor() {

    @Override
    public boolean visit(IXJavadocTag node) {
      IXJavadocTagName name = node.getName();
      if(name != null) {
        setValue(name.getName());
      }
      return false;
    };
  };
}
