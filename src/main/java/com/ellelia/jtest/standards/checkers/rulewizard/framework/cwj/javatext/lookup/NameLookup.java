/*
 * Stores the text of a token-like node of parsed Java source as this lookup's value. The single
 * visitor held by the lookup sends each overridden node type to setName, which picks where the
 * text comes from by node type: comment nodes give their comment text, and every other node gives
 * its output string. The handled types are those of LastInLineLookup plus IXJavadocRefSeparator.
 * Only the node types overridden below reach setName.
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
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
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
 * The value is written through setValue on the enclosing instance, so the lookup object, not the
 * visitor, ends up holding the text.
 */
public class NameLookup extends JavaTextLookup {

  public NameLookup (String strPropertyName) {
    super(strPropertyName);
  }

  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor () {
    // Returns the same visitor on every call. The visitor has no fields of its own, so reusing it
    // across nodes only changes the value set on this lookup.
    return _visitor;
  }

  /**
   * Visitor that performs the lookup operation.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // A null node leaves the value unset. The instanceof test runs before getOutputString, so any
    // node implementing IXComment yields getComment instead of its output string. Which of the
    // visited types implement IXComment is fixed by the parser API, not by this method.
    private void setName (IXASTNode xAstNode) {
      if (xAstNode != null) {
        if (xAstNode instanceof IXComment) {
          IXComment xComment = (IXComment)xAstNode;
          NameLookup.this.setValue(xComment.getComment());
        }
        else {
          // Non-comment nodes, including whitespace, brackets, operators and whole record
          // declarations, all use getOutputString, so the value is whatever text the parser emits
          // for that node.
          NameLookup.this.setValue(xAstNode.getOutputString());
        }
      }
    }

    // Each override computes the name and returns false. To give a new node type a name, add
    // another override of this form, since types that are not listed never reach setName.
    @Override
    public boolean visit (IXPrimitiveType xAstNode) {
      setName(xAstNode);
      return false;
    }

    // Literals take the non-comment branch, so a string or character literal's value is its output
    // string as the parser produces it, with no unquoting done here.
    @Override
    public boolean visit (IXCharacterLiteral xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXStringLiteral xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXBooleanLiteral xAstNode) {
      setName(xAstNode);
      return false;
    }

    // IXJavadoc goes through the same instanceof test as every other type. It receives getComment
    // text only if the parser types it as an IXComment.
    @Override
    public boolean visit (IXJavadoc xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXNullLiteral xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXNumberLiteral xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSimpleName xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSuperKeyword xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXThisKeyword xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocHeader xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTag xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXCStyleComment xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSingleLineComment xAstNode) {
      setName(xAstNode);
      return false;
    }

    // Whitespace nodes are named too, so a rule can read the output string of a space, tab or
    // newline rather than skip it.
    @Override
    public boolean visit (IXSpace xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXTab xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXNewLine xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXBrace xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXParenthesis xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXBracket xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXColonColon xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSimpleType xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSemiColon xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXDot xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXComma xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXColon xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXQMark xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXOperator xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXModifierKeyword xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSyntaxKeyword xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXModifier xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXWildcard xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXSynchronizedStatementKeyword xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXStaticInitializerKeyword xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTagType xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTagName xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXJavadocTagValue xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXAngleBracket xAstNode) {
      setName(xAstNode);
      return false;
    }

    // IXJavadocRefSeparator is named here but has no override in LastInLineLookup. It is the only
    // handled type that the two visitors do not share.
    @Override
    public boolean visit (IXJavadocRefSeparator xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXVarargs xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXMultipleBoundSymbol xAstNode) {
      setName(xAstNode);
      return false;
    }

    @Override
    public boolean visit (IXArrow xAstNode) {
      setName(xAstNode);
      return false;
    }

    // A record declaration's value is getOutputString of the declaration node itself. This method
    // does not narrow it to the record's identifier.
    @Override
    public boolean visit (IXRecordDeclaration xAstNode) {
      setName(xAstNode);
      return false;
    }
  };
}
