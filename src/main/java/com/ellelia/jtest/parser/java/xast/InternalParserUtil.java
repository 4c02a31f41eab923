/*
 * Static helpers for the xast package. One turns an extended modifier keyword into a plain
 * XModifierKeyword that carries the same location, whitespace, comments, bindings and modifiers.
 * The other two flatten a body list into one list in which each node follows its leading comments,
 * or its leading comments and whitespace. Nested lists stay nested, and the leading entries of an
 * end node are appended last.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class InternalParserUtil implements IJtestLogger {
  
  /**
   * The constructor is private, so the class cannot be instantiated outside itself.
   */
  private InternalParserUtil() {}
    
  static IXModifierKeyword convertToModifierKeyword(XExtendedModifierKeyword ex_modifier_keyword) {
    // Null input gives null.
    if (ex_modifier_keyword == null) { return null; }
    
    // The new keyword reuses the source's XAST, parent, location and modifier type.
    XModifierKeyword mkeyword = new XModifierKeyword(ex_modifier_keyword.getXAST(), ex_modifier_keyword.getParent(), ex_modifier_keyword.getLocation(), ex_modifier_keyword.getModifierType(), true);
    mkeyword.setLeadingWhitespaceAndComment(ex_modifier_keyword.getLeadingWhitespaceAndCommentList());
    mkeyword.setTrailingWhitespaceAndComment(ex_modifier_keyword.getTrailingWhitespaceAndCommentList());
    // Each of the five resolve results of the source is stored on the copy.
    mkeyword.setBinding(ex_modifier_keyword.resolveBinding());

    mkeyword.setPackageBinding(ex_modifier_keyword.resolvePackageBinding());

    mkeyword.setTypeBinding(ex_modifier_keyword.resolveTypeBinding());

    mkeyword.setMethodBinding(ex_modifier_keyword.resolveMethodBinding());

    mkeyword.setVariableBinding(ex_modifier_keyword.resolveVariableBinding());
    
    List modifiers = ex_modifier_keyword.getModifiers();
    Iterator iter = modifiers.iterator();
    boolean has_modifier = false;
    while(iter.hasNext()) {
      // Only entries that report isModifier are kept, and the cast requires them to be XModifier
      // instances.
      IXExtendedModifier m = (IXExtendedModifier) iter.next();
      if (m.isModifier()) {
        has_modifier = true;
        mkeyword.addModifier((XModifier) m);
      }
    }
    
    // A keyword whose list holds no real modifier yields null, so callers get null for null input
    // and for a modifier-free list alike.
    if (has_modifier) {
      return mkeyword;
    }
    else {
      return null;
    }
  }

  /**
   * Returns an empty list when end_node is not an XASTNode, null included, even if body has
   * entries. Otherwise each body node follows its leading comments, and end_node's leading
   * comments come last; end_node itself is not added.
   */
  static List bodyWithComment(List body, IXASTNode end_node) {
    List statements_with_comments = new ArrayList();
    if (end_node instanceof XASTNode) {
      XASTNode node = (XASTNode) end_node;
      setBodyWithCommentAndOrWhitespaces(statements_with_comments, body, false);
      List list = node.getLeadingCommentList();
      if (list != null && list.size() > 0) {
        statements_with_comments.addAll(list);
      }
    }
    return statements_with_comments;
  }
  
  /**
   * Works like bodyWithComment, but takes the leading whitespace-and-comment lists from each node
   * and from end_node.
   */
  static List bodyWithCommentAndWhitespaces( List body, IXASTNode end_node) {
    List statements_with_comment_and_whitespaces = new ArrayList();
    if (end_node instanceof XASTNode) {
      setBodyWithCommentAndOrWhitespaces(statements_with_comment_and_whitespaces, body, true);
      List list = ((XASTNode) end_node).getLeadingWhitespaceAndCommentList();
      if (list != null && list.size() > 0) {
        statements_with_comment_and_whitespaces.addAll(list);
      }
    }
    return statements_with_comment_and_whitespaces;
  }
 
  /**
   * Recursive: each nested list becomes one nested-list entry in store. For body [s1, [s2]] where
   * s1 has leading comment c1, store becomes [c1, s1, [..., s2]].
   */
  private static void setBodyWithCommentAndOrWhitespaces(List store, List body, boolean with_ws) {
    Iterator iter = body.iterator();
    while(iter.hasNext()) {
      Object next = iter.next();
      if (next instanceof List) {
        List element_list = new ArrayList();
        setBodyWithCommentAndOrWhitespaces(element_list, (List) next, with_ws);
        store.add(element_list);
      }
      else if (next instanceof IXASTNode) {
        // The cast requires any IXASTNode found here to be an XASTNode.
        XASTNode stat = (XASTNode) next;
        
        if (with_ws) {
          List wcl = stat.getLeadingWhitespaceAndCommentList();
          if (wcl != null && wcl.size() > 0) {
            store.addAll(wcl);
          }
        }
        else {
          List cl = stat.getLeadingCommentList();
          if (cl != null && cl.size() > 0) {
            store.addAll(cl);
          }
        }

        store.add(stat);
      }
      else {
        // Other entries are dropped after a debug log line.
        StaticLogger.debug("Unknown body node: " + next.getClass().getName());
      }
    }
  }
  
}
