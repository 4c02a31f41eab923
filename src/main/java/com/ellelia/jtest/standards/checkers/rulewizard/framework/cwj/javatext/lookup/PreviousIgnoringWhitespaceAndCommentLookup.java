/*
 * Collects the leaf nodes that come before a visited node, passing over whitespace and comments,
 * and sets them as this lookup's value in the form of a list. Every handler in the anonymous
 * visitor hands its node to one shared helper, so the node types with handlers are the start
 * points this lookup reacts to. The helper walks backward one step at a time from the start node.
 * In a direct check it keeps only the first node it finds; otherwise it follows the chain until a
 * step finds nothing.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The element string goes straight to the base lookup; what this class adds is the visitor below.
 */
public class PreviousIgnoringWhitespaceAndCommentLookup extends JavaTextLookup {
  public PreviousIgnoringWhitespaceAndCommentLookup(String element){
    super(element);
  }

  /**
   * The same visitor instance is returned on every call, and it keeps no fields of its own, so
   * results reach the base class through setValue.
   */
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor(){
    return _visitor;
  }

  /**
   * Each handler below returns false after calling the helper, which in the usual visitor
   * convention stops the walk from descending into the node's children.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    /**
     * Set previous non-comment and non-whitespace node(s) as the lookup value
     * @param node starting point node
     */
    private void setPreviousNonWhitespaceAndCommentNode(final IXASTNode node) {
      // A null start sets nothing, so the lookup's value is left as it was; this differs from the
      // empty list set when no earlier node exists.
      if(node != null) {
        // Nodes are appended in the order found, so index 0 is always the node closest to the
        // start and later entries lie further back.
        List<IXASTNode> values = new ArrayList<>();
        // The start node itself never goes into the list; the walk begins with the step taken from
        // it.
        IXASTNode v = node.getPreviousNonWhitespaceAndCommentLeafNode();
        // The loop ends as soon as a step returns null, which is also how an empty result arises
        // when the very first step finds nothing.
        while (v != null) {
          values.add(v);
          // In a direct check the list holds at most one node. For example, if three earlier nodes
          // a, b, c precede the start (c nearest), a direct check yields [c] and a full check
          // yields [c, b, a].
          if (isDirectCheck()) {
            break;
          }
          // Each further step starts from the node just found, not from the original start, so the
          // walk moves strictly backward and visits each node once.
          v = v.getPreviousNonWhitespaceAndCommentLeafNode();
        }
        // The list is set even when it is empty, so a start with nothing before it still produces
        // a value.
        setValue(values);
      }
    }

    // This and all the following handlers differ only in the node type they accept; supporting
    // another start point means adding one more handler of the same shape.
    @Override
    public boolean visit(IXPrimitiveType node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBooleanLiteral node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    // Javadoc nodes are accepted as start points even though the backward walk passes over
    // comments; the skipping applies only to the nodes collected, not to the start.
    @Override
    public boolean visit(IXJavadoc node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNullLiteral node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperKeyword node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocHeader node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    // Starting from a comment gives the nearest non-whitespace, non-comment nodes before that
    // comment, never the comment itself.
    @Override
    public boolean visit(IXCStyleComment node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    // Whitespace nodes are start points too; starting on a space, tab or newline still returns
    // only nodes before it, not the whitespace.
    @Override
    public boolean visit(IXSpace node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXTab node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNewLine node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSemiColon node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXDot node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXComma node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXColon node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXQMark node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXOperator node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXModifierKeyword node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSyntaxKeyword node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXModifier node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXWildcard node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSynchronizedStatementKeyword node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXStaticInitializerKeyword node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagType node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagName node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagValue node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    // The compilation unit can also be a start point; if the step finds nothing before it, the
    // value set is an empty list.
    @Override
    public boolean visit(IXCompilationUnit node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBrace node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXParenthesis node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBracket node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXColonColon node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleType node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXAngleBracket node){
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXVarargs node){
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXMultipleBoundSymbol node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    @Override
    public boolean visit(IXArrow node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }

    // A record declaration is accepted as a start point, so the walk begins from the declaration
    // node itself.
    @Override
    public boolean visit(IXRecordDeclaration node) {
      setPreviousNonWhitespaceAndCommentNode(node);
      return false;
    }
  };

}
