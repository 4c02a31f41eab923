/*
 * Reads data files as streams of JSON values, turns every object that has string location and type
 * keys into a data element, and groups the elements by type. The public entry point walks the file
 * paths in array order. Each path is checked for being a readable regular file before parsing. A
 * failure is logged and gives an empty list for that file only, so the other files still load.
 * Within a type, elements keep the order of their files and their position in each file.
 */
package com.ellelia.jtest.configuration.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IDataElement;
import com.ellelia.xtest.common.api.variables.IVariablesResolver;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.common.variables.VariablesResolverUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DataElementsFactory {

  private static final IVariablesResolver _GLOBAL_VARIABLE_RESOLVER = VariablesResolverUtil.getGlobalVariablesResolver();

  private DataElementsFactory() {
    super();
  }

  /**
   * A null array throws NullPointerException. Example: files A then B both holding type "x" give
   * one list for "x", with A's elements before B's.
   */
  public static Map<String, List<IDataElement>> makeDataElements( String[] aDataFileLocation ) {
    Map<String, List<IDataElement>> map = new HashMap<String, List<IDataElement>>();
    for( String sDataFileLocation : aDataFileLocation ) {
      List<IDataElement> cElementList = makeDataElements( sDataFileLocation );
      for( IDataElement element : cElementList ) {
        registerDataElement( map, element );
      }
    }
    return map;
  }

  private static List<IDataElement> makeDataElements( String sDataFileLocation ) {
    // A null entry is logged and skipped rather than failing the whole batch.
    if( sDataFileLocation == null ) {
      StaticLogger.error( "Empty data property" );
      return Collections.emptyList();
    }
    // Surrounding whitespace is removed so that paths taken from property values still resolve.
    sDataFileLocation = sDataFileLocation.trim();

    File fData = new File( sDataFileLocation );
    try {
      if( fData.isDirectory() ) {
        StaticLogger.error( "Data file is directory: " + sDataFileLocation );
      } else if( !fData.isFile() || !fData.canRead() ) {
        StaticLogger.error( "Cannot access data at: " + sDataFileLocation );
      } else {
        return makeDataElementsFromDataFile( fData );
      }
    } catch( Exception e ) {
      StaticLogger.error( e.getMessage(), e );
    }

    // Reached for a directory, an unreadable or missing file, or any exception while reading.
    return Collections.emptyList();
  }

  private static List<IDataElement> makeDataElementsFromDataFile( File dataFile ) {
    Reader jsonReader = null;
    FileInputStream jsonInputStream = null;

    try {
      // The file's directory is stored as the shared data location before any element is read.
      VariablesProviderStorage.setDataLocation( dataFile.getAbsoluteFile().getParent() );

      jsonInputStream = new FileInputStream( dataFile );
      // UTF-8 is named explicitly, so decoding does not depend on the platform default charset.
      jsonReader = new InputStreamReader( jsonInputStream, "UTF-8" );

      DataFileStreamParser dataIter = new DataFileStreamParser( jsonReader );

      List<IDataElement> dataList = new ArrayList<IDataElement>();
      while( dataIter.hasNext() ) {
        JsonElement element = dataIter.next();
        // Non-object values are logged and skipped, and objects missing either key are skipped
        // too, so one bad entry does not stop the rest.
        if( element.isJsonObject() ) {
          JsonObject object = element.getAsJsonObject();
          String location = readJsonStringKey( object, "location" );
          if( location == null ) {
            StaticLogger.error( "No project available in data element: \"" + element.toString() + "\"" );
            continue;
          }
          String type = readJsonStringKey( object, "type" );
          if( type == null ) {
            StaticLogger.error( "No type available in data element: \"" + element.toString() + "\"" );
            continue;
          }
          // Each element keeps the whole JSON object, including its location and type keys, for
          // parsing later when its model is first asked for.
          dataList.add( new DataElement( type, location, object, dataFile ) );
        } else {
          StaticLogger.error( "Incorrect object in data file: \"" + element.toString() + "\"" );
        }
      }

      return dataList;
    } catch( Exception e ) {
      // An error partway through discards the elements already read, and the file contributes an
      // empty list.
      StaticLogger.error( e.getMessage(), e );
    } finally {
      // Either may still be null if opening failed; the reader is closed before the stream it
      // wraps.
      IOUtils.close( jsonReader );
      IOUtils.close( jsonInputStream );
    }

    return Collections.emptyList();
  }

  private static String readJsonStringKey( JsonObject object, String key ) {
    JsonElement element = object.get( key );
    // Number and boolean primitives also pass and come back as text, so 5 becomes "5"; a missing
    // key, a JSON null, an object or an array gives null.
    if( element == null || !element.isJsonPrimitive() ) {
      StaticLogger.error( "Data file object key: " + key + " value is not string" );
      return null;
    }

    return element.getAsString();
  }

  private static void registerDataElement( Map<String, List<IDataElement>> elementsMap, IDataElement element ) {
    // A list is created on first use of each type key; LinkedList keeps insertion order.
    List<IDataElement> elements = elementsMap.get( element.getType() );
    if( elements == null ) {
      elements = new LinkedList<IDataElement>();
      elementsMap.put( element.getType(), elements );
    }
    elements.add( element );
  }
}
