/*
 * Wraps a record declaration as a type item, resolving the binding for the base class from the
 * record node. Its inheritance depth is the size of the class hierarchy list obtained from that
 * binding, or 0 when the binding is not resolved. Unlike XTypeItem, the depth is recomputed on
 * every call and nothing is written to statistics.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IRecordItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

import java.util.List;

public class XRecordItem extends XAbstractType implements IRecordItem {

   protected XRecordItem(IXRecordDeclaration desc, IXLanguageItemsFactory itemsFactory, ILanguageItem parent) {
      super(itemsFactory, desc, parent);
   }

   @Override
   protected IXTypeBinding getTypeBinding() {
      return ((IXRecordDeclaration) getNode()).resolveBinding();
   }

   @Override
   public int getInheritanceDepth() {
      IXTypeBinding xTypeBinding = ((IXRecordDeclaration) getNode()).resolveBinding();
      // An unresolved binding gives a depth of 0 instead of a failure.
      if (xTypeBinding == null) {
         return 0;
      }

      List< IXTypeBinding > classBindings = xTypeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, new String[0], false, true);

      // The depth is the list length, so a hierarchy list holding two class bindings gives 2.
      return classBindings.size();
   }

   @Override
   public String toString(){
      return getFullId();
   }

}
