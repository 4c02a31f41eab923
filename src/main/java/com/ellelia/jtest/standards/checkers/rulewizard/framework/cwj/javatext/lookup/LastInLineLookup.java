/*
 * Answers, for one token-like node of parsed Java source, whether it is the last token on the line
 * where it starts, and stores that answer as a boolean on the lookup. The property name given to
 * the constructor goes to JavaTextLookup, and getJavaTextLookupVisitor hands out the one visitor
 * this lookup holds. Each overridden visit method sends its node to setLastInLine. That method
 * resolves the node's compilation unit and starting line, then compares the node with that line's
 * last token. Only the node types overridden below reach setLastInLine.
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

/**
 * The visitor writes its result through setBooleanValue on this enclosing instance rather than
 * returning it, so the answer lands on whichever lookup owns the visitor.
 */
public class LastInLineLookup extends JavaTextLookup {

  public LastInLineLookup (String strPropertyName) {
    super(strPropertyName);
  }

  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor () {
    // The same visitor instance is returned on every call. Its only effect is the value it sets on
    // this lookup.
    return _visitor;
  }

  /**
   * Visitor that performs the lookup operation.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // Resolves the answer in three steps and stops quietly at the first null: the node, then its
    // compilation unit, then the IXLine for the node's start line. When any of these is null, no
    // boolean is set at all, so the lookup is not forced to false.
    private void setLastInLine (IXASTNode node) {
      if (node != null) {
        IXCompilationUnit cunit = node.getXCompilationUnit();
        if (cunit != null) {
          // Only the start line is used. A node that spans several lines, such as a Javadoc
          // written over several lines, is tested against the last token of its first line, not
          // the line where it ends.
          IXLine line = cunit.getLineNode(node.getStartLine());
          if (line != null) {
            // The match is decided by equals against getLastToken. Take a line holding the tokens
            // a, =, b and ;. If getLastToken returns the ; node, then visiting that ; sets true
            // and visiting a sets false, even though both start on the same line.
            LastInLineLookup.this.setBooleanValue(node.equals(line.getLastToken()));
          }
        }
      }
    }

    // Every override below has the same body: compute the flag, then return false. Supporting a
    // new token kind means adding another override of this form, because kinds that are not listed
    // never reach setLastInLine.
    @Override
    public boolean visit (IXPrimitiveType xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXCharacterLiteral xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXStringLiteral xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXBooleanLiteral xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadoc xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXNullLiteral xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXNumberLiteral xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSimpleName xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSuperKeyword xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXThisKeyword xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocHeader xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTag xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXCStyleComment xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSingleLineComment xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    // Whitespace nodes are checked the same way. Whether a trailing space, tab or newline counts
    // as a line's last token is decided by getLastToken, not here.
    @Override
    public boolean visit (IXSpace xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXTab xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXNewLine xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXBrace xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXParenthesis xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXBracket xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXColonColon xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSimpleType xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSemiColon xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXDot xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXComma xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXColon xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXQMark xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXOperator xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXModifierKeyword xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSyntaxKeyword xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXModifier xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXWildcard xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSynchronizedStatementKeyword xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXStaticInitializerKeyword xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTagType xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTagName xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTagValue xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXAngleBracket xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXVarargs xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXMultipleBoundSymbol xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXArrow xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }

    // A record declaration is a whole declaration rather than a single token, yet it goes through
    // the same check. It gets true only when it equals the last token of its start line.
    @Override
    public boolean visit (IXRecordDeclaration xAstNode) {
      setLastInLine(xAstNode);
      return false;
    }
  };
}
