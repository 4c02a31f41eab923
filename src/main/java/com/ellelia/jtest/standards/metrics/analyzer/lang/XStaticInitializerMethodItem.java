/*
 * Models a static initializer block as a method-like item with no parameters, and it is never a
 * constructor. The constructor fixes the name once as the prefix followed by the block's 1-based
 * position among the static initializers found in its compilation unit. For example, the second
 * static block is named static_initializer_2.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

import java.util.List;

public class XStaticInitializerMethodItem extends XAbstractMethodItem {

   private final String _sName;
   
   private static final String _STATIC_INITIALIZER_NAME_PREFIX = //NON-NLS-1$
         "static" + '_' + "initializer" + '_';
   
   protected XStaticInitializerMethodItem( IXInitializer initializer,
                                           IXLanguageItemsFactory itemsFactory,
                                           ILanguageItem parent ){
      super( itemsFactory, initializer, parent );
      _sName = calculateName( initializer );
   }
   
   /**
    * Walks every initializer in the compilation unit in the order findNodes returns them, skips
    * instance blocks, and adds one for each static block met before this one. For the sequence
    * static, instance, static(this), the index stays 1, the instance block is skipped, and the
    * loop stops with 2. If this block is never found, the index ends one past the number of static
    * blocks.
    */
   private String calculateName( IXInitializer initializer ){
      int index = 1;
      List<IXInitializer> cXInitializer = initializer.getXCompilationUnit().findNodes( new int[]{ IXASTNode.INITIALIZER } );
      for (IXInitializer xInitializer : cXInitializer ) {
         if( !xInitializer.isStaticInitializer() ) {
            continue;
         }
         if( initializer.equals( xInitializer ) ) {
            break;
         }
         index++;
      }
      return _STATIC_INITIALIZER_NAME_PREFIX + index;
   }
   
   protected IXInitializer getStaticInitializer() {
      return getNode();
   }

   @Override
   public String getName(){
      return _sName;
   }

   @Override
   public boolean isConstructor(){
      return false;
   }

   @Override
   public int getNoOfParameters(){
      return 0;
   }

}
