/*
 * Supplies a JavaTextLookup whose visitor records the output string of Java syntax nodes as the
 * lookup's value. These nodes include literals, names, keywords, punctuation, whitespace, comments
 * and Javadoc pieces. The lookup itself only passes its menu string up to JavaTextLookup and hands
 * out one visitor, built once for each lookup object. Every handler in that visitor forwards its
 * node to a shared helper, which stores the node's output string through the enclosing lookup's
 * setValue, and then returns false. Node kinds with no handler here get the behavior inherited
 * from JavaTextLookupVisitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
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
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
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
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Lookup for all testable items.
 */
public class ValuesLookup extends JavaTextLookup {

  /**
   * The menu string is not used here; it goes straight to the JavaTextLookup constructor.
   */
  public ValuesLookup(final String menu) {
    super(menu);
  }

  /**
   * @see com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup#getJavaTextLookupVisitor()
   */
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    // Returns the same visitor object on every call. It comes from the field initializer below,
    // which runs after super(menu) returns.
    return _visitor;
  }

  /**
   * One anonymous visitor serves every use of this lookup. It declares no fields of its own, so a
   * visit's only effect here is the value written into the enclosing ValuesLookup.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {

    // A null node is ignored and the current value is left as it was; otherwise the node's output
    // string becomes the value.
    private void setName(final IXASTNode name) {
      if (name != null) {
        // The qualified ValuesLookup.this reaches setValue on the enclosing lookup from inside the
        // anonymous class; the value passed is a String, not the node.
        ValuesLookup.this.setValue(name.getOutputString());
      }
    }

    // Every handler from here on follows one pattern: hand the node to setName, then return false.
    // Supporting a new node kind means adding another method of this shape.
    public boolean visit(IXPrimitiveType node) {
      setName(node);
      return false;
    }

    public boolean visit(IXCharacterLiteral node) {
      setName(node);
      return false;
    }

    public boolean visit(IXStringLiteral node) {
      setName(node);
      return false;
    }

    public boolean visit(IXBooleanLiteral node) {
      setName(node);
      return false;
    }

    // The whole Javadoc node reports its full output string; its header, tag and tag parts also
    // have their own handlers further down.
    public boolean visit(IXJavadoc node) {
      setName(node);
      return false;
    }

    public boolean visit(IXNullLiteral node) {
      setName(node);
      return false;
    }

    public boolean visit(IXNumberLiteral node) {
      setName(node);
      return false;
    }

    public boolean visit(IXSimpleName node) {
      setName(node);
      return false;
    }

    public boolean visit(IXSuperKeyword node) {
      setName(node);
      return false;
    }

    public boolean visit(IXThisKeyword node) {
      setName(node);
      return false;
    }

    public boolean visit(IXJavadocHeader node) {
      setName(node);
      return false;
    }

    public boolean visit(IXJavadocTag node) {
      setName(node);
      return false;
    }

    public boolean visit(IXCStyleComment node) {
      setName(node);
      return false;
    }

    public boolean visit(IXSingleLineComment node) {
      setName(node);
      return false;
    }

    // Whitespace nodes are recorded too, so a space, tab or newline yields its own text as the
    // value.
    public boolean visit(IXSpace node) {
      setName(node);
      return false;
    }

    public boolean visit(IXTab node) {
      setName(node);
      return false;
    }

    public boolean visit(IXNewLine node) {
      setName(node);
      return false;
    }

    public boolean visit(IXBrace node) {
      setName(node);
      return false;
    }

    public boolean visit(IXParenthesis node) {
      setName(node);
      return false;
    }

    public boolean visit(IXBracket node) {
      setName(node);
      return false;
    }

    public boolean visit(IXColonColon node) {
      setName(node);
      return false;
    }

    public boolean visit(IXSimpleType node) {
      setName(node);
      return false;
    }

    public boolean visit(IXSemiColon node) {
      setName(node);
      return false;
    }

    public boolean visit(IXDot node) {
      setName(node);
      return false;
    }

    public boolean visit(IXComma node) {
      setName(node);
      return false;
    }

    public boolean visit(IXColon node) {
      setName(node);
      return false;
    }

    public boolean visit(IXQMark node) {
      setName(node);
      return false;
    }

    public boolean visit(IXOperator node) {
      setName(node);
      return false;
    }

    public boolean visit(IXModifierKeyword node) {
      setName(node);
      return false;
    }

    public boolean visit(IXSyntaxKeyword node) {
      setName(node);
      return false;
    }

    // Line and modifier nodes go through the same helper, so their whole output string becomes the
    // value.
    public boolean visit(IXLine node) {
      setName(node);
      return false;
    }

    public boolean visit(IXModifier node) {
      setName(node);
      return false;
    }

    public boolean visit(IXWildcard node) {
      setName(node);
      return false;
    }

  // Despite the outer indentation, this handler and the ones after it are still members of the
  // anonymous visitor, because the class body closes only after the last of them. Here, setName
  // resolves to the helper above.
  public boolean visit(IXSynchronizedStatementKeyword node) {
    setName(node);
    return false;
  }

  public boolean visit(IXStaticInitializerKeyword node) {
    setName(node);
    return false;
  }

  public boolean visit(IXJavadocTagType node) {
    setName(node);
    return false;
  }

  public boolean visit(IXJavadocTagName node) {
    setName(node);
    return false;
  }

  public boolean visit(IXJavadocTagValue node) {
    setName(node);
    return false;
  }

  public boolean visit(IXCommentLine node) {
    setName(node);
    return false;
  }

  public boolean visit(IXArrow node) {
    setName(node);
    return false;
  }

  };
}
