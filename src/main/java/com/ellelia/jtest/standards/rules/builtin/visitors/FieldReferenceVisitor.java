/*
 * Collects, for one type, every simple name that refers to a field declared by that type, skipping
 * the names that declare those fields. The public constructor resolves the declaration to its type
 * binding. After the visitor has walked a tree, the two getters return the collected names and
 * their bindings as arrays in visit order.
 */
package com.ellelia.jtest.standards.rules.builtin.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds fields references in the specific type.
 */
public class FieldReferenceVisitor extends XASTVisitor {

  private final IXTypeBinding _type;
  private final List<IXSimpleName> _names;
  /**
   * Parallel to _names: index i holds the binding of the name at index i, and a field used twice
   * appears twice in both lists.
   */
  private final List<IXBinding> _bindings;

  public FieldReferenceVisitor(IXTypeDeclaration type) {
    this(type.resolveBinding());
  }

  private FieldReferenceVisitor(IXTypeBinding binding) {
    _type = binding;
    _names = new ArrayList<IXSimpleName>();
    _bindings = new ArrayList<IXBinding>();
  }

  /**
   * Only variable bindings are ever added, so copying into an IXVariableBinding array cannot fail
   * on element type.
   */
  public final IXVariableBinding[] getMatchingFieldBindings() {
    return _bindings.toArray(new IXVariableBinding[_bindings.size()]);
  }

  public final IXSimpleName[] getMatchingFieldReferences() {
    return _names.toArray(new IXSimpleName[_names.size()]);
  }

  @Override
  public boolean visit( IXSimpleName name ) {
    IXBinding binding = name.resolveBinding();
    if (!XASTNodeUtil.isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE) {
      final IXVariableBinding variableBinding = (IXVariableBinding)binding;
      // Comparing the declaring class with the target binding leaves out fields inherited from
      // supertypes and fields of other types.
      if (variableBinding.isField() && !name.isDeclaration() && _type.equals(variableBinding.getDeclaringClass())) {
        _names.add(name);
        _bindings.add(binding);
      }
    }

    return false;
  }

}
