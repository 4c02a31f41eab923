/*
 * Scope block bounded by an open and a close angle bracket, exposing its contents, types and
 * commas as untyped lists.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXAngleBracketBlock extends IXScopeBlock {

  List getBodyWithComment();

  List getBodyWithCommentAndWhitespaces();

  List getParameterizedTypes();

  List getOptionalCommasInParameterizedType();

  IXAngleBracket getOpenBracket();

  IXAngleBracket getCloseBracket();

}
