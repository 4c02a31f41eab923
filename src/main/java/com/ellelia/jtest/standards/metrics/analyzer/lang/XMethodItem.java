/*
 * Wraps a method or constructor declaration as a language item and answers method metrics from it:
 * modifier flags, a name taken from the resolved binding, the constructor check, and counts of
 * annotations and parameters. Flags are read from the node once and then kept. When
 * StatisticsProvider returns a collector, both counting methods record the method and the result
 * there and log the report at debug level. Without a collector they only return the count.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

public class XMethodItem extends XAbstractMethodItem {

   /**
    * Holds _UNDEFINED (-1) until getFlags first reads the modifiers. Every later call returns the
    * stored value.
    */
   private int _flags = _UNDEFINED;
   /**
    * This field is declared after _flags, but it is a compile-time constant, so _flags is still
    * initialised to -1.
    */
   private static final int _UNDEFINED = -1;

   /**
    * Create new instance of class method item
    * 
    * @param desc method declaration
    * @param itemsFactory factory for creating children language items
    * @param parent parent language item i.e. class declaration
    */
   protected XMethodItem( IXMethodDeclaration desc,
                          IXLanguageItemsFactory itemsFactory,
                          ILanguageItem parent ){
      super( itemsFactory, desc, parent );
   }

   @Override
   public int getFlags(){
      if( _flags == _UNDEFINED ) {
         initFlags();
      }
      return _flags;
   }

   private void initFlags() {
      _flags = ((IXMethodDeclaration)getNode()).getModifiers();
   }

   @Override
   public String toString(){
      return getFullId();
   }

   @Override
   public String getName(){
      // The name comes from the method's resolved binding, not from the simple name in the source.
      // toString and the inherited getFullId both build on it.
      return ((IXMethodDeclaration)getNode()).resolveBinding().getMethodDefinition( true );
   }

   @Override
   public boolean isConstructor(){
      return ((IXMethodDeclaration)getNode()).isConstructor();
   }

   @Override
   public int getNumberOfAnnotations(){
      final IStatistics statistics = StatisticsProvider.provideStatistics();
      // The count is the size of the node's annotation list. The value returned is the same
      // whether or not statistics are collected.
      int number = ((IXMethodDeclaration)getNode()).getAnnotations().size();
      if( statistics != null ) {
         StringBuilder sb = new StringBuilder();
         sb.append( getFullId() );
         statistics.add( new StringBuilder( "METRIC: method: " + System.lineSeparator() ).append( sb )
               .toString() );
         statistics.add( new StringBuilder( "METRIC: final number of annotations: " ).append( number ) //NON-NLS-0$
               .toString() );
         debug( () -> statistics.report( this ) );
      }
      return number;
   }

   @Override
   public int getNoOfParameters(){
      final IStatistics statistics = StatisticsProvider.provideStatistics();
      // Counts the declared parameters, so a varargs parameter counts as one: m(int a, String...
      // b) gives 2.
      int number = ((IXMethodDeclaration)getNode()).parameters().size();
      if( statistics != null ) {
         StringBuilder sb = new StringBuilder();
         // Unlike getNumberOfAnnotations, this statistics entry names the method by the binding's
         // fully qualified name and uses the METRIC.NOPAR prefix.
         sb.append( ((IXMethodDeclaration)getNode()).resolveBinding().getFullyQualifiedName() );
         statistics.add( new StringBuilder( "METRIC.NOPAR: method: " + System.lineSeparator() ).append( sb ) //NON-NLS-0$
               .toString() );
         statistics.add( new StringBuilder( "METRIC.NOPAR: final number of parameters: " ).append( number ) //NON-NLS-0$
               .toString() );
         debug( () -> statistics.report( this ) );
      }
      return number;
   }
}
