package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

public interface IXComment extends IXASTNode {

  /**
   * List of comment lines.
   *
   * @return a collection of IXCommentLine objects
   */
  List getCommentLines();

  /**
   * @return optional start comment or first line.
   */
  IXCommentLine getStartCommentline();

  /**
   * @return optional end comment or last line.
   */
  IXCommentLine getEndCommentLine();

  /**
   * Comment as a string. Text is commenting is without comment initiators (<code>//</code>, <code>/*</code>, <code>*&#47;</code>). It also trims javadoc line
   * commenting symbols so when it is used to extract text via <code>(?s)(.*)CommentClass.getComment().trimStart()</code> even multiple line comment text is
   * captured.
   *
   * @return comment.
   */
  String getComment();

  /**
   * Check if a comment is a C Style one like: <code>/* text &#42;&#47;</code>
   *
   * @return <code>true</code> if this comment is not a single line one
   */
  boolean isCStyleComment();

  /**
   * Check if a comment is a single line one like: <code>// text</code>
   *
   * @return <code>true</code> if this comment is a single line one
   */
  boolean isSingleLineComment();

  /**
   * Check if a comment is a Javadoc one like: <code>/&#42;&#42; text &#42;&#47;</code> or
   * <code>/&#42;&#42; text</code>
   *
   * @return <code>true</code> if this comment is a Javadoc one
   */
  boolean isJavadocComment();

  /**
   * Special purpose comment is comment like source code. Raw Text that looks like code enclosed in special pair of comments begin <code>/*--</code> and end with <code>--&#42;/ </code>
   * @return <code>true</code> if this comment is a Special purpose comment
   */
  boolean isSpecialPurposeComment();
}
