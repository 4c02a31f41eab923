package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.visitor;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 父结点自动向上寻找 格式：ClassDeclaration、VariableDeclarationFragment会自动向上寻找到底。
 */
public abstract class AbstractParentLookupVisitor extends JavaLookupVisitor {

  /*
   * Sub class overrides this method to implement its specific rule for searching parent node
   * Node itself is returned if needn't find its parent node 
   */
  protected abstract IXASTNode toParent(IXASTNode node);
  
  /**
   * Walks outward through declaring classes and skips synthetic ones. The first entry is the
   * binding's declaring class, and is_direct_check stops after that step. Binding kinds other than
   * TYPE, VARIABLE and METHOD yield an empty list.
   */
  protected final List getParentList(final IXBinding binding, final boolean is_direct_check) {
    List list = new ArrayList();
    if(CwjVisitor.isNullBinding(binding)) {
      return list;
    }

    IXTypeBinding tb = null;
    int kind = binding.getKind();
    if(kind == IXBinding.TYPE) {
      IXTypeBinding t = (IXTypeBinding)binding;
      tb = t.getDeclaringClass();
    } else if(kind == IXBinding.METHOD) {
      IXMethodBinding m = (IXMethodBinding)binding;
      tb = m.getDeclaringClass();
    } else if(kind == IXBinding.VARIABLE) {
      IXVariableBinding v = (IXVariableBinding)binding;
      tb = v.getDeclaringClass();
    }
    if(tb != null && !tb.isSynthetic()) {
      list.add(tb);
      tb = tb.getDeclaringClass();
    }
    while(!is_direct_check && tb != null) {
      if(!tb.isSynthetic()) {
        list.add(tb);
      }
      tb = tb.getDeclaringClass();
    }
    return list;
  }

  /**
   * The first element is itself a list holding the converted parent. A second node is added when
   * that parent has node type FIELD_DECLARATION or VARIABLE_DECLARATION_STATEMENT. Later elements
   * are single nodes up to the top, unless is_direct_check.
   */
  protected List getParentList(final IXASTNode node, final boolean is_direct_check) {
    List list = new ArrayList();
    if(node == null) {
      return list;
    }

    IXASTNode parent = toParent(node);
    List first = new ArrayList();// 对特定声明节点再向上取一层，一并作为第一个父节点
    if(parent != null) {
      first.add(parent);
      if(parent.getNodeType() == IXASTNode.FIELD_DECLARATION
          || parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
        parent = toParent(parent);
        if(parent != null) {
          first.add(parent);
        }
      }
      list.add(first);//转换后的父节点
      parent = toParent(parent);
    }
    while(!is_direct_check && parent != null) {
      list.add(parent);
      parent = toParent(parent);
    }
    return list;
  }

}
