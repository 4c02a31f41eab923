/*
 * Defines an annotation-based injection check in two forms: one on a field's own annotations, and
 * one on a method that might inject a given field fragment.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;

public interface IIOCAnnotationInject {

  public boolean checkField(IXFieldDeclaration xFieldDeclaration);

  public boolean checkMethod(IXVariableDeclarationFragment xVariableDeclarationFragment,
      IXMethodDeclaration xMethod);

}
