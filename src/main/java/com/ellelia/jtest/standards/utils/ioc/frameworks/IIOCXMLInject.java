/*
 * Defines an XML-based injection check, identified by getId. It is asked first about a field
 * fragment against the type's methods and then, separately, in postProcess.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;

public interface IIOCXMLInject {

  public String getId();

  public boolean processMethod(IXVariableDeclarationFragment xVariableDeclarationFragment,
      IXMethodDeclaration... xMethods);

  public boolean postProcess(IXVariableDeclarationFragment xFragmentDeclaration);
}
