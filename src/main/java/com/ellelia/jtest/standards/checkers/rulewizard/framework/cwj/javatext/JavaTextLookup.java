/*
 * Runs a node through a Java text visitor and reports a result, and maps parser nodes to the node
 * that serves as their Java text context. lookup resets the shared _accept and _value fields, test
 * unwraps any NodeProvider and visits the node, and setValue or setBooleanValue record a result
 * that lookup then returns and clears. toJavaTextContextNode maps one node to a keyword, a name or
 * the node itself. getTextContext instead climbs Java text parents until some ancestor yields a
 * context. Both mappings read useOldImplementationIfPossible, and when it returns true only a
 * smaller set of node kinds is remapped.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXScopeSymbol;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWhitespaces;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IDirectCheck;

import webtool.wizard.Lookup;
import webtool.wizard.NodeProvider;

/**
 * Abstract: a subclass supplies its visitor through getJavaTextLookupVisitor, and lookup reads
 * back whatever result was recorded during the visit.
 */
public abstract class JavaTextLookup extends JavaTextVisitor implements Lookup, IDirectCheck {

  protected JavaTextLookup(String menu) {

  }

  /**
   * Stored for the IDirectCheck contract and read back by isDirectCheck.
   */
  public void setDirectCheck(boolean direct_check) {
    _isDirectCheck = direct_check;
  }

  public boolean isDirectCheck() {
    return _isDirectCheck;
  }

  /**
   * True only if setValue or setBooleanValue ran during the latest lookup, because lookup resets
   * the flag to false before visiting.
   */
  public boolean accepted() {
    return _accept;
  }

  /**
   * Resets both result fields before visiting, so a value from an earlier call cannot leak into
   * this one. It then returns what was set, or null when nothing was set. A null node visits
   * nothing, so the result is null and accepted() is false.
   */
  public Object lookup(Object node) {
    _accept = false;
    _value = null;
    test(node);
    Object lookup_value = _value;
    // Cleared so the instance keeps no reference to the result between calls; accepted() still
    // reflects this call.
    _value = null;
    return lookup_value;
  }

  /**
   * NodeProvider wrappers are unwrapped recursively until a plain node is reached. That node is
   * visited with a NODE visit area and null as the second argument.
   */
  protected void test(Object obj) {
    if (obj != null) {
      if (obj instanceof NodeProvider) {
        test(((NodeProvider)obj).getNode());
      } else {
        visit(obj, null, new IXNode.VisitArea(IXNode.VisitArea.NODE));
      }
    }
  }

  /**
   * Any call, even with null, marks the lookup as accepted. Callers must therefore check
   * accepted() to tell a null answer from no answer.
   */
  protected void setValue(Object v) {
    _value = v;
    _accept = true;
  }

  /**
   * Uses the shared Boolean constants, so lookup returns exactly Boolean.TRUE or Boolean.FALSE.
   */
  protected void setBooleanValue(boolean b) {
    setValue(b ? Boolean.TRUE : Boolean.FALSE);
    _accept = true;
  }

  protected static boolean isSkipNodeType(IXASTNode node) {
    return false;
  }

  /**
   * 根据输入参数计算Java text在BR/DOM中的父类.
   * 
   * @param parent
   *        输入节点
   * @return Java text的父类
   */
  protected IXASTNode toJavaTextContextNode(IXASTNode parent) {
    // A null node maps to null.
    if (parent == null) {
      return null;
    }

    // Read once, so both switches below see the same setting.
    boolean use_old_impl = useOldImplementationIfPossible();

    // context starts as the node itself, so any type no case remaps is returned unchanged. This
    // includes an instance initializer under either mapping.
    int type = parent.getNodeType();
    IXASTNode context = parent;
    // For the parenthesis, bracket, brace and angle bracket cases and the compilation unit, the
    // context is the node itself.
    switch (type) {
      case -105:
        IXParenthesis paraen = (IXParenthesis)parent;
        if (paraen.isOpenScope()) {
          context = parent;
        }
        break;
      case -106:
        IXBracket bracket = (IXBracket)parent;
        if (bracket.isOpenScope()) {
          context = parent;
        }
        context = parent;
        break;
      case -104:
        IXBrace brace = (IXBrace)parent;
        if (brace.isOpenScope()) {
          context = parent;
        }
        break;
      case -140:
        IXAngleBracket angle_bracket = (IXAngleBracket)parent;
        if (angle_bracket.isOpenScope()) {
          context = angle_bracket;
        }
        break;
      case IXASTNode.COMPILATION_UNIT:
        context = parent;
        break;
    }

    // Under the newer mapping, most statements map to their leading keyword, and type, method and
    // record declarations map to their name. Enum, annotation, javadoc and enhanced for nodes map
    // to themselves. For example, an if statement yields its if keyword and a method declaration
    // yields its name node.
    if (!use_old_impl) {
      switch (type) {
        case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
          IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration)parent;
          // An anonymous class maps to its type name node.
          context = anony.getTypeName();
          break;
        case IXASTNode.CATCH_CLAUSE:
          IXCatchClause cclause = (IXCatchClause)parent;
          context = cclause.getCatchKeyword();
          break;
        case IXASTNode.DO_STATEMENT:
          IXDoStatement do_stat = (IXDoStatement)parent;
          context = do_stat.getDoKeyword();
          break;
        case -125:
          IXElseStatement else_stat = (IXElseStatement)parent;
          context = else_stat.getElseKeyword();
          break;
        case IXASTNode.ENHANCED_FOR_STATEMENT:
          IXEnhancedForStatement en_for_stat = (IXEnhancedForStatement)parent;
          context = en_for_stat;
          break;
        case IXASTNode.ENUM_DECLARATION:
          IXEnumDeclaration enum_decl = (IXEnumDeclaration)parent;
          context = enum_decl;
          break;
        case IXASTNode.ENUM_CONSTANT_DECLARATION:
          IXEnumConstantDeclaration enum_con_decl = (IXEnumConstantDeclaration)parent;
          context = enum_con_decl;
          break;
        case -126:
          IXFinallyBlock fblock = (IXFinallyBlock)parent;
          context = fblock.getFinallyKeyword();
          break;
        case IXASTNode.FOR_STATEMENT:
          IXForStatement for_stat = (IXForStatement)parent;
          context = for_stat.getForKeyword();
          break;
        case IXASTNode.IF_STATEMENT:
          IXIfStatement if_stat = (IXIfStatement)parent;
          context = if_stat.getIfKeyword();
          break;
        case IXASTNode.INITIALIZER:
          IXInitializer initializer = (IXInitializer)parent;
          // Only a static initializer maps to its static keyword; an instance initializer keeps
          // the node itself.
          if (initializer.isStaticInitializer()) {
            context = initializer.getOptionalStaticInitializerKeyword();
          }
          break;
        case IXASTNode.JAVADOC:
          IXJavadoc javadoc = (IXJavadoc)parent;
          context = javadoc;
          break;
        case IXASTNode.METHOD_DECLARATION:
          IXMethodDeclaration mdecl = (IXMethodDeclaration)parent;
          context = mdecl.getName();
          break;
        case IXASTNode.SWITCH_CASE:
          IXSwitchCase scase = (IXSwitchCase)parent;
          context = scase.getCaseKeyword();
          break;
        case IXASTNode.SWITCH_STATEMENT:
          IXSwitchStatement sstat = (IXSwitchStatement)parent;
          context = sstat.getSwitchKeyword();
          break;
        case IXASTNode.TRY_STATEMENT:
          IXTryStatement try_stat = (IXTryStatement)parent;
          context = try_stat.getTryKeyword();
          break;
        case IXASTNode.TYPE_DECLARATION:
          IXTypeDeclaration tdecl = (IXTypeDeclaration)parent;
          context = tdecl.getName();
          break;
        case IXASTNode.WHILE_STATEMENT:
          IXWhileStatement whl_stat = (IXWhileStatement)parent;
          context = whl_stat.getWhileKeyword();
          break;
        case IXASTNode.ANNOTATION_TYPE_DECLARATION:
          IXAnnotationTypeDeclaration an_decl = (IXAnnotationTypeDeclaration)parent;
          context = an_decl;
          break;
        case IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION:
          IXAnnotationTypeMemberDeclaration an_member_decl = (IXAnnotationTypeMemberDeclaration)parent;
          context = an_member_decl;
          break;
        case IXASTNode.RECORD_DECLARATION:
          IXRecordDeclaration record = (IXRecordDeclaration)parent;
          context = record.getName();
          break;
        default:
          break;
      }
    }

    return context;
  }

  /**
   * 计算node在javatext中的父节点.
   * 
   * @param node
   *        输入的节点
   * @param include_itself
   *        输入节点是否直接参与计算
   * @return node在javatext中的父节点
   */
  protected IXASTNode getTextContext(IXASTNode node, boolean include_itself) {
    // Stays null until some ancestor matches; if the climb runs out of parents, null is returned.
    IXASTNode context = null;

    if (node == null) {
      return null;
    }

    // Fetched once for the whole climb.
    boolean use_old_impl = useOldImplementationIfPossible();

    IXASTNode parent = node;

    // For ordinary nodes, the climb starts at the node itself only when include_itself is true,
    // otherwise at its Java text parent. Whitespace and non-Javadoc comments ignore
    // include_itself. They start from the nearest preceding node that is neither.
    if (!(node instanceof IXWhitespaces || node instanceof IXNonJavadocComment)) {
      if (!include_itself)
        parent = node.getJavaTextParent();
    } else {
      parent = node.getPreviousNonWhitespaceAndCommentNode();
      if (parent instanceof IXScopeSymbol) {
        IXScopeSymbol symbol = (IXScopeSymbol)parent;
        // In the old mapping, a preceding scope symbol that is not an open scope is stepped over,
        // and the climb starts two Java text levels above it.
        if (use_old_impl) {
          if (!symbol.isOpenScope()) {
            parent = symbol.getJavaTextParent();
            parent = parent.getJavaTextParent();
          }
        }
      }
    }
    // Each pass tests one ancestor against both switches. The first non-null context ends the
    // loop; otherwise the climb moves up one Java text level.
    while (parent != null) {
      int type = parent.getNodeType();
      switch (type) {
        case -149:
          context = parent;
          break;
        case -148:
          context = parent;
          break;
        // An open parenthesis, brace or angle bracket becomes the context, and a closing one lets
        // the climb continue; a bracket becomes the context either way.
        case -105:
          IXParenthesis paraen = (IXParenthesis)parent;
          if (paraen.isOpenScope()) {
            context = parent;
          }
          break;
        case -106:
          IXBracket bracket = (IXBracket)parent;
          if (bracket.isOpenScope()) {
            context = parent;
          }
          context = parent;
          break;
        case -104:
          IXBrace brace = (IXBrace)parent;
          if (brace.isOpenScope()) {
            context = parent;
          }
          break;
        case -140:
          IXAngleBracket angle_bracket = (IXAngleBracket)parent;
          if (angle_bracket.isOpenScope()) {
            context = angle_bracket;
          }
          break;
        case IXASTNode.COMPILATION_UNIT:
          context = parent;
          break;
        // A simple type counts only when it is the 'var' local variable type; any other simple
        // type lets the climb continue.
        case IXASTNode.SIMPLE_TYPE:
          IXSimpleType simpleType = (IXSimpleType)parent;
          if (simpleType.isVar()) { // 'var' local variable type
            context = parent;
          }
          break;
      }

      // Runs after the first switch and can override its result for the same ancestor. Several
      // cases test the original start node's type rather than the ancestor's.
      if (!use_old_impl) {
        switch (type) {
          case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
            IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration)parent;
            context = anony;
            break;
          case IXASTNode.BLOCK:
            IXBlock xBlock = (IXBlock)parent;
            // A block maps to its opening brace rather than to the block itself.
            context = xBlock.getOpenBrace();
            break;
          case IXASTNode.CATCH_CLAUSE:
            IXCatchClause cclause = (IXCatchClause)parent;
            context = cclause;
            break;
          case IXASTNode.DO_STATEMENT:
            IXDoStatement do_stat = (IXDoStatement)parent;
            context = do_stat;
            break;
          case -125:
            IXElseStatement else_stat = (IXElseStatement)parent;
            // When the start node has the type code of the parenthesis case, the else statement
            // itself is the context.
            if (node.getNodeType() == -105) {
              context = else_stat;
              break;
            }
            // A start node inside the control statement's parenthesized block maps to that block's
            // opening parenthesis. Outside it, or when there is no such block, the else statement
            // is the context.
            IXParenthesizedBlock xParenthesizedBlock = else_stat.getParenthesizedBlockOfControlStatement();
            if (xParenthesizedBlock != null) {
              if (xParenthesizedBlock.contain(node, true)) {
                context = xParenthesizedBlock.getOpenParenthesis();
                break;
              } else {
                context = else_stat;
                break;
              }
            }
            else {
              context = else_stat;
              break;
            }
          case -126:
            IXFinallyBlock fblock = (IXFinallyBlock)parent;
            context = fblock;
            break;
          case IXASTNode.FOR_STATEMENT:
            IXForStatement for_stat = (IXForStatement)parent;
            // Same pattern as else: a start node inside the for statement's parenthesized block
            // maps to its opening parenthesis. A node outside it maps to the for statement.
            if (node.getNodeType() == -105) {
              context = for_stat;
              break;
            }
            xParenthesizedBlock = for_stat.getParenthesizedBlock();
            if (xParenthesizedBlock.contain(node, true)) {
              context = xParenthesizedBlock.getOpenParenthesis();
              break;
            } else {
              context = for_stat;
              break;
            }
          case IXASTNode.ENHANCED_FOR_STATEMENT:
            IXEnhancedForStatement en_for_stat = (IXEnhancedForStatement)parent;
            // Same rule as the for statement, applied to the enhanced for's parenthesized block.
            if (node.getNodeType() == -105) {
              context = en_for_stat;
              break;
            }
            xParenthesizedBlock = en_for_stat.getParenthesizedBlock();
            if (xParenthesizedBlock.contain(node, true)) {
              context = xParenthesizedBlock.getOpenParenthesis();
              break;
            } else {
              context = en_for_stat;
              break;
            }
          case IXASTNode.WHILE_STATEMENT:
            IXWhileStatement whl_stat = (IXWhileStatement)parent;
            // Same rule as the for statement, applied to the while condition's parenthesized
            // block.
            if (node.getNodeType() == -105) {
              context = whl_stat;
              break;
            }
            xParenthesizedBlock = whl_stat.getParenthesizedBlock();
            if (xParenthesizedBlock.contain(node, true)) {
              context = xParenthesizedBlock.getOpenParenthesis();
              break;
            } else {
              context = whl_stat;
              break;
            }
          case IXASTNode.IF_STATEMENT:
            IXIfStatement if_stat = (IXIfStatement)parent;
            // Same rule as the for statement. For example, a node within the if's parenthesized
            // block yields its opening parenthesis, and a node in an unrelated part of the if
            // yields the if statement.
            if (node.getNodeType() == -105) {
              context = if_stat;
              break;
            }
            xParenthesizedBlock = if_stat.getParenthesizedBlock();
            if (xParenthesizedBlock.contain(node, true)) {
              context = xParenthesizedBlock.getOpenParenthesis();
              break;
            } else {
              context = if_stat;
              break;
            }
          case IXASTNode.INITIALIZER:
            IXInitializer initializer = (IXInitializer)parent;
            // An instance initializer sets nothing, so the climb moves on to its parent.
            if (initializer.isStaticInitializer()) {
              context = initializer;
            }
            break;
          case IXASTNode.JAVADOC:
            IXJavadoc javadoc = (IXJavadoc)parent;
            context = javadoc;
            break;
          case IXASTNode.METHOD_DECLARATION:
            IXMethodDeclaration mdecl = (IXMethodDeclaration)parent;
            // A brace start node maps to the declaration itself. Any other start node maps to the
            // body's opening brace, or to the declaration when it has no body.
            if (node.getNodeType() == -104) {
              context = mdecl;
              break;
            }
            context = mdecl.getBody() != null ? mdecl.getBody().getOpenBrace() : mdecl;
            break;
          case IXASTNode.SWITCH_CASE:
            IXSwitchCase scase = (IXSwitchCase)parent;
            context = scase;
            break;
          case IXASTNode.SWITCH_STATEMENT:
            IXSwitchStatement sstat = (IXSwitchStatement)parent;
            // A start node with the brace case's type code maps to the switch statement; any other
            // start node maps to the switch's opening brace.
            if (node.getNodeType() == -104) {
              context = sstat;
              break;
            }
            context = sstat.getOpenBrace();
            break;
          case IXASTNode.TRY_STATEMENT:
            IXTryStatement try_stat = (IXTryStatement)parent;
            context = try_stat;
            break;
          case IXASTNode.TYPE_DECLARATION:
            IXTypeDeclaration tdecl = (IXTypeDeclaration)parent;
            // Same split as the switch statement: a brace start node yields the declaration, any
            // other yields its opening brace.
            if (node.getNodeType() == -104) {
              context = tdecl;
              break;
            }
            context = tdecl.getOpenBrace();
            break;
          case IXASTNode.ENUM_DECLARATION:
            IXEnumDeclaration enum_decl = (IXEnumDeclaration)parent;
            context = enum_decl;
            break;
          case IXASTNode.ENUM_CONSTANT_DECLARATION:
            IXEnumConstantDeclaration enum_con_decl = (IXEnumConstantDeclaration)parent;
            context = enum_con_decl;
            break;

          case IXASTNode.ANNOTATION_TYPE_DECLARATION:
            IXAnnotationTypeDeclaration an_decl = (IXAnnotationTypeDeclaration)parent;
            context = an_decl;
            break;
          case IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION:
            IXAnnotationTypeMemberDeclaration an_member_decl = (IXAnnotationTypeMemberDeclaration)parent;
            context = an_member_decl;
            break;
          case IXASTNode.RECORD_DECLARATION:
            IXRecordDeclaration record_decl = (IXRecordDeclaration)parent;
            context = record_decl;
            break;
          default:
            break;
        }
      }

      // The first ancestor that produced a context wins; otherwise climb one Java text level and
      // test again.
      if (context != null) {
        break;
      }
      parent = parent.getJavaTextParent();
    }
    return context;
  }

  /**
   * Final: subclasses provide their visitor only through getJavaTextLookupVisitor.
   */
  @Override
  protected final AbstractJavaTextVisitor getAbstractJavaTextVisitor() {
    return getJavaTextLookupVisitor();
  }

  /**
   * Supplies the visitor that getAbstractJavaTextVisitor hands to the JavaTextVisitor base.
   */
  protected abstract JavaTextLookupVisitor getJavaTextLookupVisitor();

  /**
   * Per-call result state: lookup resets both fields and setValue sets both.
   */
  private boolean _accept = false;
  private Object _value = null;
  /**
   * False until setDirectCheck is called.
   */
  private boolean _isDirectCheck;
}
