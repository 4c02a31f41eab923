/*
 * Fills static message fields, or an existing Properties, from locale-specific .properties
 * variants, most specific locale first and the plain base file last. For class binding, load maps
 * each declared field by name, then loadImpl streams every variant found on the class loader into
 * a MessagesProperties whose put writes public static non-final fields and marks each key seen as
 * ASSIGNED. computeMissingMessages then gives every field still unmarked a diagnostic text. The
 * Properties overloads use WrappedProperties instead, which only fills keys already present with
 * an empty value.
 */
package com.ellelia.jtest.xtest.common.nls;

import com.ellelia.jtest.xtest.Logger;
import com.ellelia.xtest.common.UIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Loads a property file as resource bundle and sets the values into fields specified in the given
 * <code>clazz</code>. 
 * <p>
 * No exception is thrown if a message file fails to load; the error is logged instead.
 */
public final class MessageResourceBundle
{
  private MessageResourceBundle() {
  }

  /**
   * Sentinel stored in the field map once a key has been read, so the first variant to supply a
   * key keeps it and computeMissingMessages can tell which fields got no value.
   */
  private static final Object ASSIGNED = new Object();

  /**
   * Gets the nl suffixes.
   *
   * @return the nl suffixes.
   */
  private static String[] getSupportedSuffixes()
  {
    // Computed once from the default locale and then cached; for ja_JP this yields
    // {"_ja.properties", ".properties"}, because "ja_JP" is not a supported locale but "ja" is.
    if( _nlSuffixes == null ) {
      _nlSuffixes = IntlUtil.getIntlSuffixes( Locale.getDefault(), IntlUtil.SUPPORTED_LOCALES, EXTENSION, true );
    }
    return _nlSuffixes;
  }

  // need to set accessibility to fields
  static void makeAccessible( final Field field )
  {
    if( System.getSecurityManager() == null ) {
      field.setAccessible( true );
    }
    else {
      AccessController.doPrivileged( new PrivilegedAction()
      {
        public Object run()
        {
          field.setAccessible( true );
          return null;
        }
      } );
    }
  }

  private static void computeMissingMessages( String bundleName, Map fields, Field[] fieldArray, boolean isAccessible )
  {
    for( int i = 0; i < fieldArray.length; i++ ) {
      int modifiers = fieldArray[i].getModifiers();
      // only public static non-final fields
      if( (modifiers & MessagesProperties.MOD_MASK) == MessagesProperties.MOD_EXPECTED &&
                fields.get( fieldArray[i].getName() ) != ASSIGNED ) {
        try {
          String msg = "NLS missing message: " +  //$NON-NLS-1$
                       fieldArray[i].getName() + " in: " + bundleName; //$NON-NLS-1$
          Logger.getLogger().debug( msg );
          log( SEVERITY_WARNING, msg, null );
          if( !isAccessible ) {
            makeAccessible( fieldArray[i] );
          }
          // The diagnostic text itself becomes the field value, so the UI shows which key and
          // bundle lacked a message.
          fieldArray[i].set( null, msg );
        } catch( Exception e ) {
          log( SEVERITY_ERROR, "Error setting the missing message value for: " + fieldArray[i].getName(), e ); //$NON-NLS-1$
        }
      }
    }
  }

  public static void load(String sBundleName, Class clazz )
  {
    Field[] fieldArray = clazz.getDeclaredFields();
    // Fields of a non-public class need setAccessible before set can write them; for a public
    // class that step is skipped.
    boolean isAccessible = Modifier.isPublic( clazz.getModifiers() );

    // build a map of field names to Field objects
    int len = fieldArray.length;
    Map fields = new HashMap(len * 2);
    for (int i = 0; i < len; i++) {
      fields.put(fieldArray[i].getName(), fieldArray[i]);
    }

    loadImpl( sBundleName, clazz, new MessagesProperties( fields,
                                                          sBundleName,
                                                          isAccessible ));
    // Must follow loadImpl, since it relies on the ASSIGNED markers that MessagesProperties.put
    // left in the same map.
    computeMissingMessages( sBundleName, fields, fieldArray, isAccessible );
  }

  public static void load(String sBundleName, Class clazz, Properties props )
  {
    // Values reach props only for keys it already holds with an empty string value; other keys are
    // logged as unused.
    loadImpl( sBundleName, clazz, new WrappedProperties( props, sBundleName ));
  }

  /**
   * Accepts a File and loads the locale messages for each file that exists.
   * Messages loaded in this manner only fill in messages that are defined
   * but still empty.
   */
  public static void load( File file, Properties props )
  {
    WrappedProperties wrapper = new WrappedProperties( props, file.toString() );
    File[] intlized = IntlUtil.buildVariants( file );
    for( int i=0; i<intlized.length; i++ ) {
      FileInputStream fis = null;
      // Missing variants are skipped; the found ones are merged in order, so a locale file fills
      // an empty key before the base file can.
      if( intlized[i].isFile() ) {
        try {
          fis = new FileInputStream( intlized[i] );
          wrapper.load( fis );
        }
        catch( IOException err ) {
          log( SEVERITY_ERROR, "Error loading "+intlized[i], err ); //$NON-NLS-1$
        }
        finally {
          UIO.close( fis );
        }
      }
    }
  }

  private static void loadImpl( String sBundleName, Class clazz, Properties props )
  {
    ClassLoader loader = clazz.getClassLoader();
    // A null loader means the bootstrap loader defined the class, so resources are looked up
    // through the system loader instead.
    if (loader == null) {
      loader =  ClassLoader.getSystemClassLoader();
    }

    // Dots become slashes, so "a.b.Messages" is tried as "a/b/Messages_ja.properties" and then
    // "a/b/Messages.properties".
    String[] variants = IntlUtil.buildVariants( sBundleName, getSupportedSuffixes() );

    for (int i = 0; i < variants.length; i++) {
      InputStream is = loader.getResourceAsStream(variants[i]);
      if( is != null ) {
        try {
          props.load( is );
        } catch( IOException err ) {
          log( SEVERITY_ERROR, "Error loading "+variants[i], err ); //$NON-NLS-1$
        } finally {
          UIO.close(is);
        }
      }
    }
  }

  private static class MessagesProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private static final int MOD_EXPECTED = Modifier.PUBLIC | Modifier.STATIC;

    /**
     * Including FINAL in the mask makes the equality test accept public static fields but reject
     * public static final ones, whose FINAL bit survives the mask.
     */
    private static final int MOD_MASK = MOD_EXPECTED | Modifier.FINAL;

    private final String _sBundleName;
    private final Map _fields;
    private final boolean _bIsAccessible;

    public MessagesProperties( Map fields, String sBundleName, boolean isAccessible )
    {
      _fields = fields;
      _sBundleName = sBundleName;
      _bIsAccessible = isAccessible;
    }

    /**
     * Properties.load calls put for each entry; this override sends values to static fields
     * instead of storing them, so it returns null and this map stays empty.
     */
    public synchronized Object put(Object key, Object value) {
      Object fld = _fields.put(key, ASSIGNED);
      // The key came from an earlier, more specific variant, so that value is kept.
      if (fld == ASSIGNED) {
          // already assigned
      } else if (fld == null) {
          // A null previous entry means no declared field has this name.
          String msg = "NLS unused message: " + key + " in: " + _sBundleName; //$NON-NLS-1$ //$NON-NLS-2$
          Logger.getLogger().debug( msg );
          log( SEVERITY_WARNING, msg, null );
      } else {
        Field field = (Field)fld;
        int modifiers = field.getModifiers();
        if ((modifiers & MOD_MASK) == MOD_EXPECTED) {
            try {
              if( !_bIsAccessible ) {
                makeAccessible( field );
              }
              field.set(null, value);
          } catch (Exception e) {
              log( SEVERITY_ERROR, "Exception setting field value.", e ); //$NON-NLS-1$
          }
        }
      }
      return null;
    }
  }

  private static class WrappedProperties extends Properties
  {
    private static final long serialVersionUID = 1L;

    private final Properties _destProps;
    private final String _sBundleName;

    public WrappedProperties( Properties p, String sBundleName )
    {
      _destProps = p;
      _sBundleName = sBundleName;
    }

    public synchronized Object put( Object key, Object value )
    {
      // An empty string marks a slot still waiting for a value; a non-empty value is never
      // overwritten, so the first variant to fill a key wins.
      if( !_destProps.containsKey( key ) ) {
        String msg = "NLS unused message: " + key + " in: " + _sBundleName; //$NON-NLS-1$ //$NON-NLS-2$
        Logger.getLogger().debug( msg );
        log( SEVERITY_WARNING, msg, null );
      }
      else if( "".equals( _destProps.get( key ) ) ) { //$NON-NLS-1$
        _destProps.put( key, value );
      }
      // else the property has already been set, don't reset it
      return null;
    }
  }

  /**
   * Log the specified message.
   * @param severity Severity, warning or error.
   * @param sMsg Message to log.
   * @param exc Exception to log, may be null.
   */
  static void log( int severity, String sMsg, Exception exc ) {
    // Any severity other than SEVERITY_WARNING is logged as an error.
    if( severity == SEVERITY_WARNING ) {
      Logger.getLogger().warn( sMsg, exc );
    }
    else {
      Logger.getLogger().error( sMsg, exc );
    }
  }

  // warning
  private final static int SEVERITY_WARNING = 2;
  // error
  private final static int SEVERITY_ERROR = 4;

  private final static String EXTENSION = ".properties";
  private static String[] _nlSuffixes;
}
