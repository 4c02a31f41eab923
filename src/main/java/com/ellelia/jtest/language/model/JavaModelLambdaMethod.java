/*
 * Models a lambda as a reference method: the binding, project and declaring functional type go to
 * JavaModelReferenceMethod unchanged. All other behavior comes from that class.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.language.api.IModelLambdaMethod;
import com.ellelia.xtest.language.api.IModelMethodReferenceType;
import com.ellelia.xtest.language.api.IModelProject;

/**
 * Reference object for JAVA lambda methods.
 * 
 */
public class JavaModelLambdaMethod extends JavaModelReferenceMethod implements IModelLambdaMethod {

  JavaModelLambdaMethod ( IXMethodBinding binding, IModelProject project, IModelMethodReferenceType lambdaDeclaringType ) {
    // The fourth superclass argument is always null for lambdas.
    super( binding, project, lambdaDeclaringType, null );
  }

  private static final long      serialVersionUID = -7095803103044250735L;

}
