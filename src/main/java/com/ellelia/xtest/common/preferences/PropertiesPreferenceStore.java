package com.ellelia.xtest.common.preferences;

import com.ellelia.xtest.common.variables.VariablesResolverUtil;
import com.ellelia.xtest.preference.api.IParasoftPreferenceStore;
import com.ellelia.xtest.preference.api.PreferenceException;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A preference store over properties. {@link #open()} takes a copy of the properties with their
 * variables resolved for the context; until then the store reads the properties as they are. A
 * key without value gives its default; without default, null, false or 0.
 */
public class PropertiesPreferenceStore implements IParasoftPreferenceStore
{
  private final IParasoftServiceContext _context;
  private final Properties _properties;
  private volatile Properties _opened;

  private final Map<String, String> _defaults = new HashMap<String, String>();

  public PropertiesPreferenceStore( IParasoftServiceContext context, Properties properties )
  {
    _context = context;
    _properties = properties;
  }

  @Override
  public void open()
    throws PreferenceException
  {
    if( _properties == null ) {
      throw new PreferenceException( "No properties to open the preference store over" ); //$NON-NLS-1$
    }
    Properties copy = new Properties();
    PropertiesUtil.safeCopyProperties( _properties, copy );
    Properties resolved = new Properties();
    for( String sKey : copy.stringPropertyNames() ) {
      resolved.setProperty( sKey, VariablesResolverUtil.getGlobalVariablesResolver()
        .performSubstitution( copy.getProperty( sKey ), _context ) );
    }
    _opened = resolved;
  }

  @Override
  public String getString( String sKey )
  {
    Properties properties = _opened != null ? _opened : _properties;
    String sValue = properties == null ? null : properties.getProperty( sKey );
    if( sValue != null ) {
      return sValue;
    }
    synchronized( _defaults ) {
      return _defaults.get( sKey );
    }
  }

  @Override
  public boolean getBoolean( String sKey )
  {
    String sValue = getString( sKey );
    return sValue != null && Boolean.parseBoolean( sValue.trim() );
  }

  /**
   * A value that is not an integer gives the default (or 0).
   */
  @Override
  public int getInt( String sKey )
  {
    String sValue = getString( sKey );
    if( sValue != null ) {
      try {
        return Integer.parseInt( sValue.trim() );
      } catch( NumberFormatException e ) {
        // fall back to the default below
      }
    }
    String sDefault;
    synchronized( _defaults ) {
      sDefault = _defaults.get( sKey );
    }
    if( sDefault != null ) {
      try {
        return Integer.parseInt( sDefault );
      } catch( NumberFormatException e ) {
        return 0;
      }
    }
    return 0;
  }

  @Override
  public void setDefault( String sKey, String sValue )
  {
    synchronized( _defaults ) {
      _defaults.put( sKey, sValue );
    }
  }

  @Override
  public void setDefault( String sKey, boolean bValue )
  {
    setDefault( sKey, String.valueOf( bValue ) );
  }

  @Override
  public void setDefault( String sKey, int iValue )
  {
    setDefault( sKey, String.valueOf( iValue ) );
  }
}
