/*
 * Wraps Eclipse JDT DOM bindings in the parser's own X binding types, with one factory method per
 * binding kind, behind the IXBindingCreator interface. Each method passes on the parser
 * preferences and the file the binding came from, and builds a new wrapper on every call. The
 * class holds no fields, so calls do not depend on one another or on their order.
 */
package com.ellelia.jtest.parser.java.xast.util;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXIntersectionTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXModuleBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.java.IXBindingCreator;
import com.ellelia.jtest.parser.java.xast.XAnnotationBinding;
import com.ellelia.jtest.parser.java.xast.XIntersectionTypeBinding;
import com.ellelia.jtest.parser.java.xast.XMemberValuePairBinding;
import com.ellelia.jtest.parser.java.xast.XMethodBinding;
import com.ellelia.jtest.parser.java.xast.XModuleBinding;
import com.ellelia.jtest.parser.java.xast.XPackageBinding;
import com.ellelia.jtest.parser.java.xast.XTypeBinding;
import com.ellelia.jtest.parser.java.xast.XVariableBinding;

import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

public class XAST2BindingCreator implements IXBindingCreator {

  /**
   * The generic binding is cast to the JDT member-value-pair interface, so a binding of any other
   * kind fails here with a ClassCastException instead of producing a wrapper.
   */
  public IXMemberValuePairBinding createMemberValuePairBinding(IParserPreferences parserPreferences, IBinding astBinding, IJavaFile contextOfBinding) {
    return new XMemberValuePairBinding(parserPreferences, contextOfBinding, (IMemberValuePairBinding) astBinding);
    }

  /**
   * Unlike most of the other methods, no cast is done here; the raw IBinding goes straight to the
   * wrapper.
   */
  public IXModuleBinding createModuleBinding(IParserPreferences parserPreferences, IBinding astBinding, IJavaFile contextOfBinding) {
    return new XModuleBinding(parserPreferences, contextOfBinding, astBinding);
    }

  public IXAnnotationBinding createAnnotationBinding(IParserPreferences parserPreferences, IBinding astBinding, IJavaFile contextOfBinding) {
    return new XAnnotationBinding(parserPreferences, contextOfBinding, (IAnnotationBinding) astBinding);
    }

  /**
   * The parameter order differs from the other methods: the context file comes before the binding
   * here. Callers passing both by position must keep this order.
   */
  public IXPackageBinding createPackageBinding(IParserPreferences parserPreferences, IJavaFile contextFile, IBinding astBinding) {
    return new XPackageBinding(parserPreferences, contextFile, (IPackageBinding) astBinding);
    }

  public IXVariableBinding createVariableBinding(IParserPreferences parserPreferences, IBinding astBinding, IJavaFile contextOfBinding) {
    return new XVariableBinding(parserPreferences, contextOfBinding, (IVariableBinding) astBinding);
    }

  /**
   * Wrapper constructors all take preferences, then context file, then binding, whatever order the
   * factory method's own parameters use.
   */
  public IXMethodBinding createMethodBinding(IParserPreferences parserPreferences, IBinding astBinding, IJavaFile contextOfBinding) {
    return new XMethodBinding(parserPreferences, contextOfBinding, (IMethodBinding) astBinding);
    }

  public IXTypeBinding createTypeBinding(IParserPreferences parserPreferences, IBinding astBinding, IJavaFile contextOfBinding) {
    return new XTypeBinding(parserPreferences, contextOfBinding, (ITypeBinding) astBinding);
    }

  /**
   * As with modules, the binding is passed uncast, so what kinds are accepted is left to the
   * wrapper.
   */
  public IXIntersectionTypeBinding createIntersectionTypeBinding(IParserPreferences parserPreferences, IBinding astBinding,
    IJavaFile contextOfBinding) {
    return new XIntersectionTypeBinding(parserPreferences, contextOfBinding, astBinding);
    }


}
