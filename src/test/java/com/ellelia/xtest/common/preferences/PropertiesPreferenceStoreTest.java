/*
 * Exercises PropertiesPreferenceStore, which copies settings from a Properties source when opened
 * and falls back to a registered default per key. The first test expects numbers to be trimmed,
 * defaults for keys that are absent or do not parse, and zero, null or false when there is
 * neither. The second expects open to fail on a null source while reads still return the defaults.
 */
package com.ellelia.xtest.common.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.xtest.preference.api.PreferenceException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The store behind the analyzers' and rules' settings: values, defaults and malformed numbers.
 */
public class PropertiesPreferenceStoreTest
{
  @Test
  void readsValuesThenDefaults()
    throws PreferenceException
  {
    Properties props = new Properties();
    // The surrounding spaces check trimming: getInt must give 7.
    props.setProperty( "rule.MAX", " 7 " );
    props.setProperty( "rule.BAD", "seven" );
    props.setProperty( "rule.on", "TRUE" );
    PropertiesPreferenceStore store = new PropertiesPreferenceStore( Properties::new, props );
    // A default also covers a value that is present but not a number: "seven" fails to parse, so
    // getInt returns 3.
    store.setDefault( "rule.BAD", 3 );
    store.setDefault( "rule.missing", "dflt" );
    store.setDefault( "rule.off", true );
    store.open();
    props.setProperty( "rule.MAX", "99" ); // the opened store keeps its copy

    assertEquals( 7, store.getInt( "rule.MAX" ) );
    assertEquals( 3, store.getInt( "rule.BAD" ) );
    // With no value and no default, numbers read as 0, strings as null and booleans as false.
    assertEquals( 0, store.getInt( "rule.none" ) );
    assertEquals( "dflt", store.getString( "rule.missing" ) );
    assertNull( store.getString( "rule.none" ) );
    assertTrue( store.getBoolean( "rule.on" ) );
    assertTrue( store.getBoolean( "rule.off" ) );
    assertFalse( store.getBoolean( "rule.none" ) );
  }

  @Test
  void openWithoutPropertiesFailsButReadsStillWork()
  {
    PropertiesPreferenceStore store = new PropertiesPreferenceStore( Properties::new, null );
    store.setDefault( "k", 5 );
    assertThrows( PreferenceException.class, store::open );
    assertEquals( 5, store.getInt( "k" ) );
  }
}
