/*
 * Models a non-static initializer block as a method-like item with a fixed name and no parameters,
 * and it is never a constructor. The factory creates it for every initializer that is not static.
 * Because every such block gets the same name, two instance blocks in one type produce the same
 * full id.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

public class XInitializerMethodItem extends XAbstractMethodItem{

   private static final String _INITIALIZER_NAME = "initializer"; // NON-NLS-1$

   protected XInitializerMethodItem( IXLanguageItemsFactory itemsFactory,
                                     IXInitializer initializer,
                                     ILanguageItem parent ){
      super( itemsFactory, initializer, parent );
   }

   @Override
   public boolean isConstructor(){
      return false;
   }

   @Override
   public int getNoOfParameters(){
      return 0;
   }

   @Override
   public String getName(){
      return _INITIALIZER_NAME;
   }

}
