package com.ellelia.jtest.configuration.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads the elements of a data file one by one: a JSON array of elements, a single element, or several top-level
 * values written one after another (as the build plugins append them); the elements of a top-level array are
 * given one by one.
 */
class DataFileStreamParser implements Iterator<JsonElement> {

  private final JsonReader _reader;
  private final Deque<JsonElement> _pending = new ArrayDeque<JsonElement>();

  DataFileStreamParser( Reader reader ) {
    _reader = new JsonReader( reader );
    _reader.setLenient( true );
  }

  @Override
  public boolean hasNext() {
    if( !_pending.isEmpty() ) {
      return true;
    }
    try {
      while( _pending.isEmpty() && _reader.peek() != JsonToken.END_DOCUMENT ) {
        JsonElement element = JsonParser.parseReader( _reader );
        if( element.isJsonArray() ) {
          JsonArray array = element.getAsJsonArray();
          array.forEach( _pending::add );
        } else if( !element.isJsonNull() ) {
          _pending.add( element );
        }
      }
    } catch( IOException | RuntimeException exc ) {
      throw new IllegalStateException( "Cannot read data file: " + exc.getMessage(), exc );
    }
    return !_pending.isEmpty();
  }

  @Override
  public JsonElement next() {
    if( !hasNext() ) {
      throw new NoSuchElementException();
    }
    return _pending.poll();
  }
}
