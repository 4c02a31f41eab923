/*
 * Collects the generic type variables or type arguments of whatever type a visited node resolves
 * to, and stores them as a raw list of type bindings through setValue. Declarations use their own
 * binding, and names count only when they resolve to a type. A bare binding is used directly, and
 * a wildcard question mark borrows its parent wildcard type's binding. Every handler funnels into
 * setTypeParameters and returns false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 取eclipse的泛型参数 格式：T,E （如果有多个则用‘,’做分隔符）
 * 如：FieldDeclaration[getField(),User<Object>] 
 * Lookup结果为: [Object]
 * 
 * 
 * 如：ClassDeclaration[User<E>]
 * Lookup结果为： [E]
 * 
 * 
 * 如： SingleMemberAnnotation[@Resource(name='user')] Lookup结果为：[null]
 * 
 */
public class TypeParametersLookup extends JavaLookup {

  /**
   * @param menu ID
   */
  public TypeParametersLookup(final String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    // Returns the single visitor built with this lookup, so each visit writes into this object's
    // value.
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    private void setTypeParameters(final IXTypeBinding node) {
      // A null binding returns before setValue, so the value is left as it was rather than set to
      // an empty list.
      if (TypeParametersLookup.isNullBinding(node)) {
        return;
      }

      List params = new ArrayList();
      // 类定义使用全称获取,方法、字段调用只能通过类型获取，调用时只取类型的实参
      IXTypeBinding[] pa = node.getTypeParameters();
      // Type parameters win, and type arguments are read only when there are none, so a
      // declaration User<E> yields [E] while a use User<Object> with no parameters of its own
      // falls through to [Object].
      if ((pa == null) || (pa.length == 0)) {
        pa = node.getTypeArguments();
      }
      for (int i = 0; i < pa.length; i++) {
        // Null bindings in the array are dropped, so the list can be shorter than the array or
        // empty, and an empty list is still set.
        if (!(TypeParametersLookup.isNullBinding(pa[i]))) {
          params.add(pa[i]);
        }
      }
      TypeParametersLookup.this.setValue(params);
    }

    // 类、方法、字段实参都能精确获取到

    @Override
    public boolean visit(final IXTypeDeclaration node) {
      setTypeParameters(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(final IXRecordDeclaration node) {
      setTypeParameters(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(final IXAnonymousClassDeclaration node) {
      setTypeParameters(node.resolveBinding());
      return false;
    }

    @Override
    public boolean visit(final IXSimpleName node) {
      IXBinding b = node.resolveBinding();
      if (!(TypeParametersLookup.isNullBinding(b))) {
        // 只取类实参
        if (b.getKind() == IXBinding.TYPE) {
          setTypeParameters((IXTypeBinding) b);
        }
      }
      return false;
    }

    @Override
    public boolean visit(final IXTypeBinding binding) {
      if (!(TypeParametersLookup.isNullBinding(binding))) {
        setTypeParameters(binding);
      }
      return false;
    }

    @Override
    public boolean visit(final IXQualifiedName node) {
      IXBinding b = node.resolveBinding();
      if (!(TypeParametersLookup.isNullBinding(b))) {
        if (b.getKind() == IXBinding.TYPE) {
          setTypeParameters((IXTypeBinding) b);
        }
      }
      return false;
    }

    // ?本身没有类型，取其父节点通配符类型的绑定
    @Override
    public boolean visit(final IXQMark node) {
      IXASTNode parent = node.getParent();
      if ((parent != null)) {
        // A question mark under any other parent sets nothing.
        if (parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
          IXWildcardType wild_card_type = (IXWildcardType) parent;
          setTypeParameters(wild_card_type.resolveBinding());
        }
      }
      return false;
    }

  };

}
