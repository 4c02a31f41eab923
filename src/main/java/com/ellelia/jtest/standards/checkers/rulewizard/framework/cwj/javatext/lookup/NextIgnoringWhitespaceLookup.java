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
import com.ellelia.jtest.parser.api.java.IXScopeSymbol;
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

public class NextIgnoringWhitespaceLookup extends JavaTextLookup {
  public NextIgnoringWhitespaceLookup(String element){
    super(element);
  }

  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor(){
    return _visitor;
  }

  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor(){
    private void setNextNonWhitespaceNode(IXASTNode node){
      if (node != null) {
        if (useOldImplementationIfPossible()) {
          setNextNonWhitespaceNodeWithOldImpl(node);
        }
        else {
          List<IXASTNode> values = new ArrayList<>();
          IXASTNode v = node.getNextNonWhitespaceLeafNode();
          while (v != null) {
            values.add(v);
            if (isDirectCheck()) {
              break;
            }
            v = v.getNextNonWhitespaceLeafNode();
          }
          setValue(values);
        }
      } 
    }

    private boolean withInSameAndSubContext(IXASTNode context1, IXASTNode context2) {
      if (context1 == null || context2 == null) {
        return false;
      }

      if (context1 instanceof IXScopeSymbol) {
        context1 = context1.getParent();
      }
      if (context2 instanceof IXScopeSymbol) {
        context2 = context2.getParent();
      }

      int sp1 = context1.getStartPosition();
      int ep1 = context1.getEndPosition();
      int sp2 = context2.getStartPosition();
      int ep2 = context2.getEndPosition();
      return sp1 <= sp2 && ep1 >= ep2;
    }

    private void setNextNonWhitespaceNodeWithOldImpl(IXASTNode node) {
      List<IXASTNode> values = new ArrayList<>();
      IXASTNode context = node;
      if (node instanceof IXScopeSymbol) {
        IXScopeSymbol baseSymbol = (IXScopeSymbol) node;
        if (!baseSymbol.isOpenScope()) {
          context = baseSymbol.getJavaTextParent();
        }
      }
      context = getTextContext(context, false);
      context = toJavaTextContextNode(context);

      IXASTNode current = null;
      if (node instanceof IXScopeSymbol) {
        IXScopeSymbol baseSymbol = (IXScopeSymbol) node;
        if (baseSymbol.isOpenScope()) {
          current = baseSymbol.getCorrespondingCloseScope();
        }
      }
      if (current == null) {
        current = node.getNextNonWhitespaceLeafNode();
      }
      while (current != null) {
        IXASTNode currentContext = current;
        if (current instanceof IXScopeSymbol) {
          IXScopeSymbol baseSymbol = (IXScopeSymbol) current;
          if (!baseSymbol.isOpenScope()) {
            currentContext = baseSymbol.getJavaTextParent();
          }
        }
        if (!withInSameAndSubContext(context, toJavaTextContextNode(getTextContext(currentContext, false)))) {
          break;
        }

        if (current.getNodeType() != -115) {
          values.add(current);
          if (isDirectCheck()) {
            break;
          }
          // an opening scope symbol jumps straight to its closing counterpart
          if (current instanceof IXScopeSymbol) {
            IXScopeSymbol baseSymbol = (IXScopeSymbol) current;
            if (baseSymbol.isOpenScope()) {
              current = baseSymbol.getCorrespondingCloseScope();
              continue;
            }
          }
        }
        current = current.getNextNonWhitespaceLeafNode();
      }
      setValue(values);
    }

    @Override
    public boolean visit(IXPrimitiveType node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBooleanLiteral node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadoc node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNullLiteral node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperKeyword node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocHeader node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXCStyleComment node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSpace node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXTab node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXNewLine node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSemiColon node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXDot node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXComma node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXColon node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXQMark node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXOperator node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXModifierKeyword node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSyntaxKeyword node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXModifier node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXWildcard node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSynchronizedStatementKeyword node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXStaticInitializerKeyword node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagType node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagName node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTagValue node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXCompilationUnit node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBrace node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXParenthesis node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXBracket node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXColonColon node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleType node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXAngleBracket node){
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXVarargs node){
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXMultipleBoundSymbol node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXArrow node) {
      setNextNonWhitespaceNode(node);
      return false;
    }

    @Override
    public boolean visit(IXRecordDeclaration node){
      setNextNonWhitespaceNode(node);
      return false;
    }
  };

}
