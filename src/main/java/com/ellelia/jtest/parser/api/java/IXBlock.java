package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Brace-delimited statement list. statements() holds only statements, while the raw variants below
 * also carry comment and whitespace nodes.
 */
public interface IXBlock extends IXStatement {

  boolean isEmptyBlock();

  IXBrace getOpenBrace();

  IXBrace getCloseBrace();

  /**
   * Statements which are inside the block.
   *
   * @return list of statements.
   */
  List<IXStatement> statements();

  /**
   * Statements inside of a block which are comments too.
   * Comments are top encapsulated between EnhancedForStatement node and this node, same bottom.
   * <br>Ex. <br>In <code>
   *           for ( int i = 0; i < 10; i++ ) {} //optionalCommentA
   * </code><br>
   * comment is encapsulated between <code>for</code> and <code>{</code>, which are left and right elements of nodes.
   *
   * @return list of statements with comments.
   */
  List statementsWithComment();

  /**
   * @return list of statements with comments and whitespaces.
   */
  List statementsWithCommentAndWhitespaces();

}
