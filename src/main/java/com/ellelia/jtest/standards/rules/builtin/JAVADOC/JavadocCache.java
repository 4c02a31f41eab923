/*
 * Caches, for each method, whether its declaration carries Javadoc. Entries are keyed by the
 * method signature including its declaring type, so bindings of the same method share one result.
 * computeResult returns false when the binding has no declaration, and both up-to-date hooks
 * return null.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

/**
 * Cache that determines if the nodes contain Javadoc
 */

public class JavadocCache extends AbstractResultsCache {
  
  public JavadocCache() {
    super(5000, -1);
  }
  
  protected Object computeResult(Object args[]) throws Exception {
    // args[0] must be a method binding; the result is true only if its declaration exists and has
    // Javadoc.
    IXMethodBinding mbind = (IXMethodBinding)args[0];
    IXMethodDeclaration mdecl = mbind.getMethodDeclaration();
    if(mdecl != null){
    	 IXJavadoc javadoc = mdecl.getJavadoc();
    	 return javadoc != null;
    }
    return Boolean.FALSE;
  }

  protected Object getKey(Object args[]) {
    // A null binding yields a null key; any other binding is keyed by its signature with the
    // declaring type.
    IXMethodBinding mbind = (IXMethodBinding)args[0];
    if(!JtestRule.isNullBinding(mbind)){
    	return mbind.getMethodSignatureWithDeclType(true);
    }else
    	return null;
  }

  protected Object upToDateCriteria(Object args[]) throws Exception {
    return null;
  }

  protected Object upToDateCriteriaForResult(Object result) throws Exception {
    return null; 
  }
  
}
