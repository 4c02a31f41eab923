package com.ellelia.jtest.xtest.common.nls;

import com.ellelia.xtest.common.UIO;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.xtest.common.UArrays;
import com.ellelia.xtest.common.ULocale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Internationalization utilities.
 */
public final class IntlUtil
{
  /**
   * Entries are compared exactly with the Locale.toString() form, so the country form uses an
   * underscore. A default locale that matches none of them yields only the base name.
   */
  public static final String[] SUPPORTED_LOCALES = { "ja", // Japanese
                                                    "zh_CN"  // Simplified Chinese
                                                  };

  private static final String _EXTENSION = ".properties";

  private IntlUtil() {
  }

  /**
   * Build internationalized variants of the base file name - which
   * uses the default locale and supported locales.
   * @param sBaseName Base file name.
   * @param sSuffix Suffix to add to the modified base name.
   * @return String[] Internationalized names for the base file name.
   */
  public static String[] buildVariants( String sBaseName, String sSuffix ) {
    // The variants follow the default locale, keep only the supported levels and end with the
    // plain base name.
    return buildVariants( sBaseName, getIntlSuffixes( Locale.getDefault(), SUPPORTED_LOCALES, sSuffix, true ) );
  }

  /**
   * Build internationalized variants of the base file name.
   * @param sBaseName Base file name.
   * @param intlSuffixes Internationalization possibilities. See e.g.
   * {@link #getIntlSuffixes(Locale, String, boolean)}.
   * @return String[] Internationalized names for the base file name.
   */
  public static String[] buildVariants( String sBaseName, String[] intlSuffixes ) {
    // Dots become slashes so a class-style name becomes a resource path. For example, "a.b.Msgs"
    // with "_ja.properties" gives "a/b/Msgs_ja.properties", and the suffix keeps its own dot.
    String sVarBaseName = sBaseName.replace( '.', '/' );
    String[] sVariants = new String[ intlSuffixes.length ];
    for( int i = 0; i < sVariants.length; i++ ) {
      sVariants[i] = sVarBaseName+intlSuffixes[i];
    }
    return sVariants;
  }

  /**
   * Build internationalized variants of the base file name.
   * @param baseFile Base file.
   * @return File[] Internationalized variants of the base file - using the locale
   * and supported locales.
   */
  public static File[] buildVariants( File baseFile ) {
    // A null file gives no variants rather than failing.
    if( baseFile == null ) {
      return new File[0];
    }

    String sBaseName = baseFile.getName();
    String sVarBaseName = FileUtil.getNoExtensionName( sBaseName );
    // There are also no variants when no stem can be taken from the name.
    if( sVarBaseName == null ) {
      return new File[0];
    }
    // Keep only what follows the stem, so the stem and this tail together rebuild the name.
    sBaseName = sBaseName.substring( sVarBaseName.length() );

    String[] intlSuffixes = getIntlSuffixes( Locale.getDefault(), SUPPORTED_LOCALES, sBaseName, true );

    File parentDir = baseFile.getParentFile();
    File[] variants = new File[ intlSuffixes.length ];
    for( int i = 0; i < variants.length; i++ ) {
      String sVariant = sVarBaseName + intlSuffixes[i];
      variants[i] = new File( parentDir, sVariant );
    }

    return variants;
  }

  /**
   * Build internationalized variants of the base file name.
   * @param sBaseFileName Base file name.
   * @return String[] Internationalized local names for the base file name.
   */
  public static String[] buildVariants( String sBaseFileName ) {
    if( sBaseFileName == null ) {
      return new String[0];
    }

    String sVarBaseName = FileUtil.getNoExtensionName( sBaseFileName );
    sBaseFileName = sBaseFileName.substring( sVarBaseName.length() );
    String[] intlSuffixes = getIntlSuffixes( Locale.getDefault(), SUPPORTED_LOCALES, sBaseFileName, true );

    String[] variants = new String[ intlSuffixes.length ];
    for( int i = 0; i < variants.length; i++ ) {
      // Each suffix already ends with the tail. If the stem is "msgs" and the default locale is
      // ja_JP, "msgs.properties" gives "msgs_ja.properties" then "msgs.properties".
      variants[i] = sVarBaseName+intlSuffixes[i];
    }

    return variants;
  }

  /**
   * Initialize internationalization for the base URL.
   * This uses the default locale.
   * @param baseURL Base URL.
   * @param props Properties to contain the loaded values.
   */
  public static void initIntl( URL baseURL, Properties props ) {
    initIntl( baseURL, props, ULocale.getLocale() );
  }

  /**
   * Initialize internationalization for the base URL.
   * @param baseURL Base URL.
   * @param props Properties to contain the loaded values.
   * @param locale Locale to use to initialize the properties.
   */
  public static void initIntl( URL baseURL, Properties props, Locale locale ) {
    // Without the base flag only locale-specific files are tried, never the unsuffixed one.
    initIntl( baseURL, props, locale, false );
  }

  /**
   * Initialize internationalization for the base URL.
   * @param baseURL Base URL.
   * @param props Properties to contain the loaded values.
   * @param locale Locale to use to initialize the properties.
   * @param useBase Whether to use the base name when looking for properties files.
   */
  public static void initIntl( final URL baseURL, Properties props, Locale locale, boolean useBase ) {
    // A null URL leaves props unchanged.
    if( baseURL == null ) {
      return;
    }

    IIntlBundle bundle = new IIntlBundle()
    {
      public String getBundlePath() {
        // trim extension
        String sPath = baseURL.getPath();
        // This drops the last four characters, so the path must end in a four-character extension
        // such as ".xml". A path shorter than four characters throws.
        return sPath.substring( 0, sPath.length()-4 );
      }

      public InputStream getIntlFileStream( String sPath ) {
        try {
          // Only protocol, host and port are reused; the candidate replaces the path, so any query
          // or fragment of the base is not carried over.
          URL intlURL = new URL( baseURL.getProtocol(), baseURL.getHost(), baseURL.getPort(), sPath );
          return intlURL.openStream();
        } catch( IOException parErr ) {
          // An unreadable candidate yields null so the caller moves on to the next one.
          return null;
        }
      }
    };

    initIntl( bundle, props, locale, useBase );
  }

  /**
   * Initialize internationalization for the base URL.
   * @param bundle Intl bundle interface.
   * @param props Properties to contain the loaded values.
   * @param locale Locale to use to initialize the properties.
   * @param useBase Whether to use the base name when looking for properties files.
   */
  public static void initIntl( IIntlBundle bundle, Properties props, Locale locale, boolean useBase ) {
    // There is no supported-locale filter here, so every level of the given locale is tried, most
    // specific first.
    String[] intlSuffixes = getIntlSuffixes( locale, _EXTENSION, useBase );

    for( int i = 0; i < intlSuffixes.length; i++ ) {
      String sFile = bundle.getBundlePath() + intlSuffixes[i];
      // The first candidate that loads wins; if none loads, props is left as it was.
      if( initIntl( bundle, props, sFile ) ) {
        return;
      }
    }
  }

  /**
   * Get the suffixes for the given locale.
   * <p>
   * Each of the suffixes is returned as follows, for the full locale <code>language_country_variant</code>:
   * <ul>
   *   <li><code>_language_country_variant</code></li>
   *   <li><code>_language_country</code></li>
   *   <li><code>_language</code></li>
   *   <li>[<code>base</code>]</li>
   * </ul>
   * Note that any piece not present will be omitted such that each of the suffixes is returned e.g. for:
   * <ul>
   *   <li><code>language</code></li>
   *     <ul>
   *       <li><code>_language</code></li>
   *       <li>[<code>base</code>]</li>
   *     </ul>
   * </ul>
   * @param locale Locale.
   * @param sBase Base name to use with the suffixes.
   * @param useBase Whether to use the base name itself (without suffix).
   * @return The suffixes.
   */
  public static String[] getIntlSuffixes( Locale locale, String sBase, boolean useBase ) {
    return getIntlSuffixes( locale, null, sBase, useBase );
  }

  /**
   * Get the suffixes for the given locale.
   * @param locale Locale.
   * @param intlLocales Supported locales. If set, only localized bundles for these
   * locales will be in the result. If not set, all locales for the locale given will be in the
   * result. Null or empty array allowed.
   * @param sBase Base name to use with the suffixes.
   * @param useBase Whether to use the base name itself (without suffix).
   * @return The suffixes.
   * @see #getIntlSuffixes(Locale, String, boolean)
   */
  public static String[] getIntlSuffixes( Locale locale, String[] intlLocales, String sBase, boolean useBase ) {
    String slocale = locale.toString();

    List<String> possibilities = new ArrayList<String>( 4 );
    // Example: locale zh_CN, supported {ja, zh_CN}, base ".properties" and useBase true give
    // "_zh_CN.properties", ".properties". With no filter, "_zh.properties" also appears between
    // them.
    while( true ) {
      // The match is by exact string, so for ja_JP only the trimmed "ja" level passes.
      if( intlLocales == null || UArrays.contains( intlLocales, slocale ) ) {
        possibilities.add( "_" + slocale + sBase ); // NON-NLS
      }
      // Trimming at the last underscore drops the variant, then the country, and stops at the bare
      // language.
      int iPos = slocale.lastIndexOf( '_' );
      if( iPos == -1 ) {
        break;
      }
      slocale = slocale.substring( 0, iPos );
    }
    // The base form goes last as the least specific fallback.
    if( useBase ) {
      possibilities.add( sBase );
    }

    return possibilities.toArray( new String[possibilities.size()] );
  }

  /**
   * Internal helper for the methods that take an {@link IIntlBundle}.
   */
  private static boolean initIntl( IIntlBundle bundle, Properties props, String sFile ) {
    // open stream to locale-specific property file
    InputStream is = bundle.getIntlFileStream( sFile );
    if( is != null ) {
      try {
        props.load( is );
      } catch( IOException e ) {
        // A read failure counts as not loaded so the next candidate is tried.
        return false;
      } finally {
        // always close the stream
        UIO.close( is );
      }
      // Reached only when load finished without an exception.
      return true;
    }

    return false;
  }

  /**
   * Internationalization support interface. For internal use only.
   */
  public interface IIntlBundle
  {
    /**
     * Get an InputStream to the internationalized file.
     * @param sFile File name.
     */
    public InputStream getIntlFileStream( String sFile );

    /**
     * Get the path of the bundle. The bundle path could have a file extension or not. Note
     * that the locale suffix should not be on the path: that is added later.
     */
    public String getBundlePath();
  }
}
