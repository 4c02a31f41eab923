/*
 * Decides whether a field is filled by a dependency-injection scheme, trying four checks in turn:
 * annotations on the field itself, annotations on each method of the enclosing type, an XML Spring
 * scheme given all those methods, then that scheme's postProcess step. The first check that
 * answers true ends the search. Fragments that are not field declarations are rejected before the
 * parent is cast to a field declaration. getBeanQualifiedName hands the invocation to a new
 * IOCXMLSpringInject each time.
 */
package com.ellelia.jtest.standards.utils.ioc;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.utils.ioc.frameworks.IIOCAnnotationInject;
import com.ellelia.jtest.standards.utils.ioc.frameworks.IIOCXMLInject;
import com.ellelia.jtest.standards.utils.ioc.frameworks.IOCAnnotationInject;
import com.ellelia.jtest.standards.utils.ioc.frameworks.IOCXMLSpringInject;

/**
 * IOC Injection util.
 */
public final class IOCRulesUtil {

  private IOCRulesUtil() {
  }

  public static boolean isFieldInjectedByFramework(IJtestApplicationContext context,
      IXVariableDeclarationFragment xFragmentDeclaration) {
    if (!xFragmentDeclaration.isFieldDeclaration()) {
      return false;
    }

    // Built from the context on each call and reused for both the field check and the per-method
    // check below.
    IIOCAnnotationInject[] iocAnnotationSchemes = {new IOCAnnotationInject(context)};
    IXFieldDeclaration xFieldDeclaration = (IXFieldDeclaration) xFragmentDeclaration.getParent();
    for (IIOCAnnotationInject iocAnnotationScheme : iocAnnotationSchemes) {
      if (iocAnnotationScheme.checkField(xFieldDeclaration)) {
        return true;
      }
    }

    IXAbstractTypeDeclaration xType = xFieldDeclaration.getEnclosingType2();
    IXMethodDeclaration[] xMethods = xType.getMethods();
    IIOCXMLInject[] iocXmlSchemes = {new IOCXMLSpringInject()};

    for (IXMethodDeclaration xMethod : xMethods) {
      for (IIOCAnnotationInject iocAnnotationScheme : iocAnnotationSchemes) {
        if (iocAnnotationScheme.checkMethod(xFragmentDeclaration, xMethod)) {
          return true;
        }
      }
    }
    // A type with no methods skips processMethod, but postProcess below still runs in that case.
    if (xMethods.length > 0) {
      for (IIOCXMLInject xmlScheme : iocXmlSchemes) {
        if (xmlScheme.processMethod(xFragmentDeclaration, xMethods)) {
          return true;
        }
      }
    }
    for (IIOCXMLInject xmlScheme : iocXmlSchemes) {
      if (xmlScheme.postProcess(xFragmentDeclaration)) {
        return true;
      }
    }
    return false;
  }

  public static String getBeanQualifiedName(IXMethodInvocation xMethodInvocation) {
    return new IOCXMLSpringInject().getBeanQualifiedName(xMethodInvocation);
  }
}
