/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.common.matchers.StartsWithMatcher;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The sources of tainted data that a rule may take into account; each is switched on by a boolean
 * parameter of the category's id. A model entry names its category by the id.
 */
public class TaintedDataCategory {

  public static final TaintedDataCategory TAINTED_DATA_SOURCE_FILES = new TaintedDataCategory( "FILES" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_GUI = new TaintedDataCategory( "GUI" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_PIPES = new TaintedDataCategory( "PIPES" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_REFLECTION = new TaintedDataCategory( "REFLECTION" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_REMOTE = new TaintedDataCategory( "REMOTE" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SQL = new TaintedDataCategory( "SQL" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SERVLET = new TaintedDataCategory( "SERVLET" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_STREAMS = new TaintedDataCategory( "STREAMS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SYSTEM = new TaintedDataCategory( "SYSTEM" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SPRING_PROPERTIES = new TaintedDataCategory( "SPRING_PROPERTIES" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_JMS = new TaintedDataCategory( "JMS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_CONSOLE = new TaintedDataCategory( "CONSOLE" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_NATIVE = new TaintedDataCategory( "NATIVE" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_STRUTS_FORMS = new TaintedDataCategory( "STRUTS_FORMS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_NETWORK = new TaintedDataCategory( "NETWORK" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SOCKET = new TaintedDataCategory( "SOCKET" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_ENTRY_POINT = new TaintedDataCategory( "ENTRY_POINT" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS = new TaintedDataCategory( "SPRING_HTTP_REQUESTS" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_REMOTE_PARAMETER = new TaintedDataCategory( "REMOTE_PARAMETER" );
  public static final TaintedDataCategory TAINTED_DATA_SOURCE_ZIPENTRY = new TaintedDataCategory( "ZIPENTRY" );

  public static final TaintedDataCategory TAINTED_DATA_SOURCE_SENSITIVE_TOSTRING = new TaintedDataCategory( "SENSITIVE_TOSTRING" );

  /** Selects the tainted-data sources by the names of their constants. */
  public static final ISimpleMatcher<?> TAINTED_DATA_SOURCES_MATCHER = new StartsWithMatcher( "TAINTED_DATA_SOURCE_" );

  /** Selects the dangerous APIs by the names of their constants. */
  public static final ISimpleMatcher<?> DANGEROUS_APIS_MATCHER = new StartsWithMatcher( "DANGEROUS_" );

  private volatile String _sId;

  protected TaintedDataCategory( String sId ) {
    _sId = sId;
  }

  /**
   * A category named by the constant that holds it.
   */
  protected TaintedDataCategory() {
    this( null );
  }

  public String getId() {
    if( _sId == null ) {
      List<Class<?>> classes = new ArrayList<Class<?>>();
      for( Class<?> c = getClass(); c != null; c = c.getSuperclass() ) {
        classes.add( c );
      }
      _sId = findName( this, classes.toArray( new Class<?>[classes.size()] ) );
    }
    return _sId;
  }

  /**
   * The name of the constant of the classes that holds the category (its id when none does).
   */
  public static String getName( TaintedDataCategory category, Class<?>[] classes ) {
    String sName = findName( category, classes );
    return sName != null ? sName : category.getId();
  }

  /**
   * The categories held by the constants of the classes whose names the matcher matches, in the
   * order of the classes and their constants.
   */
  public static TaintedDataCategory[] findAllCategories( ISimpleMatcher<?> nameMatcher, Class<?>[] classes ) {
    Set<TaintedDataCategory> found = new LinkedHashSet<TaintedDataCategory>();
    for( Class<?> c : classes ) {
      for( Field field : c.getDeclaredFields() ) {
        Object value = constant( field );
        if( value instanceof TaintedDataCategory && nameMatcher.matches( field.getName() ) ) {
          found.add( (TaintedDataCategory)value );
        }
      }
    }
    return found.toArray( new TaintedDataCategory[found.size()] );
  }

  private static String findName( TaintedDataCategory category, Class<?>[] classes ) {
    for( Class<?> c : classes ) {
      for( Field field : c.getDeclaredFields() ) {
        if( constant( field ) == category ) {
          return field.getName();
        }
      }
    }
    return null;
  }

  private static Object constant( Field field ) {
    int modifiers = field.getModifiers();
    if( !Modifier.isStatic( modifiers ) || !Modifier.isPublic( modifiers ) || !TaintedDataCategory.class.isAssignableFrom( field.getType() ) ) {
      return null;
    }
    try {
      return field.get( null );
    } catch( IllegalAccessException e ) {
      return null;
    }
  }

  @Override
  public String toString() {
    return _sId;
  }
}
