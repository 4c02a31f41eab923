/*
 * Static helpers that build keyword nodes at the next input position and parse them against the
 * source. Each parseX... method creates its node with a location starting at
 * current_position.getNextPosition() and sized to the expected text, or 0 for modifiers. It then
 * hands the node to parserKeyword, which runs current.parse, returns null if the node came out
 * invalid, and otherwise updates the caller's RecordPosition from the parse result.
 * parseXExtendedModifierKeyword also parses a list of modifiers under one keyword node and
 * collects the SuppressWarnings string values of single-member annotations.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXKeyword;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A keywords parser used to parse Java keywords.
 */
final class XKeywordParser {

  //
  // Confine the constructor, used as utility only.
  //

  private XKeywordParser() {
  }

  /**
   * syntax_keyword must be non-null, because its length sizes the location; a null result means
   * the keyword was not matched.
   */
  static XSyntaxKeyword parseXSyntaxKeyword(XJavaResolver resolver, RecordPosition current_position, XASTNode current,
      IXASTNode javatext_parent, String syntax_keyword) throws InvalidSyntaxException {
    return (XSyntaxKeyword) parserKeyword(resolver, current_position, current, javatext_parent, syntax_keyword,
        new XSyntaxKeyword(resolver.getXAST(), current, new XNodeLocation(current_position.getNextPosition(), false,
            current_position.getNextPosition(), false, syntax_keyword.length(), true), false));
  }

  static XStaticInitializerKeyword parseXStaticInitializerKeyword(XJavaResolver resolver,
      RecordPosition current_position, XASTNode current, IXASTNode javatext_parent) throws InvalidSyntaxException {
    return (XStaticInitializerKeyword) parserKeyword(resolver, current_position, current, javatext_parent, "static", //$NON-NLS-1$
        new XStaticInitializerKeyword(resolver.getXAST(), current, new XNodeLocation(current_position
            .getNextPosition(), false, current_position.getNextPosition(), false, "static".length(), true), false));//$NON-NLS-1$
  }

  /**
   * The two static forms share the text "static" and differ only in the node class they create, so
   * the caller's context decides which one applies.
   */
  static XStaticImportKeyword parseXStaticImportKeyword(XJavaResolver resolver, RecordPosition current_position,
      XASTNode current, IXASTNode javatext_parent) throws InvalidSyntaxException {
    return (XStaticImportKeyword) parserKeyword(resolver, current_position, current, javatext_parent, "static", //$NON-NLS-1$
        new XStaticImportKeyword(resolver.getXAST(), current, new XNodeLocation(current_position.getNextPosition(),
            false, current_position.getNextPosition(), false, "static".length(), true), false));//$NON-NLS-1$
  }

  /**
   * The node spans "synchronized".length(), that is 12 characters from the next position.
   */
  static XSynchronizedStatementKeyword parseXSynchronizedStatementKeyword(XJavaResolver resolver,
      RecordPosition current_position, XASTNode current, IXASTNode javatext_parent) throws InvalidSyntaxException {
    return (XSynchronizedStatementKeyword) parserKeyword(resolver, current_position, current, javatext_parent,
        "synchronized", //$NON-NLS-1$
        new XSynchronizedStatementKeyword(resolver.getXAST(), current, new XNodeLocation(
            current_position.getNextPosition(), false, current_position.getNextPosition(), false, "synchronized" //$NON-NLS-1$
                .length(), true), false));
  }

  /**
   * The qualifier is handed to the node unchanged; this and super are built the same way.
   */
  static XSuperKeyword parseXSuperKeyword(XJavaResolver resolver, RecordPosition current_position, XASTNode current,
      IXASTNode javatext_parent, IXExpression qualifier) throws InvalidSyntaxException {
    return (XSuperKeyword) parserKeyword(resolver, current_position, current, javatext_parent, "super", //$NON-NLS-1$
        new XSuperKeyword(resolver.getXAST(), current, new XNodeLocation(current_position.getNextPosition(), false,
            current_position.getNextPosition(), false, "super".length(), true), qualifier, false));//$NON-NLS-1$
  }

  static XThisKeyword parseXThisKeyword(XJavaResolver resolver, RecordPosition current_position, XASTNode current,
      IXASTNode javatext_parent, IXExpression qualifier) throws InvalidSyntaxException {
    return (XThisKeyword) parserKeyword(resolver, current_position, current, javatext_parent, "this", //$NON-NLS-1$
        new XThisKeyword(resolver.getXAST(), current, new XNodeLocation(current_position.getNextPosition(), false,
            current_position.getNextPosition(), false, "this".length(), true), qualifier, false));//$NON-NLS-1$
  }

  /**
   * No fixed text is passed: keyword_str is null and the size is 0, unlike the text-based helpers,
   * and modifier_type goes to the node.
   */
  static IXModifierKeyword parseXModifierKeyword(XJavaResolver resolver, RecordPosition current_position,
      XASTNode current, IXASTNode javatext_parent, int modifier_type) throws InvalidSyntaxException {
    return (IXModifierKeyword) parserKeyword(resolver, current_position, current, javatext_parent, null, new XModifierKeyword(
        resolver.getXAST(), current, new XNodeLocation(current_position.getNextPosition(), false, current_position
            .getNextPosition(), false, 0, false), modifier_type, false));
  }

  static void checkSuppressionAnnotation(XExtendedModifierKeyword keyword, IXASTNode scope) {
  }

  /**
   * Returns null for an empty list without creating a node. Otherwise the modifiers are parsed one
   * after another, each under the new keyword node, and each parse starts from the position
   * returned by the previous one.
   */
  static XExtendedModifierKeyword parseXExtendedModifierKeyword(XJavaResolver resolver,
      RecordPosition current_position, XASTNode current, List modifiers, int modifier_type)
      throws InvalidSyntaxException {
    if (modifiers.size() == 0) {
      return null;
    }
    // The extended modifier node is built with null text and size 0, and current serves as both
    // parent and text parent.
    XExtendedModifierKeyword extended_mod_keyword = (XExtendedModifierKeyword) parserKeyword(resolver,
        current_position, current, current, null, new XExtendedModifierKeyword(resolver.getXAST(), current,
            new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, 0,
                false), modifier_type));
    Iterator iter = modifiers.iterator();
    while (iter.hasNext()) {
      IXExtendedModifier mod = (IXExtendedModifier) iter.next();
      current_position = current.parse(resolver, (IXASTNode) mod, extended_mod_keyword, current_position, null, false,
          false, -1);
      extended_mod_keyword.addExtendedModifier(mod);

      if (mod instanceof IXAnnotation) {
        XAnnotation ann = (XAnnotation) mod;
        // The cast assumes that SINGLE_MEMBER_ANNOTATION nodes are XSingleMemberAnnotation.
        if (ann.getNodeType() == IXASTNode.SINGLE_MEMBER_ANNOTATION) {
          XSingleMemberAnnotation sm_annotation = (XSingleMemberAnnotation) ann;
          XName name = sm_annotation.getTypeName();
          IXTypeBinding tb = name.resolveTypeBinding();
          // Only annotations whose resolved type binding is java.lang.SuppressWarnings are
          // inspected; a null binding skips them.
          if (!XASTNodeUtil.isNullBinding(tb) && "java.lang.SuppressWarnings".equals(tb.getQualifiedName())) //$NON-NLS-1$
          {
            XExpression exp = sm_annotation.getValue();
            if (exp != null) {
              // collects every string literal of the annotation value
              class SLVisitor extends SimpleXASTVisitor {

                /**
                 * Returns the literals in the order the visitor reached them.
                 */
                public IXStringLiteral[] getStringLiteral() {
                  return _strLiteral.toArray(new IXStringLiteral[_strLiteral.size()]);
                }

                /**
                 * STRING_LITERAL nodes are collected as string literals. Every node returns true.
                 */
                public boolean checkNode(IXNode node) {
                  if (node instanceof IXASTNode) {
                    IXASTNode xastnode = (IXASTNode) node;
                    if (xastnode.getNodeType() == IXASTNode.STRING_LITERAL) {
                      _strLiteral.add((IXStringLiteral) xastnode);
                    }
                  }
                  return true;
                }

                private final List<IXStringLiteral> _strLiteral = new ArrayList<IXStringLiteral>();
              }
              SLVisitor sl_visitor = new SLVisitor();
              exp.accept(sl_visitor);
              IXStringLiteral[] sls = sl_visitor.getStringLiteral();
              // addSuppressionAnnotation runs once per literal, so the value {"unchecked",
              // "rawtypes"} adds two messages and passes the same annotation to the keyword twice.
              for (int i = 0; i < sls.length; i++) {
                IXStringLiteral sl = sls[i];
                sm_annotation.addSuppressWarningsAnnotationMessage(sl.getLiteralValue());
                extended_mod_keyword.addSuppressionAnnotation(sm_annotation);
              }
            }
          }
        }
      }
    }
    return extended_mod_keyword;
  }

  // Parses the given keyword node and advances the position only if the
  // keyword is valid.
  private static IXKeyword parserKeyword(XJavaResolver resolver, RecordPosition current_position, XASTNode current,
      IXASTNode javatext_parent, String keyword_str, XKeyword keyword) throws InvalidSyntaxException	{
    // The parse result goes into a separate new_position and is copied back only below, after the
    // validity check.
    RecordPosition new_position = current.parse(resolver, (IXASTNode) keyword, javatext_parent, current_position,
        keyword_str, false, false, -1);

    if (!keyword.isValid()) {
      keyword = null;
    }
    else {
      // The caller's RecordPosition object is updated from new_position only on success, so an
      // invalid keyword leaves it as it was.
      current_position.update(new_position);
    }
    return keyword;
  }

}
