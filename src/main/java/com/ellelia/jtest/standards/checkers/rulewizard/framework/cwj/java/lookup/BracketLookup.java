/*
 * Splits a bracket block into its two bracket tokens so rules can inspect each bracket on its own;
 * IXBracketBlock is the only node kind handled.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class BracketLookup extends JavaLookup {
  public BracketLookup(String menu) {
    super(menu);
  }
  
  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }
  
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    
    @Override
    public boolean visit(IXBracketBlock node) {
      // Always two entries, open before close, so index 0 is the opening bracket and index 1 the
      // closing one.
      List<IXBracket> brackets = new ArrayList<IXBracket>(2);
      brackets.add(node.getOpenBracket());
      brackets.add(node.getCloseBracket());
      setValue(brackets);
      return false;
    }
  };
}
