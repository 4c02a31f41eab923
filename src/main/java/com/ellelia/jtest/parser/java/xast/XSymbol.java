/*
 * Base class for leaf tokens that carry their source text together with resolved bindings. Each of
 * the five binding slots is filled independently by its own setter, and the matching resolve
 * method returns whatever was stored there, or null if that slot was never set.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

public abstract class XSymbol extends XASTNode implements IExtendedTokenLeaf, ITokenOnLine, IXSymbol {

  /**
   * General binding, kept apart from the more specific package, variable, type and method slots
   * below.
   */
  private IXBinding _binding;
  private IXPackageBinding _packageBinding;
  private IXVariableBinding _variableBinding;
  private IXTypeBinding _typeBinding;
  private IXMethodBinding _methodBinding;
  private String           _sSymbol;


  /**
   * @param xast
   * @param parent
   * @param location
   * @param is_set_init_valid
   */
  XSymbol( IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }
  
  void setBinding(IXBinding binding) {
    _binding = binding;
  }
  
  public IXBinding resolveBinding() {
    return _binding;
  }
  
  void setPackageBinding(IXPackageBinding pb) {
    _packageBinding = pb;
  }
  
  public IXPackageBinding resolvePackageBinding() {
    return _packageBinding;
  }
  
  void setVariableBinding(IXVariableBinding vb) {
    _variableBinding = vb;
  }
  
  public IXVariableBinding resolveVariableBinding() {
    return _variableBinding;
  }

  /**
   * Unlike the other binding setters, this one is public rather than package-private.
   */
  public void setTypeBinding(IXTypeBinding binding) {
    _typeBinding = binding;
  }

  public IXTypeBinding resolveTypeBinding() {
    return _typeBinding;
  }
  
  void setMethodBinding(IXMethodBinding binding) {
    _methodBinding = binding;
  }
  
  public IXMethodBinding resolveMethodBinding() {
    return _methodBinding;
  }

  /*
   * @see com.ellelia.jtest.parser.java.xast.IExtendedTokenLeaf#setSymbol(java.lang.String)
   */
  public XSymbol setSymbol(String symbol) {
    // Returns this so that creating a symbol and assigning its text can be chained.
    _sSymbol = symbol;
    return this;
  }
  
  public String getSymbol() {
    return _sSymbol;
  }
  
  public final String toString() {
    // Gives the raw symbol text, so it is null until setSymbol has run.
    return _sSymbol;
  }
  
  /**
   * Always throws UnsupportedOperationException; any subclass used as a terminal token must
   * override it.
   */
  RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position)
      throws InvalidSyntaxException {
    // this method must be overriden if this node can be used as terminal
    throw new UnsupportedOperationException();
  }
}
