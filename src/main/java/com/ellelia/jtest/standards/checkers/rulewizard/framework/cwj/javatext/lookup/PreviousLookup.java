/*
 * Collects the nodes that come before the visited node and stores them as this lookup's value,
 * nearest first. Each visit overload hands its node to setPreviousNode, which chooses a walk by
 * the parser's numeric node type. Line nodes walk back through getPreviousLine. Comment lines and
 * Javadoc parts walk back through getPreviousNode. Everything else walks back through
 * getPreviousLeafNode. Each walk follows its link until it returns null, and when isDirectCheck()
 * is true it stops after the first element, so the list then holds at most one node. The result
 * leaves the visitor only through setValue.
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
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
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

import java.util.ArrayList;
import java.util.List;

/**
 * PreviousNode进行对象检查的查找器,获取PreviousNode属性的值
 * 
 * 
 */
public class PreviousLookup extends JavaTextLookup {
  /**
   * The menu string is passed unchanged to JavaTextLookup; this class adds no state of its own to
   * it.
   */
  public PreviousLookup(String menu) {
    super(menu);
  }

  /**
   * Returns the single visitor held in _visitor, which is built when this lookup is constructed.
   */
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  /**
   * The anonymous visitor keeps no fields; each walk builds a fresh list and hands it over through
   * setValue.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    private void previousLines(IXLine node) {
      List<IXLine> lineList = new ArrayList<IXLine>();
      IXLine lineNode = node.getPreviousLine();
      // The walk starts from the line before the node, so the visited line itself is never in the
      // list.
      while (null != lineNode) {
        lineList.add(lineNode);
        // The check comes after the add, so direct mode still records the nearest line before
        // stopping.
        if (isDirectCheck()) {
          break;
        }
        lineNode = lineNode.getPreviousLine();
      }
      setValue(lineList);
    }

    // Steps through leaf nodes rather than whole subtrees, so the list holds single tokens in
    // reverse source order. A node with no earlier leaf sets an empty list.
    private void previousTokens(IXASTNode node) {
      List<IXASTNode> tokenList = new ArrayList<IXASTNode>();
      IXASTNode t = node.getPreviousLeafNode();
      while (null != t) {
        tokenList.add(t);
        if (isDirectCheck()) {
          break;
        }
        t = t.getPreviousLeafNode();
      }
      setValue(tokenList);
    }

    // Uses getPreviousNode instead of getPreviousLine, and the list is typed as IXASTNode rather
    // than IXLine. Its contents are therefore whatever the parser links before a comment line.
    private void previousCommentLine(IXCommentLine node) {
      List<IXASTNode> tokenList = new ArrayList<IXASTNode>();
      IXASTNode t = node.getPreviousNode();
      while (null != t) {
        tokenList.add(t);
        if (isDirectCheck()) {
          break;
        }
        t = t.getPreviousNode();
      }
      setValue(tokenList);
    }

    // The null guard means a null node sets no value at all. A node with no predecessor still sets
    // an empty list.
    private void previousJavadocTag(IXASTNode node) {
      if (node != null) {
        List<IXASTNode> tokenList = new ArrayList<IXASTNode>();
        IXASTNode t = node.getPreviousNode();
        while (t != null) {
          tokenList.add(t);
          if (isDirectCheck()) {
            break;
          }
          t = t.getPreviousNode();
        }
        setValue(tokenList);
      }
    }

    // Follows the same getPreviousNode walk as previousJavadocTag, including the null guard and
    // the direct-check stop.
    private void previousJavadocElement(IXASTNode node) {
      if (node != null) {
        List<IXASTNode> tokenList = new ArrayList<IXASTNode>();
        IXASTNode t = node.getPreviousNode();
        while (t != null) {
          tokenList.add(t);
          if (isDirectCheck()) {
            break;
          }
          t = t.getPreviousNode();
        }
        setValue(tokenList);
      }
    }

    // dispatch on the parser's node type codes
    private void setPreviousNode(IXASTNode node) {
      // A null node returns without calling setValue, so the lookup's value is left as it was.
      if (node != null) {
        // Branches compare getNodeType() with fixed codes. The casts in the first two branches
        // require that a node carrying that code is of the cast type, or a ClassCastException
        // follows.
        if (node.getNodeType() == -121) {
          previousLines(((IXLine) node));
        }
        else if (node.getNodeType() == -135) {
          previousCommentLine(((IXCommentLine) node));
        }
        else if (node.getNodeType() == -117
            || node.getNodeType() == -118) {
          previousJavadocElement(node);
        }
        else if (node.getNodeType() == -131 || node.getNodeType() == -132
            || node.getNodeType() == -133) {
          previousJavadocTag(node);
        }
        else {
          // Every type whose code matches none of the branches above, including nodes visited as
          // lines or comment lines, gets its previous leaf tokens.
          previousTokens(node);
        }
      }
    }

    // Every visit overload forwards to setPreviousNode, so the walk is chosen by the node's type
    // code, not by which overload ran.
    public boolean visit(IXPrimitiveType node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXCharacterLiteral node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXStringLiteral node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXBooleanLiteral node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXJavadoc node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXNullLiteral node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXNumberLiteral node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSimpleName node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSuperKeyword node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXThisKeyword node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXJavadocHeader node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXJavadocTag node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXCStyleComment node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSingleLineComment node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSpace node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXTab node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXNewLine node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXBrace node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXParenthesis node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXBracket node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXColonColon node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSimpleType node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSemiColon node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXDot node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXComma node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXColon node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXQMark node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXOperator node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXModifierKeyword node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSyntaxKeyword node) {
      setPreviousNode(node);
      return false;
    }

    // An IXLine reaches previousLines only if its getNodeType() equals the line code tested in
    // setPreviousNode. Otherwise it is walked as leaf tokens.
    public boolean visit(IXLine node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXModifier node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXWildcard node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXSynchronizedStatementKeyword node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXStaticInitializerKeyword node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXJavadocTagType node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXJavadocTagName node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXJavadocTagValue node) {
      setPreviousNode(node);
      return false;
    }

    // Comment lines are routed the same way, by type code, so only a matching code leads to
    // previousCommentLine.
    public boolean visit(IXCommentLine node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXAngleBracket node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXJavadocRefSeparator node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXVarargs node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXMultipleBoundSymbol node) {
      setPreviousNode(node);
      return false;
    }

    public boolean visit(IXArrow node) {
      setPreviousNode(node);
      return false;
    }

    // A record declaration is a whole declaration node. Unless its code is one of those listed in
    // setPreviousNode, the walk starts from its getPreviousLeafNode.
    public boolean visit(IXRecordDeclaration node) {
      setPreviousNode(node);
      return false;
    }
  };
}
