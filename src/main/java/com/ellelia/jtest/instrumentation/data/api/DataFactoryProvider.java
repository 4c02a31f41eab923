package com.ellelia.jtest.instrumentation.data.api;

import com.ellelia.jtest.instrumentation.data.implementation.AutoEndDataWriter;
import com.ellelia.jtest.instrumentation.data.implementation.DataReader;
import com.ellelia.jtest.instrumentation.data.implementation.DataWriter;

import java.io.File;

/**
 * Used to create implementations of IDataReader and IWriter.
 */
public class DataFactoryProvider {
    
    /**
     * Creates an IDataReader. Attempt to initialize it - return the IDataReader implementation if
     * successful, null if failed.
     * 
     * @param dataFile The file.
     * @return The IDataReader implementation, or null if failed.
     */
    public static IDataReader createReader (File dataFile) {
        IDataReader reader = new DataReader(dataFile, new String[] { "id" }, 1);
        // A reader whose init() fails is dropped and null returned, so callers must null-check
        // rather than expect an exception.
        if (reader.init()) {
            return reader;
        }
        return null;
    }
    
    /**
     * Creates an IWriter. Attempt to initialize it - return the IWriter implementation if
     * successful, null if failed.
     * 
     * @param dataFile The file.
     * @return The IWriter implementation, or null if failed.
     */
    public static IWriter createWriter (File dataFile) {
        // Same contract as createReader: init() decides whether the writer or null is returned.
        IWriter writer = new DataWriter(dataFile, "id", 1);
        if (writer.init()) {
            return writer;
        }
        return null;
    }

    /**
     * Creates an auto-end IWriter. Attempt to
     * initialize it - return IWriter implementation if successful, null if failed.
     * 
     * @param dataFile The data file.
     * @return The IWriter implementation, or null if failed.
     */
    public static IWriter createAutoEndWriter (File dataFile) {
        // Differs from createWriter only in the implementation class; a failed init() still yields
        // null.
        IWriter writer = new AutoEndDataWriter(dataFile, "id", 1);
        if (writer.init()) {
            return writer;
        }
        return null;
    }
}
