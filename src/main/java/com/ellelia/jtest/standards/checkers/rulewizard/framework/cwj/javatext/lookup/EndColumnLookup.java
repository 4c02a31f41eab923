/*
 * Answers a rule's "end column" query by storing the visited node's own end column with setValue.
 * A single private visitor does the work, and each of its visit handlers passes the node to one
 * helper that reads getEndColumn(). No parent walk is involved, so syntax keywords report their
 * own column. The handled types also include the compilation unit and comment lines, which
 * ContextLookup has no handlers for. Every handler returns false after storing the column.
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
 * @ui.interface
 *
 * This class sets the report end column to the column field of one symbol.
 */
public class EndColumnLookup extends JavaTextLookup {

  /**
   * The menu string is handed to JavaTextLookup unchanged; the visitor field is the only other
   * state.
   */
  public EndColumnLookup(String menu){
    super(menu);
  }

  /**
   * The same visitor instance is returned on every call.
   */
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  /**
   * Stateless visitor; its only effect is the setValue call in setColumn.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    // The null check means a null node leaves any earlier value in place instead of clearing it.
    private void setColumn(IXASTNode node) {
      if(node!=null){
        // The value is the node's end column as reported by the parser node, stored with no
        // adjustment or offset.
        setValue(node.getEndColumn());
      }
    }

    // Each handler from here on passes its node straight to setColumn and returns false. They
    // differ only in the node type that selects the overload.
    public boolean visit(IXPrimitiveType   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXCharacterLiteral   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXStringLiteral   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXBooleanLiteral   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXJavadoc   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXNullLiteral   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXNumberLiteral   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXSimpleName   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXSuperKeyword   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXThisKeyword   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXJavadocHeader   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXJavadocTag   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXCStyleComment   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXSingleLineComment   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXSpace   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXTab   node) {
      setColumn(node);
      return false;
    }

    // A newline token reports its own end column, just like any visible token.
    public boolean visit(IXNewLine   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXBrace   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXParenthesis   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXBracket   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXColonColon   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXSimpleType   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXSemiColon   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXDot   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXComma   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXColon   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXQMark   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXOperator   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXModifierKeyword   node) {
      setColumn(node);
      return false;
    }

    // Unlike ContextLookup, a syntax keyword is not redirected to its parent here; the keyword's
    // own end column is reported.
    public boolean visit(IXSyntaxKeyword   node) {
      setColumn(node);
      return false;
    }

    // The compilation unit is handled here, so it reports its own end column; ContextLookup
    // declares no handler for this type.
    public boolean visit(IXCompilationUnit   node) {
      setColumn(node);
      return false;
    }

    // For a whole line, the value is the line node's own end column, not that of its last token.
    public boolean visit(IXLine   node) {
      setColumn(node);
      return false;
    }

    // Comment lines have a handler here but none in ContextLookup.
    public boolean visit(IXCommentLine   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXModifier   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXWildcard   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXSynchronizedStatementKeyword   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXStaticInitializerKeyword   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXJavadocTagType   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXJavadocTagName   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXJavadocTagValue   node) {
      setColumn(node);
      return false;
    }

    // Angle brackets, reference separators, varargs and bound symbols are all handled in the same
    // way as the tokens above.
    public boolean visit(IXAngleBracket   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXJavadocRefSeparator   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXVarargs   node) {
      setColumn(node);
      return false;
    }

    public boolean visit(IXMultipleBoundSymbol   node) {
      setColumn(node);
      return false;
    }
    
    // Arrows report their own end column like any other token.
    public boolean visit(IXArrow node) {
      setColumn(node);
      return false;
    }
    
    // A record declaration reports the end column of the whole declaration node, not of its name.
    public boolean visit(IXRecordDeclaration node) {
      setColumn(node);
      return false;
    }
    
  };
}
