/*
 * Adapts a JDT IMemberValuePairBinding to the parser's binding API and reports its kind as
 * MEMBER_VALUE_PAIR. The method binding is wrapped through BindingUtil again on each call. The
 * value is fetched from JDT once and cached, and isDefault delegates straight to JDT.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import org.eclipse.jdt.core.dom.IMemberValuePairBinding;

/**
 * @see org.eclipse.jdt.core.dom.IMemberValuePairBinding
 */
public final class XMemberValuePairBinding extends XBinding<IMemberValuePairBinding> implements IXMemberValuePairBinding {
  //====================================================================================================================
  // Public
  //====================================================================================================================
  
  public XMemberValuePairBinding(final IParserPreferences parserPreferences, final IJavaFile contextFile, final IMemberValuePairBinding mb){
    super(parserPreferences, contextFile, mb);
  }
  
  @Override
  public int getKind() {
    return IXBinding.MEMBER_VALUE_PAIR;
  }
  
  public IMemberValuePairBinding getMemberValuePairBinding(){
    return getIBinding();
  }
  
  //====================================================================================================================
  // Begin IXMemberValuePairBinding interface
  //====================================================================================================================

  public IXMethodBinding getMethodBinding(){
    // Not cached: each call wraps the JDT method binding anew with the stored preferences and
    // context file.
    return (IXMethodBinding)BindingUtil.getBinding(_parserPreferences,_contextFile,_astBinding.getMethodBinding());
  }
  
  /**
   * A separate flag, rather than a null check on _value, lets a null value also be cached instead
   * of being fetched again on every call.
   */
  private boolean _isValueSet = false;
  private Object _value = null;
  
  public Object getValue(){
    if (!_isValueSet){
      // Caches whatever JDT returns, including null, and marks it as fetched.
      _value = getMemberValuePairBinding().getValue();
      _isValueSet = true;
    }
    return _value;
  }
  
  public boolean isDefault(){
    return getMemberValuePairBinding().isDefault();
  }
}
