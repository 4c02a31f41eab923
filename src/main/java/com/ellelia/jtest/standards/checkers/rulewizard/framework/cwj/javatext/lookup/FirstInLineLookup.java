/*
 * Answers, for a single token-like node, whether that node is the first token on the source line
 * where it starts. The public class only supplies a fixed anonymous visitor through
 * getJavaTextLookupVisitor. Each overridden visit method hands its node to one shared helper,
 * which finds the line through the node's compilation unit and compares the node with that line's
 * first token. The result reaches the lookup only through setBooleanValue, so node kinds without a
 * visit override, and nodes whose compilation unit or line cannot be found, set no value at all.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

public class FirstInLineLookup extends JavaTextLookup {
  /**
   * Creates FirstInLine lookup.
   */
  public FirstInLineLookup(String menu) {
    // The menu string is passed unchanged to JavaTextLookup; this class keeps no copy of it.
    super(menu);
  }

  // ================================ Helpers ==================================
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() { return _visitor; }
  
    
  // ============================ Visitor Logic ================================  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // Shared by every visit override below. The line is chosen by the node's start line, so a node
    // spanning several lines is judged only where it begins. For example, on a line reading
    // foo(bar); with no indentation, if getFirstToken returns the name foo, visiting foo yields
    // true and visiting bar yields false.
    private void setFirstInLine(IXASTNode node) {
      if(node!=null) {
        // A node with no compilation unit cannot be mapped to a line, so it is skipped without
        // setting a value.
        IXCompilationUnit cunit = node.getXCompilationUnit();
        if(cunit!=null) {
          // getLineNode may give null for a line number it does not hold, which is checked before
          // use.
          IXLine line = cunit.getLineNode(node.getStartLine());
          if(line!=null) {
            // The test is equals against the line's first token rather than a column comparison,
            // so the answer depends on what getFirstToken counts as a token.
            setBooleanValue(node.equals(line.getFirstToken()));
          }
        }
      }
    }
    
    // Each override forwards to the shared helper and returns false; they differ only in the node
    // type they accept, and a node kind answers here only if it has such an override.
    @Override
    public boolean visit(IXPrimitiveType node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXCharacterLiteral node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXStringLiteral node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXBooleanLiteral node) {
      setFirstInLine(node);
      return false;
    }
    
    // A Javadoc block is tested against the line its opening starts on, not against later lines it
    // covers.
    @Override
    public boolean visit(IXJavadoc node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXNullLiteral node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXNumberLiteral node) {
      setFirstInLine(node);
      return false;
    }
    
    // Identifiers take the same path, so a name at the start of a line yields true.
    @Override
    public boolean visit(IXSimpleName node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXSuperKeyword node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXThisKeyword node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXJavadocHeader node) {
      setFirstInLine(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      setFirstInLine(node);
      return false;
    }

    // Block and line comments are accepted, so a comment can be tested like a code token.
    @Override
    public boolean visit(IXCStyleComment node) {
      setFirstInLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setFirstInLine(node);
      return false;
    }

    // Whitespace and newline nodes are also accepted; whether one of them counts as first depends
    // entirely on what getFirstToken returns for the line.
    @Override
    public boolean visit(IXSpace node) {
      setFirstInLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTab node) {
      setFirstInLine(node);
      return false;
    }

    @Override
    public boolean visit(IXNewLine node) {
      setFirstInLine(node);
      return false;
    }
    
    // Braces, parentheses and brackets are handled like any other token, for example a closing
    // brace standing alone on its line.
    @Override
    public boolean visit(IXBrace node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXParenthesis node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXBracket node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXColonColon node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXSimpleType node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXSemiColon node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXDot node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXComma node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXColon node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXQMark node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXOperator node) {
      setFirstInLine(node);
      return false;
    }
    
    // Modifier and keyword nodes are listed separately because each has its own visit signature;
    // they share the same helper.
    @Override
    public boolean visit(IXModifierKeyword node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXSyntaxKeyword node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXModifier node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXWildcard node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXSynchronizedStatementKeyword node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXStaticInitializerKeyword node) {
      setFirstInLine(node);
      return false;
    }
    
    // The parts of a Javadoc tag are visited one by one, so each is judged on the line where it
    // starts.
    @Override
    public boolean visit(IXJavadocTagType node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXJavadocTagName node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXJavadocTagValue node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXAngleBracket node) {
      setFirstInLine(node);
      return false;
    }

    @Override
    public boolean visit(IXVarargs node) {
      setFirstInLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMultipleBoundSymbol node) {
      setFirstInLine(node);
      return false;
    }
    
    @Override
    public boolean visit(IXArrow node) {
      setFirstInLine(node);
      return false;
    }
    
    // A record declaration is also passed to the helper and judged by the line it starts on, with
    // the same equals test against that line's first token.
    @Override
    public boolean visit(IXRecordDeclaration node) {
    setFirstInLine(node);
    return false;
    }
  };
}
