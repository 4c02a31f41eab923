/*
 * Maps a parsed AST node to the language item class that wraps it, passing itself in as the
 * factory so that the items can build their children through it. Each branch tests one node
 * interface and constructs the matching item with the given parent. Initializers are split
 * according to whether they are static. Any other kind of node throws
 * UnsupportedOperationException, so callers may pass only compilation unit, type, enum, annotation
 * type, method, record or initializer nodes.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

public class XLanguageItemsFactory implements IXLanguageItemsFactory {

   @Override
   public ILanguageItem getLanguageItem( IXASTNode node, ILanguageItem parent ){
      // The checks run from top to bottom and the first interface that matches wins. A node
      // implementing two of these interfaces would therefore get the earlier branch's item.
      if( node instanceof IXCompilationUnit ) {
         IXCompilationUnit xCompilationUnit = (IXCompilationUnit)node;
         return new XCompilationUnitItem( xCompilationUnit, this, parent );
      }
      else if( node instanceof IXTypeDeclaration ) {
         IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration)node;
         return new XTypeItem( xTypeDeclaration, this, parent );
      }
      else if( node instanceof IXEnumDeclaration ) {
         IXEnumDeclaration xEnumDeclaration = (IXEnumDeclaration)node;
         return new XEnumItem( xEnumDeclaration, this, parent );
      }
      else if( node instanceof IXAnnotationTypeDeclaration ) {
         IXAnnotationTypeDeclaration xAnnotationTypeDeclaration = (IXAnnotationTypeDeclaration)node;
         return new XAnnotationItem( xAnnotationTypeDeclaration, this, parent );
      }
      else if( node instanceof IXMethodDeclaration ) {
         IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)node;
         return new XMethodItem( methodDeclaration, this, parent );
      }
      else if( node instanceof IXRecordDeclaration ) {
         IXRecordDeclaration recordDeclaration = (IXRecordDeclaration)node;
         return new XRecordItem( recordDeclaration, this, parent );
      }
      else if( node instanceof IXInitializer ) {
         IXInitializer initializer = (IXInitializer)node;
         // A static block gets a numbered name computed from its position, while instance blocks
         // all share one name. The two constructors take the factory and the node in opposite
         // argument orders.
         if( initializer.isStaticInitializer() ) {
            return new XStaticInitializerMethodItem( initializer, this, parent );
         }
         return new XInitializerMethodItem( this, initializer, parent );
      }
      // Reached for any node that matched none of the branches above. The exception carries no
      // message.
      throw new UnsupportedOperationException();
   }
}
