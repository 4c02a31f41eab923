/*
 * File author queries: default author, author of one line, majority author over a span.
 */
package com.ellelia.jtest.scope.authorship;

public interface IAuthorInfo {

  String getJavadocAuthor();
  
  String getJavadocAuthor(int line);

  String getJavadocAuthor(int firstLine, int lastLine);
}
