package com.ellelia.jtest.parser.api.java;

public interface IXCStyleComment extends IXNonJavadocComment {

  /**
   * Return whether this comment is a documentation comment like: <code>/***&#47;</code>
   *
   * @return <code>true</code> if this comment is a documentation comment
   */
  boolean isJavadocLikeComment();

}
