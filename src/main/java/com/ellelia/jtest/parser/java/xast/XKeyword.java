/*
 * Base node for keyword tokens that stores the keyword text and five separate binding slots.
 * Nothing here resolves anything: a package-private set...Binding method fills a slot, and the
 * matching resolve... method returns it, or null if it was never set. The text likewise comes only
 * from setKeyword.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXKeyword;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Keyword is just an specialized identifier. But to illustrate an identifier or
 * a keyword, they sometimes use different algorithm. So although keyword can be
 * taken as identifier mostly, there are still some exceptions. Therefore,
 * making keyword an independent type is necessary. Class for extended Keyword.
 */
abstract public class XKeyword extends XASTNode implements IExtendedToken, IXKeyword {
  private IXBinding _binding;
  private IXPackageBinding _packageBinding;
  private IXVariableBinding _variableBinding;
  private IXTypeBinding _typeBinding;
  private IXMethodBinding _methodBinding;

  /**
   * Defaults need_to_parse to true; the five-argument form takes it explicitly.
   */
  XKeyword(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    this(xast, parent, location, is_set_init_valid, true);
  }

  XKeyword(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid, boolean need_to_parse) {
    super(xast, parent, location, is_set_init_valid, need_to_parse);
  }

  /**
   * Builds the node from an existing JDT ASTNode instead of a location.
   */
  XKeyword(XAST xast, XASTNode parent, ASTNode astnode) {
    super(xast, parent, astnode);
  }

  void setBinding(final IXBinding binding) {
    _binding = binding;
  }

  /**
   * Returns only the general slot, with no fallback to the type, variable, method or package
   * slots.
   */
  public IXBinding resolveBinding() {
    return _binding;
  }

  void setPackageBinding(final IXPackageBinding pb) {
    _packageBinding = pb;
  }

  public IXPackageBinding resolvePackageBinding() {
    return _packageBinding;
  }

  void setVariableBinding(final IXVariableBinding vb) {
    _variableBinding = vb;
  }

  public IXVariableBinding resolveVariableBinding() {
    return _variableBinding;
  }

  void setTypeBinding(final IXTypeBinding binding) {
    _typeBinding = binding;
  }

  public IXTypeBinding resolveTypeBinding() {
    return _typeBinding;
  }

  void setMethodBinding(final IXMethodBinding binding) {
    _methodBinding = binding;
  }

  public IXMethodBinding resolveMethodBinding() {
    return _methodBinding;
  }

  public void setKeyword(final String keyword) {
    _keyword = keyword;
  }

  public String getKeyword() {
    return _keyword;
  }

  @Override
  final public String toString() {
    return _keyword;
  }

  /**
   * Returns null for every keyword node.
   */
  final List getBodyDeclarationIfEmptyDeclarationIsPossible() {
    return null;
  }

  private String _keyword = null;

}
