/*
 * Wraps a JDT module package-access directive (a package name followed by a list of module names)
 * as an XAST node. The package name and the module names become XAST nodes lazily through
 * getXAST().getXASTNode, with this node as their parent, and the results are cached in fields.
 * Commas handed in through addComma are stored and replayed during visiting. Children are
 * therefore visited as the package name, then each module followed by the next stored comma.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXChildPropertyDescriptor;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXModulePackageAccess;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ChildPropertyDescriptor;
import org.eclipse.jdt.core.dom.ModulePackageAccess;

public abstract class XModulePackageAccess extends XModuleDirective implements IXModulePackageAccess, ICommaAcceptor
{
  /**
   * Stays null until modules() first runs; after that the cached list is returned even if the JDT
   * node's module list changes.
   */
  private List<IXName> _modules = null;
  private IXChildPropertyDescriptor _descriptor = null;
  private Collection<IXComma> _commas = new ArrayList<>();
  
  public XModulePackageAccess(IXAST ast, XASTNode parent, ASTNode node)
  {
    super (ast, parent, node);
  }

  public List<IXName> modules()
  {
    if(_modules == null) {
      // Raw list from JDT; each element is cast to ASTNode and wrapped in turn, so the XAST list
      // keeps the JDT order.
      List modules = getPackageAccess().modules();
      _modules = new ArrayList<>(modules.size());
      
      for(int i = 0; i < modules.size(); i++)
      {
        _modules.add((IXName)getXAST().getXASTNode( this, (ASTNode)modules.get( i )));
      }
    }
    return _modules;
  }

  public IXChildPropertyDescriptor getNameProperty()
  {
    if(_descriptor == null) {
      ChildPropertyDescriptor nameProperty = getPackageAccess().getNameProperty();
      // Built once from the JDT descriptor and its child type, then reused on later calls.
      _descriptor = new XChildPropertyDescriptor(nameProperty, nameProperty.getClass(), nameProperty.getChildType());
    }
    return _descriptor;
  }
  
  protected void acceptVisitChildren(boolean visitChildren, XASTVisitor visitor, IXNode.VisitType visit_type)
  {
    if (visitChildren) {
      acceptChild (visitor, getName(), visit_type);
      Iterator<IXName> modulesIterator = modules().iterator();
      // Commas pair with modules by insertion order: with three modules and two commas, the last
      // module is visited without a comma, and commas beyond the module count are never visited.
      Iterator<IXComma> commasIterator = _commas.iterator();
      
      // each module is followed by its separating comma, if any
      while(modulesIterator.hasNext()) {
          IXName xName = modulesIterator.next();
          acceptChild (visitor, xName, visit_type);
          
          if(commasIterator.hasNext()) {
            acceptChild(visitor, commasIterator.next(), visit_type);
          }
      }
    }
  }
  
  @Override
  protected void initName()
  {
    if (_name == null) {
      _name = (IXName)getXAST().getXASTNode(this,getPackageAccess().getName());
    }
  }

  private ModulePackageAccess getPackageAccess()
  {
    return (ModulePackageAccess)getASTNode();
  }

  @Override
  public void addComma(XComma comma)
  {
    // Commas are appended in call order, which decides which module each comma is visited after.
    _commas.add(comma);
    
  }
}
