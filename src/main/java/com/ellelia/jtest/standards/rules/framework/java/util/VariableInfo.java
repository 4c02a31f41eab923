/*
 * Pairs one variable declaration fragment with the simple names recorded as its usages, in the
 * order they were added.
 */
package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;

import java.util.ArrayList;
import java.util.List;

public class VariableInfo
{
  private final IXVariableDeclarationFragment _decl;
  private final List<IXSimpleName> _usages;

  public VariableInfo(IXVariableDeclarationFragment vdecl)
  {
    _decl = vdecl;
    _usages = new ArrayList<IXSimpleName>();
  }

  /**
   * Returns the internal list itself, so later addUsage calls show through it and changes made to
   * it by callers affect this object.
   */
  public List<IXSimpleName> getUsages()
  {
    return _usages;
  }

  public void addUsage(IXSimpleName sn)
  {
    _usages.add(sn);
  }

  public IXVariableDeclarationFragment getDeclaration()
  {
    return _decl;
  }
}
