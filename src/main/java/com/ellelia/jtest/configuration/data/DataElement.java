/*
 * Wraps one JSON object from a data file together with its type and location. The JSON is turned
 * into a typed model on the first request and that model is kept afterwards.
 */
package com.ellelia.jtest.configuration.data;

import com.google.gson.JsonObject;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IDataElement;

import java.io.File;

public class DataElement implements IDataElement, IJtestLogger {
  private final String type;
  private final String location;

  private JsonObject _jsonObject;
  private Object _model = null;

  final private String _sDataFileLocationDir;
  final private String _sDataFileLocation;

  public DataElement(String sType, String sLocation, JsonObject object, File dataFileLocation) {
    this.type = sType;
    this.location = sLocation;
    this._jsonObject = object;
    // The absolute directory and path are computed once here; with no file, both stay null and are
    // passed on as null when the model is parsed.
    _sDataFileLocationDir = dataFileLocation == null ? null : dataFileLocation.getAbsoluteFile().getParent();
    _sDataFileLocation = dataFileLocation == null ? null : dataFileLocation.getAbsolutePath();
  }

  @Override
  public String getType() {
    return this.type;
  }

  public String getLocation() {
    return this.location;
  }

  @SuppressWarnings("unchecked")
  public <T> T getModel( Class<T> modelType ) {
    if( _model == null ) {
      _model = DataElementsProvider.parseModel( _jsonObject, modelType, _sDataFileLocationDir, _sDataFileLocation );
      // The JSON is dropped after the first parse, so the class asked for first fixes the model
      // for good.
      _jsonObject = null;
      return (T)_model;
    }
    // Later requests must name exactly the first class; a superclass or interface does not match,
    // so it yields a warning and null.
    if( _model.getClass().equals( modelType ) ) {
      return (T)_model;
    }

    warn( "No data model for type: " + modelType );
    return null;
  }
}
