/*
 * Builds a tree whose single root holds one project element per project name, each with nested
 * package elements for the dotted package names added to it. addRequiredPackage finds or creates
 * the project, then walks the split package name and creates one element per prefix, each a child
 * of the previous one. It reuses elements already present, so repeated calls share nodes. build
 * hands out that same root every time.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.jtest.instrumentation.reporter.core.util.ReportingUtil;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Contains methods for creating packages structure in tree model
 *
 */
abstract class AbstractTreeBuilder implements ITreeBuilder {

  private final Root _root = new Root();

  @Override @Nonnull
  public IRoot build() {
    return _root;
  }

  @Nonnull
  ILanguageElement addRequiredPackage( @Nonnull final String sProjectName, @Nonnull final String sQualifiedPackageName ) {
    final List< String > packages = ReportingUtil.splitQualifiedName( sQualifiedPackageName );
    ILanguageElement project = _root.getChild( sProjectName );
    if( null == project ) {
      project = new ProjectElement( sProjectName );
      _root.addChild( project );
    }
    return createPackageStructure( project, packages, 0 );
  }

  /**
   * Joins the parts from 0 to endIndex with dots; e.g. [a, b, c] with endIndex 1 gives a.b.
   */
  private static String concatenate( final List< String > strings, final int endIndex ) {
    final StringBuilder builder = new StringBuilder();
    for( int i = 0; i < endIndex; i++ ) {
      builder.append( strings.get( i ) );
      builder.append( "." );
    }
    builder.append( strings.get( endIndex ) );
    return builder.toString();
  }

  @Nonnull
  private static ILanguageElement createPackageStructure( @Nonnull final ILanguageElement parent,
                                                          @Nonnull final List< String > packages,
                                                          final int currentIndex ) {
    // Recursion ends once every name part has a node; for an empty list the project itself is
    // returned.
    if( packages.size() == currentIndex ) {
      return parent;
    }

    final String sQualifiedPackageName = concatenate( packages, currentIndex );
    // Children are keyed by the full qualified name, so for a.b.c the last node is stored under
    // a.b as a.b.c, not as c.
    ILanguageElement child = parent.getChild( sQualifiedPackageName );
    if( null == child ) {
      child = new PackageStats( sQualifiedPackageName );
      parent.addChild( child );
    }

    return createPackageStructure( child, packages, currentIndex + 1 );
  }

}
