/*
 * Answers a rule's "context" query for a Java text node by collecting the node's enclosing context
 * nodes into a list and storing that list with setValue. Only the node types that have a visit
 * handler in the private visitor are answered. Every handler except the one for syntax keywords
 * passes its node to one shared routine. That routine climbs through getTextContext and keeps the
 * nodes that toJavaTextContextNode maps to non-null. A syntax keyword starts the climb from its
 * Java text parent instead of from itself. When isDirectCheck() is true, the climb stops at the
 * first kept node.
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
 * @ui.interface
 *
 * This class sets the report context to the value that depend upon an input.
 * For java text trees, nodes are counted the same as other tree. However
 * some leaf nodes are ignored. For java text leaf nodes that can be ignored,
 * please refer to <code>JavaTextLookup#toJavaTextContextNode(IXASTNode node)</code>.
 * All items are numbered with 0 level but {@link IXSyntaxKeyword} type that
 * is numbered with 1 level.
 */
public class ContextLookup extends JavaTextLookup {


  /**
   * The menu string is handed to JavaTextLookup unchanged; this class keeps no state of its own
   * besides the visitor.
   */
  public ContextLookup(String menu) {
    super(menu);
  }

  /**
   * The same visitor instance is returned on every call, so the whole lookup goes through one
   * visitor object.
   */
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }

  /**
   * Anonymous visitor that turns each handled node type into a context list; it has no fields, and
   * its only output is the setValue call in setContext.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    
    
    // The list is filled outward, with the nearest context first. For example, suppose
    // getTextContext yields A, then B, then null, and toJavaTextContextNode maps A to null and B
    // to B2. The result is then [B2]. With direct check on, the result is still [B2], because the
    // size check only breaks once a node has been added. A null node leaves the previous value
    // untouched.
    private void setContext(IXASTNode node) {
      if(node !=null){
        // Raw list; it only ever receives the IXASTNode results of toJavaTextContextNode.
        List list = new ArrayList();
        // The climb starts one step above the node, so the visited node itself is never put in the
        // list.
        IXASTNode parent =getTextContext(node,false);
        
        while(parent !=null){
          // A null result marks an ignored context; that context is skipped, but the climb goes on
          // from it rather than stopping.
          IXASTNode pn = toJavaTextContextNode(parent);
          
          if(pn!=null){
            list.add(pn);
          }
          
          // Checked after every step, so under direct check the loop ends on the first non-null
          // context, not on the first step.
          if(isDirectCheck()&& list.size() == 1) {
            break;
          }
          
          // Advancing from the raw parent, not from its converted form, keeps the climb on the
          // getTextContext chain.
          parent =getTextContext(parent,false);
        }
        
        // Reached for every non-null node, so a node with no usable context gets an empty list
        // rather than no value.
        setValue(list);
      }
    }

    




    // Like most handlers below, this passes the node straight to setContext and returns false.
    public boolean visit(IXPrimitiveType   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXCharacterLiteral   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXStringLiteral   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXBooleanLiteral   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXJavadoc   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXNullLiteral   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXNumberLiteral   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXSimpleName   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXSuperKeyword   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXThisKeyword   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXJavadocHeader   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXJavadocTag   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXCStyleComment   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXSingleLineComment   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXSpace   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXTab   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXNewLine   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXBrace   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXParenthesis   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXBracket   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXColonColon   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXSimpleType   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXSemiColon   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXDot   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXComma   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXColon   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXQMark   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXOperator   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXModifierKeyword   node) {
      setContext(node);
      return false;
    }

    // Syntax keywords are counted one level higher than other nodes: the climb begins from the
    // keyword's Java text parent. The parent itself is therefore never in the list, and the list
    // starts with the parent's own context.
    public boolean visit(IXSyntaxKeyword   node) {
      IXASTNode parent= node.getJavaTextParent();
      
      // A keyword without a Java text parent sets no value at all, unlike other nodes, which
      // always get a list.
      if(parent!=null){
        setContext(parent);
      }
      
      return false;
    }

    // Whole lines are handled like single tokens, so their context list also starts above the
    // line.
    public boolean visit(IXLine   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXModifier   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXWildcard   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXSynchronizedStatementKeyword   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXStaticInitializerKeyword   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXJavadocTagType   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXJavadocTagName   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXJavadocTagValue   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXAngleBracket   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXJavadocRefSeparator   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXVarargs   node) {
      setContext(node);
      return false;
    }

    public boolean visit(IXMultipleBoundSymbol   node) {
      setContext(node);
      return false;
    }

    
    // Arrows and record declarations follow the same pattern as the leaf handlers above.
    public boolean visit(IXArrow node) {
      setContext(node);
      return false;
    }
    
    public boolean visit(IXRecordDeclaration node) {
      setContext(node);
      return false;
    }
    
  };

}
