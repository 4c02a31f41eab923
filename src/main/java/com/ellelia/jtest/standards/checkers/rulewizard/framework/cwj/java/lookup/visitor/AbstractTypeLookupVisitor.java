/*
 * Resolves a simple name to the type it denotes and hands that type binding to the subclass
 * through setType: a variable gives its declared type, a method its return type, and a type name
 * gives itself.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.visitor;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public abstract class AbstractTypeLookupVisitor extends JavaLookupVisitor {

  protected abstract void setType(IXTypeBinding type_binding);

  /**
   * Final, so subclasses customise only setType; an unresolved name or any other binding kind,
   * such as a package, never calls setType.
   */
  @Override
  public final boolean visit(final IXSimpleName node) {
    IXBinding b = node.resolveBinding();
    if(CwjVisitor.isNullBinding(b)) {
      return false;
    }

    int kind = b.getKind();
    if(kind == IXBinding.VARIABLE) {
      IXVariableBinding vb = (IXVariableBinding)b;
      setType(vb.getType());
    } else if(kind == IXBinding.METHOD) {
      IXMethodBinding mb = (IXMethodBinding)b;
      setType(mb.getReturnType());
    } else if(kind == IXBinding.TYPE) {
      setType((IXTypeBinding)b);
    }

    return false;
  }
}
