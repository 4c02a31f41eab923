/*
 * Reads instrumentation records either grouped as class name to class ids or as the raw record
 * array.
 */
package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.jtest.instrumentation.data.implementation.InstrumentationData;

import java.util.List;
import java.util.Map;

public interface IInstrumentationDataReader {

  Map<String, List<Long>> readInstrumentationData();

  InstrumentationData[] readFullInstrumentationData();

}
