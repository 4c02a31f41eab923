/*
 * One array dimension: its annotations list and its bracket block, both declared non-null.
 */
package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

import javax.annotation.Nonnull;

public interface IXDimension extends IXASTNode {

  @Nonnull
  List<IXAnnotation> annotations();

  @Nonnull
  IXBracketBlock getBracketBlock();

}
