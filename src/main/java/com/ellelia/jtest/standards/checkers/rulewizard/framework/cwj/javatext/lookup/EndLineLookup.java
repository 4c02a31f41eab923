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
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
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

/**
 * Lookup that reports where a matched node ends as its line node, taken from getEndLineNode,
 * not as a character position. Each supported node type has its own visit handler below, and all
 * of them go through one helper so they record the value the same way.
 */
public class EndLineLookup extends JavaTextLookup {

  /**
   * The menu string is passed unchanged to JavaTextLookup.
   */
  public EndLineLookup(String menu) {
    super(menu);
  }

  /**
   * Always returns the same visitor instance, created once per lookup object, so any state the
   * visitor keeps is shared by every use of this lookup.
   */
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  /**
   * @return what is recorded for a matched node: the line where it ends
   */
  protected Object valueOf(IXASTNode node) {
    return node.getEndLineNode();
  }
  
  /**
   * Instance field initializers run only after super(menu) returns, so this field is still null
   * while the JavaTextLookup constructor runs. A call to getJavaTextLookupVisitor from there would
   * get null.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    // This is the only place the handlers store a result, so changing what is recorded for an end
    // line needs only this method.
    private void setLineNode(IXASTNode node) {
      // A null node sets nothing and leaves any earlier value in place.
      if (node != null) {
        // Qualified with the outer class so the value lands on this lookup, even if the visitor
        // type declares its own setValue.
        EndLineLookup.this.setValue(valueOf(node));
      }
    }

    // Every handler records the node through setLineNode and then returns false. A node type with
    // no handler here is never recorded by this visitor, so a new type needs its own handler in
    // the same form.
    public boolean visit(IXPrimitiveType node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXCharacterLiteral node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXStringLiteral node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXBooleanLiteral node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXJavadoc node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXNullLiteral node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXNumberLiteral node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXSimpleName node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXSuperKeyword node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXThisKeyword node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXJavadocHeader node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXJavadocTag node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXCStyleComment node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXSingleLineComment node) {
      setLineNode(node);
      return false;
    }

    // Whitespace tokens (space, tab, newline) are handled as well, so a lookup on layout text
    // still yields an end line.
    public boolean visit(IXSpace node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXTab node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXNewLine node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXBrace node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXParenthesis node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXBracket node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXColonColon node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXSimpleType node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXSemiColon node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXDot node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXComma node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXColon node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXQMark node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXOperator node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXModifierKeyword node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXSyntaxKeyword node) {
      setLineNode(node);
      return false;
    }

    public boolean visit(IXModifier node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXWildcard node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXSynchronizedStatementKeyword node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXStaticInitializerKeyword node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXJavadocTagType node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXJavadocTagName node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXJavadocTagValue node) {
      setLineNode(node);
      return false;
    }
    
    // Handling the compilation unit lets the lookup answer for the whole file, not only for single
    // tokens.
    public boolean visit(IXCompilationUnit node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXLine node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXCommentLine node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXAngleBracket node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXJavadocRefSeparator node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXVarargs node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXMultipleBoundSymbol node) {
      setLineNode(node);
      return false;
    }
    
    public boolean visit(IXArrow node) {
      setLineNode(node);
      return false;
    }
    
  // Handled the same way as the token nodes above: the record's own end line is recorded and
  // false is returned.
  public boolean visit(IXRecordDeclaration node) {
      setLineNode(node);
      return false;
    }
    
  };
}
