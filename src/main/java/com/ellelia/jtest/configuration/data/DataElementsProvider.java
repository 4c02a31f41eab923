/*
 * Loads data elements from the given files when constructed and answers lookups by type. It also
 * supplies the shared Gson conversion that each element calls the first time it builds its model.
 */
package com.ellelia.jtest.configuration.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IDataElement;
import com.ellelia.jtest.controller.api.configuration.IDataElementsProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataElementsProvider implements IDataElementsProvider, IJtestLogger {

  private static Gson GSON_ENGINE = null;

  private Map<String, List<IDataElement>> _data;

  public DataElementsProvider( String[] aData ) {
    this._data = DataElementsFactory.makeDataElements( aData );
  }

  public Set<String> getDataTypes() {
    // The returned key set is a live view of the internal map, not a copy.
    return _data.keySet();
  }

  public List<IDataElement> getData( String type ) {
    List<IDataElement> data = _data.get( type );
    // An unknown type gives an immutable empty list; a known type returns the internal list
    // itself, so changes a caller makes show up in later calls.
    if( data == null ) {
      return Collections.emptyList();
    }
    return data;
  }

  @SuppressWarnings( { "synchronized" } )
  static synchronized <T> T parseModel( JsonObject jsonObject, Class<T> modelType, String sModelFileLocationDir,
    String sModelFileLocation ) {
    // Synchronizing on the class keeps setting the data location and parsing together, so another
    // thread cannot switch the location between the two steps.
    if( GSON_ENGINE == null ) {
      GSON_ENGINE = new GsonBuilder().create();
    }
    VariablesProviderStorage.setDataLocation( sModelFileLocationDir );

    return GSON_ENGINE.fromJson( jsonObject, modelType );
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Clearing the shared engine only makes the next parse build a fresh one.
      if( GSON_ENGINE != null ) {
        debug( "Releasing Gson engine" );
        synchronized( this.getClass() ) {
          GSON_ENGINE = null;
        }
      }
      _data = null;
    } finally {
      super.finalize();
    }
  }
}
