package com.ellelia.jtest.instrumentation.data.implementation;

import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.IDeserializer;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;
import com.ellelia.jtest.instrumentation.util.FileUtil;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.io.Serializable;

/**
 * Simple data reader implementation. Objects are read one-by-one. Only a call to finish() will finally
 * close the associated reader. This means that this class could be used as a simple helper which automatically initializes a
 * deserializer for supported file formats.
 */
public class DataReader implements IDataReader {

    private final File _source;

    private IDeserializer _deserializer = null;
    private String[] _readerIds;

    private int _readerVersion;

    /**
     * The id array is stored as given and is only passed on to the deserializer factory.
     */
    public DataReader(File source, String[] readIds, int readVersion) {
        _source = source;
        _readerIds = readIds;
        _readerVersion = readVersion;
    }

    /**
     * Finish reading. Will close associated reader.
     */
    public void finish() {
        // Call only after init() has created the deserializer. Until then _deserializer is null.
        _deserializer.finish();
    }

    /*
     *  (non-Javadoc)
     * @see com.ellelia.jtest.instrumentation.data.api.IDataReader#init()
     */
    @Override
    public boolean init() {

        // The checks run in order: null, existence, readability. Each failure logs and returns
        // false without creating a deserializer.
        if (_source == null) {
            RuntimeLogger.error("Cannot read instrumentation data, given file is null!");
            return false;
        }

        if (!_source.exists()) {
            RuntimeLogger.error("Cannot read instrumentation data, file not exists: " + _source.getPath());
            return false;
        }

        if (!FileUtil.isReadable(_source)) {
            RuntimeLogger.error("Cannot read instrumentation data, file cannot be read: " + _source.getPath());
            return false;
        }

        // The factory chooses the format from the file and the accepted ids and version.
        _deserializer = SerializersFactory.createDeserializer(_source, _readerIds, _readerVersion);

        return _deserializer.init();
    }

    public Serializable read() {
        // Same precondition as finish(): init() must have created the deserializer.
        return _deserializer.read();
    }

    public <T> T[] readObject(Class<T> cls) {
        return _deserializer.read(cls);
    }
}
