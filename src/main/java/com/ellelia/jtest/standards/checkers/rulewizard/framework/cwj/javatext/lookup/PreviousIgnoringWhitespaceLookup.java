/*
 * Collects the leaf nodes that come before a visited node, passing over whitespace but, unlike the
 * variant that also skips comments, not over comment nodes, and sets them as the lookup's value in
 * the form of a list. The anonymous visitor routes every handled node type through one helper, so
 * the set of handlers is the set of accepted start points. The helper steps backward from the
 * start node, keeping one node in a direct check and the whole chain otherwise.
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
 * Only the step used by the helper separates this lookup from its comment-skipping counterpart;
 * constructor and visitor wiring are the same.
 */
public class PreviousIgnoringWhitespaceLookup extends JavaTextLookup {
  public PreviousIgnoringWhitespaceLookup(String element){
    super(element);
  }

  /**
   * One visitor instance serves every call; results leave it only through setValue in the helper.
   */
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor(){
    return _visitor;
  }

  /**
   * Every handler returns false once the helper has run, which in the usual visitor convention
   * means the node's children are not visited.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    /**
     * Set previous non-whitespace node(s) as the lookup value
     * @param node starting point node
     */
    private void setPreviousNonWhitespaceNode(final IXASTNode node) {
      // With a null start nothing is set, leaving any earlier value in place, whereas a start with
      // no predecessor sets an empty list.
      if(node != null) {
        // The list is filled nearest first, so the first element is the node just before the
        // start.
        List<IXASTNode> values = new ArrayList<>();
        // The first step is taken from the start node, so the start node never appears in its own
        // result.
        IXASTNode v = node.getPreviousNonWhitespaceLeafNode();
        // Ends when a step returns null; if that happens on the first step, the loop body never
        // runs and the list stays empty.
        while (v != null) {
          values.add(v);
          // A direct check keeps only the immediate predecessor. For example, with earlier nodes
          // p, q, r (r nearest) the direct result is [r] and the full result is [r, q, p].
          if (isDirectCheck()) {
            break;
          }
          // The next step is taken from the node just added, so the walk goes back one node at a
          // time without revisiting any.
          v = v.getPreviousNonWhitespaceLeafNode();
        }
        // Set whether or not anything was found, so callers can tell an empty result from a null
        // start.
        setValue(values);
      }
    }

    // All handlers from here on share one shape and differ only in the node type; adding a start
    // point is a matter of adding another handler like these.
    @Override
    public boolean visit(IXPrimitiveType node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBooleanLiteral node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadoc node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNullLiteral node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperKeyword node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocHeader node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    // Because comments are not passed over here, a comment lying just before the start node can be
    // the first entry in the list.
    @Override
    public boolean visit(IXCStyleComment node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    // Starting on whitespace still yields the nodes before it; the whitespace node itself is never
    // part of the result.
    @Override
    public boolean visit(IXSpace node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXTab node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNewLine node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSemiColon node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXDot node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXComma node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXColon node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXQMark node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXOperator node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXModifierKeyword node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSyntaxKeyword node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXModifier node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXWildcard node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSynchronizedStatementKeyword node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXStaticInitializerKeyword node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagType node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagName node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagValue node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    // A compilation unit is accepted as a start point; when nothing lies before it, the value is
    // an empty list.
    @Override
    public boolean visit(IXCompilationUnit node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBrace node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXParenthesis node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBracket node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXColonColon node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleType node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXAngleBracket node){
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXVarargs node){
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXMultipleBoundSymbol node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXArrow node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }

    // A record declaration is a start point as well, so the walk starts from the declaration node
    // rather than from one of its tokens.
    @Override
    public boolean visit(IXRecordDeclaration node) {
      setPreviousNonWhitespaceNode(node);
      return false;
    }
  };

}
