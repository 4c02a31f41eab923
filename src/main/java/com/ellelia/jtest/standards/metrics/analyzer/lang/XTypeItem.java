package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.ITypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

import java.util.List;

/**
 * Wraps a class or interface declaration as a type item. The inheritance depth is computed once
 * from the class hierarchy list of the resolved binding and then cached. When statistics are
 * enabled, that single calculation also records each class in the list and the resulting value.
 * The type binding for the base class is resolved from the same declaration.
 */
public class XTypeItem extends XAbstractType implements ITypeItem {

   /**
    * Null until the first call to getInheritanceDepth. The wrapper type lets null mark the unset
    * state, since 0 is a valid depth.
    */
   private Integer _iInheritanceDepth = null;

   protected XTypeItem( IXTypeDeclaration type, IXLanguageItemsFactory itemsFactory, ILanguageItem parent ){
      super( itemsFactory, type, parent );
   }

   @Override
   public boolean isAnonymous(){
      throw new UnsupportedOperationException();
   }

   protected IXTypeDeclaration getTypeDeclaration(){
      return getNode();
   }

   @Override
   public boolean isInterface(){
      return getTypeDeclaration().isInterface();
   }

   @Override
   public int getInheritanceDepth(){
      if( _iInheritanceDepth == null ) {
         calculateInheritanceDepth();
      }
      // Both paths of calculateInheritanceDepth assign the field, so the unboxing here never sees
      // null.
      return _iInheritanceDepth;
   }

   @Override
   public String toString(){
      // Only the name is shown, so a class named Foo prints as XTypeItem{name=Foo}.
      return MoreObjects.toStringHelper( this )
            .add( "name", getName() ).toString();
   }

   private void calculateInheritanceDepth() {
      IXTypeBinding xTypeBinding = getTypeDeclaration().resolveBinding();
      if( xTypeBinding == null ) {
         _iInheritanceDepth = 0;
         return;
      }

      List< IXTypeBinding > classBindings = xTypeBinding.getTypeHierarchyList(IXTypeBinding.CLASS, new String[0], false, true);
      // The depth equals the number of bindings returned, so a list of three class bindings gives
      // 3.
      _iInheritanceDepth = classBindings.size();

      // The collector is consulted only after the depth is stored, so the reported value matches
      // the one that is cached.
      final IStatistics statistics = StatisticsProvider.provideStatistics();
      if( statistics != null ) {
    	  StringBuilder sb = new StringBuilder();
    	  for( IXTypeBinding typeBinding : classBindings ) {
    		  sb.append( typeBinding.getQualifiedName() ).append( System.lineSeparator() );
    	  }
    	  statistics.add( new StringBuilder( "METRIC: type: " + System.lineSeparator() ) //NON-NLS-0$
    			  .append( sb ).toString() );
    	  statistics.add( new StringBuilder( "METRIC.IDOC: current METRIC.IDOC value: " ).append( _iInheritanceDepth ) //NON-NLS-0$
    			  .toString() );
    	  debug( () -> statistics.report( this ) );
      }
   }

   @Override
   protected IXTypeBinding getTypeBinding() {
      // Resolved again on every call, independently of the cached depth.
      IXTypeDeclaration td = (IXTypeDeclaration) getNode();
      return td.resolveBinding();
   }

}
