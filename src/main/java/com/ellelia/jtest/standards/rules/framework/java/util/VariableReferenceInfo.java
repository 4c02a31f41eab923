package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Information for a reference to a variable, whether a field of the class or method parameter (or local).
 */
public class VariableReferenceInfo
{
  private final IXSimpleName _variableName;
  private final IXVariableBinding _variableBinding;
  private final boolean _isStatic;
  private final boolean _isField;

  public VariableReferenceInfo(IXSimpleName name, IXVariableBinding binding)
  {
    _variableName = name;
    _variableBinding = binding;
    // The binding must be non-null. Both flags are read once here, so later lookups use these
    // cached values.
    _isStatic = Modifier.isStatic(binding.getModifiers());
    _isField = binding.isField();
  }

  public final IXSimpleName getVariableName()
  {
    return _variableName;
  }

  public IXVariableBinding getVariableBinding()
  {
    return _variableBinding;
  }

  public final boolean isStatic()
  {
    return _isStatic;
  }

  public final boolean isField()
  {
    return _isField;
  }

  public boolean isParameter()
  {
    // If the binding says it's a field, then it is not a parameter
    if (_isField)
      return false;
    // Walk up to the enclosing method declaration
    IXASTNode parent = _variableName.getParent();
    // The search stops at the nearest enclosing method. A name inside an anonymous class's method
    // is checked only against that method's parameters.
    while (parent != null && parent.getNodeType() != IXASTNode.METHOD_DECLARATION)
    {
      parent = parent.getParent();
    }
    // With no enclosing method, as in a field initializer, the name is never a parameter.
    if (parent != null)
    {
      // Search the list of parameters to this method for the variable name...
      IXMethodDeclaration mdecl = (IXMethodDeclaration)parent;
      List<IXSingleVariableDeclaration> params = mdecl.parameters();
      for (IXSingleVariableDeclaration param : params)
      {
        // Parameters are matched by identifier text only, not by binding.
        if (param.getName().getIdentifier().equals(_variableName.getIdentifier()))
          return true;
      }
    }
    return false;
  }
}
