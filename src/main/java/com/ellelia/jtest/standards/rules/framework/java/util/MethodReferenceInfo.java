/*
 * Holds a name node and its method binding, both returned unchanged by the getters, and works out
 * the static flag once, when the object is built.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

/**
 * Basic wrapper of method reference, contains destination method name
 * and binding.
 */
public class MethodReferenceInfo
{
  private IXSimpleName _methodName;
  private IXMethodBinding _methodBinding;
  private boolean _isStatic;

  public MethodReferenceInfo( IXSimpleName name, IXMethodBinding binding )
  {
    _methodName = name;
    _methodBinding = binding;
    // The flag comes from the binding's modifiers here only, so a null binding throws at
    // construction, and isStatic never reads the binding again.
    _isStatic = XModifierUtil.isStatic( binding.getModifiers() );
  }

  public IXSimpleName getMethodName()
  {
    return _methodName;
  }

  public IXMethodBinding getMethodBinding()
  {
    return _methodBinding;
  }

  public final boolean isStatic()
  {
    return _isStatic;
  }
}
