/*
 * Wraps an enum declaration node as a metrics language item, building on XAbstractType for the
 * behaviour shared by types. The first call to getConstantsNames reads the constant names from the
 * node and stores them in a field. Later calls return that same list instance. The type binding
 * that the base class uses is resolved from the same enum node.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.metrics.analyzer.IEnumItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

import java.util.ArrayList;
import java.util.List;

public class XEnumItem extends XAbstractType implements IEnumItem {

   /**
    * Null means the names have not been collected yet. After the first call it holds the list that
    * every later call returns.
    */
   private List< String > _enumConstants = null;

   protected XEnumItem( IXEnumDeclaration type, IXLanguageItemsFactory itemsFactory, ILanguageItem parent ){
      super( itemsFactory, type, parent );
   }

   @Override
   public List< String > getConstantsNames(){
      if( _enumConstants != null ) {
         return _enumConstants;
      }

      // The cast fixes the generic node to the enum declaration that the constructor received.
      // Names are added in the order enumConstants returns them, so constants RED and GREEN give
      // [RED, GREEN].
      List< IXEnumConstantDeclaration > xEnumConstants = ((IXEnumDeclaration)getNode()).enumConstants();
      _enumConstants = new ArrayList<>( xEnumConstants.size() );
      for( IXEnumConstantDeclaration xEnumConstant : xEnumConstants ) {
         _enumConstants.add( xEnumConstant.getName().getFullyQualifiedName() );
      }

      return _enumConstants;
   }

   @Override
   protected IXTypeBinding getTypeBinding(){
      return ((IXEnumDeclaration)getNode()).resolveBinding();
   }

}
