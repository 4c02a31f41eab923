/*
 * Represents one variable of a field declaration as a language item. The base class stores the
 * single variable fragment, which supplies the name, while this class keeps the whole declaration,
 * which supplies the modifiers. With "int a, b;" two items can therefore share one declaration and
 * report the same flags. A field item has no children.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.metrics.analyzer.IFieldItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

import java.util.Collections;
import java.util.List;

public class XFieldItem extends XLanguageItem implements IFieldItem {

   /**
    * Kept alongside the fragment node because the fragment carries the name but not the modifiers.
    */
   private IXFieldDeclaration _fieldDeclaration = null;

   protected XFieldItem( IXFieldDeclaration fieldDeclaration,
                         IXVariableDeclarationFragment field,
                         IXLanguageItemsFactory itemsFactory,
                         ILanguageItem parent ){
      super( itemsFactory, field, parent );
      _fieldDeclaration = fieldDeclaration;
   }

   @Override
   public String getName(){
      return ((IXVariableDeclarationFragment)getNode()).getName().getFullyQualifiedName();
   }

   @Override
   protected List< ILanguageItem > initChildren(){
      return Collections.emptyList();
   }

   @Override
   public int getFlags(){
      // The modifiers are read from the declaration on every call rather than being cached.
      return _fieldDeclaration.getModifiers();
   }

}
