package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Base language element, which keeps its children keyed by qualified name and leaves
 * mapping of the qualified name to a simple name to subclasses.
 *
 */
public abstract class AbstractLanguageElement implements ILanguageElement {

  /**
   * Orders children by String.compareTo on qualified names, which compares UTF-16 code units, so
   * "Zeta" sorts before "alpha".
   */
  private static final class ChildComparator implements Comparator< ILanguageElement > {
    private static final ChildComparator _INSTANCE = new ChildComparator();

    @Override
    public int compare( final ILanguageElement o1, final ILanguageElement o2 ) {
      return o1.getQualifiedName().compareTo( o2.getQualifiedName() );
    }

    static ChildComparator getInstance() {
      return _INSTANCE;
    }
  }

  /** Collects child components of this element */
  private final Map< String, ILanguageElement > _children = new HashMap<>( 0 );

  /** Name of this component, for which the coverage is calculated */
  private final String _sQualifiedName;

  private static final Set< BytecodeAttributes > _EMPTY_SET = EnumSet.noneOf( BytecodeAttributes.class );

  /**
   * Create basic language element for class, package or other language aggregate
   * @param sQualifiedName qualified name in Java language (aka binary name)
   */
  AbstractLanguageElement( final String sQualifiedName ) {
    _sQualifiedName = sQualifiedName;
  }

  @Override
  public void addChild( @Nonnull final ILanguageElement child ) {
    // Children are keyed by qualified name, so adding a child with an existing name replaces the
    // earlier one.
    _children.put( child.getQualifiedName(), child );
  }

  @Override @Nonnull
  public Set< BytecodeAttributes > getBytecodeAttributes() {
    return _EMPTY_SET;
  }

  @Override @Nonnull
  public ILanguageElement getChild( @Nonnull final String sName ) {
    // Returns null when no child has this qualified name.
    return _children.get( sName );
  }

  @Override
  @Nonnull
  public ILanguageElement removeChild( @Nonnull final String sName ) {
    // Returns the removed child, or null if there was none.
    return _children.remove( sName );
  }

  @Override @Nonnull
  public List< ILanguageElement > getChilds() {
    // A fresh copy is built and sorted on every call, because HashMap iteration order is
    // unspecified. Callers may modify the list without affecting the children.
    final List< ILanguageElement > resultList = new ArrayList<>( _children.size() );
    resultList.addAll( _children.values() );
    Collections.sort( resultList, ChildComparator.getInstance() );
    return resultList;
  }

  /**
   * Returns simple name of this code element, as mapped from the qualified name by the subclass
   */
  @Override @Nonnull
  public String getName() {
    return getName( _sQualifiedName );
  }

  @Override @Nonnull
  public String getQualifiedName() {
    return _sQualifiedName;
  }

  protected abstract String getName( @Nonnull final String sQualifiedName );
}
