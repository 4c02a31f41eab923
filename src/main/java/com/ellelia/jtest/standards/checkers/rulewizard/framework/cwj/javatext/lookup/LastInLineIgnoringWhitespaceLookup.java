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
 * Gets all last tokens on a line. Whitespace are ignored.
 *
 */
public class LastInLineIgnoringWhitespaceLookup extends JavaTextLookup {

  /**
   * Constructor
   * 
   * @param menu name of menu.
   */
  public LastInLineIgnoringWhitespaceLookup(String menu) {
    // The _visitor field below is assigned only after this super call returns, so the superclass
    // constructor must not depend on getJavaTextLookupVisitor giving a non-null visitor.
    super( menu);
  }

  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    // Every call returns the one visitor built with this lookup. It differs from the
    // comment-ignoring lookup only in the line getter that setLastInLine compares against.
    return _visitor;
  }

  ///////////////////////////////////////////////
  // Start - JavaTextVisitor interface         //
  ///////////////////////////////////////////////

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // Decides whether the node is the last token on its line once only whitespace is skipped, so
    // comments count as tokens here. If the node or its start line is null, setBooleanValue is
    // never called and the earlier value stays.
    private void setLastInLine(IXASTNode i_node) {
      if (i_node != null) {
        // The start line is used, so a node that spans several lines, such as a Javadoc block, a
        // C-style comment or a record declaration, is checked against the last token of the line
        // it begins on, not the line it ends on.
        IXLine line = i_node.getStartLineNode();
        if (line != null) {
          // The match uses equals rather than ==, so it follows the node classes' own equality.
          // For a line holding int x = 1; and then a trailing comment, the comment is the token
          // expected to match, and the semicolon is not.
          setBooleanValue(i_node.equals(line.getLastNonWhitespaceToken()));
        }
      }
    }

    /**
     * Visits <code>IXPrimitiveType</code> type.
     * 
     * @return false
     */
    public boolean visit(IXPrimitiveType i_node) {
      setLastInLine(i_node);
      // Every handler returns false. The answer reaches the caller only through setBooleanValue,
      // never through this return value.
      return false;
    }

    /**
     * Visits <code>IXCharacterLiteral</code> type.
     * 
     * @return false
     */
    public boolean visit(IXCharacterLiteral i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXStringLiteral</code> type.
     * 
     * @return false
     */
    public boolean visit(IXStringLiteral i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXBooleanLiteral</code> type.
     * 
     * @return false
     */
    public boolean visit(IXBooleanLiteral i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXJavadoc</code> type.
     * 
     * @return false
     */
    public boolean visit(IXJavadoc i_node) {
      // Comments are not skipped in this lookup, so a Javadoc block that ends its start line can
      // give true.
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXNullLiteral</code> type.
     * 
     * @return false
     */
    public boolean visit(IXNullLiteral i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXNumberLiteral</code> type.
     * 
     * @return false
     */
    public boolean visit(IXNumberLiteral i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSimpleName</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSimpleName i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSuperKeyword</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSuperKeyword i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXThisKeyword</code> type.
     * 
     * @return false
     */
    public boolean visit(IXThisKeyword i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXJavadocHeader</code> type.
     * 
     * @return false
     */
    public boolean visit(IXJavadocHeader i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXJavadocTag</code> type.
     * 
     * @return false
     */
    public boolean visit(IXJavadocTag i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXCStyleComment</code> type.
     * 
     * @return false
     */
    public boolean visit(IXCStyleComment i_node) {
      // A block comment can be the last token of its start line here, unlike in the lookup that
      // also skips comments.
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSingleLineComment</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSingleLineComment i_node) {
      // A trailing line comment is the token expected to match in this lookup, while the code
      // before it on the same line is not.
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSpace</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSpace i_node) {
      // Whitespace nodes still go through the same check. They give true only when the line's
      // getter returns them.
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXTab</code> type.
     * 
     * @return false
     */
    public boolean visit(IXTab i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXNewLine</code> type.
     * 
     * @return false
     */
    public boolean visit(IXNewLine i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXBrace</code> type.
     * 
     * @return false
     */
    public boolean visit(IXBrace i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXParenthesis</code> type.
     * 
     * @return false
     */
    public boolean visit(IXParenthesis i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXBracket</code> type.
     * 
     * @return false
     */
    public boolean visit(IXBracket i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXColonColon</code> type.
     * 
     * @return false
     */
    public boolean visit(IXColonColon i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSimpleType</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSimpleType i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSemiColon</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSemiColon i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXDot</code> type.
     * 
     * @return false
     */
    public boolean visit(IXDot i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXComma</code> type.
     * 
     * @return false
     */
    public boolean visit(IXComma i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXColon</code> type.
     * 
     * @return false
     */
    public boolean visit(IXColon i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXQMark</code> type.
     * 
     * @return false
     */
    public boolean visit(IXQMark i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXOperator</code> type.
     * 
     * @return false
     */
    public boolean visit(IXOperator i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXModifierKeyword</code> type.
     * 
     * @return false
     */
    public boolean visit(IXModifierKeyword i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSyntaxKeyword</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSyntaxKeyword i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXModifier</code> type.
     * 
     * @return false
     */
    public boolean visit(IXModifier i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXWildcard</code> type.
     * 
     * @return false
     */
    public boolean visit(IXWildcard i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXSynchronizedStatementKeyword</code> type.
     * 
     * @return false
     */
    public boolean visit(IXSynchronizedStatementKeyword i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXStaticInitializerKeyword</code> type.
     * 
     * @return false
     */
    public boolean visit(IXStaticInitializerKeyword i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXJavadocTagType</code> type.
     * 
     * @return false
     */
    public boolean visit(IXJavadocTagType i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXJavadocTagName</code> type.
     * 
     * @return false
     */
    public boolean visit(IXJavadocTagName i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXJavadocTagValue</code> type.
     * 
     * @return false
     */
    public boolean visit(IXJavadocTagValue i_node) {
      setLastInLine(i_node);
      return false;
    }

    /**
     * Visits <code>IXAngleBracket</code> type.
     * 
     * @return false
     */
    @Override
    public boolean visit(IXAngleBracket xASTNode) {
      setLastInLine(xASTNode);
      return false;
    }

    /**
     * Visits <code>IXVarargs</code> type.
     * 
     * @return false
     */
    @Override
    public boolean visit(IXVarargs xASTNode) {
      setLastInLine(xASTNode);
      return false;
    }

    /**
     * Visits <code>IXMultipleBoundSymbol</code> type.
     * 
     * @return false
     */
    @Override
    public boolean visit(IXMultipleBoundSymbol xASTNode) {
      setLastInLine(xASTNode);
      return false;
    }

    /**
     * Visits <code>IXArrow</code> type.
     * 
     * @return false
     */
    @Override
    public boolean visit(IXArrow xASTNode) {
      setLastInLine(xASTNode);
      return false;
    }

    /**
     * Visits <code>IXRecordDeclaration</code> type.
     * 
     * @return false
     */
    @Override
    public boolean visit(IXRecordDeclaration i_node) {
      // The whole declaration node is compared, not its first or last token, and only against the
      // line it starts on.
      setLastInLine(i_node);
      return false;
    }
  };

  ///////////////////////////////////////////////
  // End - JavaTextVisitor interface           //
  ///////////////////////////////////////////////
}
