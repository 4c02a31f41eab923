/*
 * Stores, through setValue, the non-blank lines before a visited IXLine or IXCommentLine, nearest
 * first. Each overload walks back through getPreviousNode until it gets null and keeps lines that
 * pass its blank test. In direct-check mode it stops once one line has been kept.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 上一非空行
 * 
 * 
 */
public class PreviousNonBlankLineLookup extends JavaTextLookup {
  public PreviousNonBlankLineLookup(String menu) {
    super(menu);
  }

  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    private void setPreviousLines(IXLine node) {
      List<IXLine> lineList = new ArrayList<IXLine>();
      // The cast requires the node before a line to be an IXLine or null; any other node type
      // throws ClassCastException.
      IXLine previous = (IXLine) node.getPreviousNode();
      while (null != previous) {
        if (!previous.isBlankLine() && !previous.isEmptyLine()) {
          lineList.add(previous);
        }
        // Lines that are skipped do not end a direct check; only a kept line does. If none is
        // kept, an empty list is set.
        if (lineList.size() > 0 && isDirectCheck()) {
          break;
        }
        previous = (IXLine) previous.getPreviousNode();
      }
      setValue(lineList);
    }

    /*
     * 没有考虑被注释的代码行，只要对象不为空白行，就认为是上一非空行
     */
    private void setPreviousLines(IXCommentLine node) {
      // Only isBlankLine is tested here, whereas the IXLine overload also rejects empty lines.
      List<IXCommentLine> lineList = new ArrayList<IXCommentLine>();
      IXCommentLine previous = (IXCommentLine) node.getPreviousNode();
      while (null != previous) {
        if (!previous.isBlankLine()) {
          lineList.add(previous);
        }
        if (lineList.size() > 0 && isDirectCheck()) {
          break;
        }
        previous = (IXCommentLine) previous.getPreviousNode();
      }
      setValue(lineList);
    }

    public boolean visit(IXLine node) {
      setPreviousLines(node);
      return false;
    }

    // The static type IXCommentLine selects the comment-line overload of setPreviousLines.
    public boolean visit(IXCommentLine node) {
      setPreviousLines(node);
      return false;
    }
  };
}
