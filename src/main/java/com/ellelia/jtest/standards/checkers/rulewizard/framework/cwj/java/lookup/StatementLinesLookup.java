/*
 * Counts the source lines that carry a statement within a node's extent. Brace-delimited
 * declarations and method bodies call setStatementLine with the line node of their open brace, the
 * open brace's start line and the close brace's end line. That method walks the line chain forward
 * and stores the count through setValue. An empty declaration checks only its semicolon's line,
 * and a non-virtual simple name always stores zero.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class StatementLinesLookup
extends JavaLookup
{
  public StatementLinesLookup(String label) {
    super(label);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = (JavaLookupVisitor) new JavaLookupVisitor() {

    private void setStatementLine(final IXLine line, final int sl, final int el) {

      int total_lines = 0;

      if(line != null) {
        IXLine l = line;
        while(l.getStartLine() <= el) {
          if(l.getStartLine() >= sl && l.hasStatement()) {
            total_lines++;
          }
          IXLine next_l = l.getNextLineNode(l.getStartLine());
          if(next_l != null) {
            l = next_l;
          } else {
            break;
          }
        }
      }

      setValue(total_lines); 
    }

    @Override
    public boolean visit(IXEmptyDeclaration node) {
      IXSemiColon semi_colon = node.getSemiColon();
      if(semi_colon != null) {
        IXLine sline = semi_colon.getStartLineNode();
        // Start and end are both the semicolon's own line, so the stored count is 1 if that line
        // has a statement and 0 otherwise.
        setStatementLine(sline, sline.getStartLine(), sline.getStartLine());
      }
      return false;
    }

    @Override
    public boolean visit(IXTypeDeclaration node) {
      IXBrace ob = node.getOpenBrace();
      IXBrace cb = node.getCloseBrace();
      if(ob != null) {
        IXLine line = ob.getStartLineNode();
        // The range runs from the open brace's start line to the close brace's end line, so every
        // member line between the braces is included.
        setStatementLine(line, ob.getStartLine(), cb.getEndLine());
      }
      return false;
    }

    @Override
    public boolean visit(IXAnonymousClassDeclaration node) {
      IXBrace ob = node.getOpenBrace();
      IXBrace cb = node.getCloseBrace();
      if(ob != null) {
        IXLine line = ob.getStartLineNode();
        setStatementLine(line, ob.getStartLine(), cb.getEndLine());
      }
      return false;
    };

    @Override
    public boolean visit(IXMethodDeclaration node) {
      // A method whose getBody returns null records nothing. Otherwise only the lines of the body
      // block are counted, not the signature.
      IXBlock block = node.getBody();
      if(block != null) {
        IXBrace ob = block.getOpenBrace();
        IXBrace cb = block.getCloseBrace();
        if(ob != null) {
          IXLine line = ob.getStartLineNode();
          setStatementLine(line, ob.getStartLine(), cb.getEndLine());
        }
      }
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      if(!node.isVirtualNode()) {
        // A null line means no lines are walked, so every non-virtual name stores 0. Virtual names
        // store nothing at all.
        setStatementLine(null, node.getStartLine(), node.getEndLine());
      }
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      IXBrace ob = node.getOpenBrace();
      IXBrace cb = node.getCloseBrace();
      if(ob != null) {
        IXLine line = ob.getStartLineNode();
        setStatementLine(line, ob.getStartLine(), cb.getEndLine());
      }
      return false;
    }

    @Override
    public boolean visit(IXEnumDeclaration node) {
      IXBrace ob = node.getOpenBrace();
      IXBrace cb = node.getCloseBrace();
      if(ob != null) {
        IXLine line = ob.getStartLineNode();
        setStatementLine(line, ob.getStartLine(), cb.getEndLine());
      }
      return false;
    }

  };    
}
