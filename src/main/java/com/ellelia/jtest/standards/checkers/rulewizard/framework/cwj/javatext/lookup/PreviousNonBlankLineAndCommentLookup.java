/*
 * Collects the earlier lines before a visited IXLine for which hasCode() is true, nearest first,
 * and stores them with setValue. It steps back through getPreviousLineNode(getStartLine()) and
 * skips lines without code.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 上一非空行和注释
 * 
 * 
 */
public class PreviousNonBlankLineAndCommentLookup extends JavaTextLookup {
  public PreviousNonBlankLineAndCommentLookup(String menu) {
    super(menu);
  }

  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    private void setPreviousLines(IXLine node) {
      List<IXLine> lineList = new ArrayList<IXLine>();
      IXLine previous = node.getPreviousLineNode(node.getStartLine());
      while (null != previous) {
        if (previous.hasCode()) {
          lineList.add(previous);
        }
        // The size test makes direct mode pass over lines without code rather than stop at the
        // first previous line. If no line has code, the walk reaches the start and an empty list
        // is set.
        if (lineList.size() > 0 && isDirectCheck()) {
          break;
        }
        previous = previous.getPreviousLineNode(previous.getStartLine());
      }
      setValue(lineList);
    }

    public boolean visit(IXLine node) {
      setPreviousLines(node);
      return false;
    }
  };
}
