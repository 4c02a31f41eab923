/*
 * Reads instrumentation records from one data file and groups their class ids by fully qualified
 * class name. The grouped view is built on top of the raw array read, so both go through the same
 * reader setup and cleanup.
 */
package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.implementation.InstrumentationData;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstrumentationDataReader implements IInstrumentationDataReader, IJtestLogger {
  private final File _file;

  public InstrumentationDataReader(File file) {
    _file = file;
  }

  @Override
  public Map<String, List<Long>> readInstrumentationData() {
    Map<String, List<Long>> result = new HashMap<String, List<Long>>();

    InstrumentationData[] instrumentationDataArray = readFullInstrumentationData();
    Arrays.stream( instrumentationDataArray ).forEach( instrumentationData -> {
      // A name seen more than once collects every id in read order; the put below is what stores a
      // freshly created list.
      List<Long> classIds = result.get( instrumentationData.getFullyQualifiedName() );
      if( classIds == null ) {
        classIds = new ArrayList<Long>();
      }
      classIds.add( instrumentationData.getClassId() );
      result.put( instrumentationData.getFullyQualifiedName(), classIds );
    } );

    return result;
  }

  @Override
  public InstrumentationData[] readFullInstrumentationData() {
    IDataReader reader = null;
    try {
      reader = DataFactoryProvider.createReader( _file, new String[] { "CID" }, 2 );
      // A reader that cannot be created yields an empty array instead of an error.
      if( reader == null ) {
        debug( "Cannot initialize instrumentation data reader" );
        return new InstrumentationData[] {};
      }
      return reader.readObject( InstrumentationData.class );
    } finally {
      // The reader is finished on every exit, including exceptions thrown by readObject.
      if( reader != null ) {
        reader.finish();
      }
    }
  }
}
