/*
 * Reads serialized instrumentation data from a file. init checks that the file is non-null, exists
 * and is readable, logging an error and returning false at the first failure. It then creates a
 * deserializer of the default kind for the given reader ids and version and returns that
 * deserializer's own init result. read and finish forward to the deserializer, so they may only be
 * called after init has created it.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import java.io.File;
import java.io.Serializable;

import zenvador.com.parasoft.instrumentation.data.api.IDataReader;
import zenvador.com.parasoft.instrumentation.data.implementation.serializer.IDeserializer;
import zenvador.com.parasoft.instrumentation.data.implementation.serializer.SerializersFactory;
import zenvador.com.parasoft.instrumentation.util.FileUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;

public class DataReader implements IDataReader {
    private final File _source;
    /**
     * Stays null until init passes its file checks; calling read or finish before that throws
     * NullPointerException.
     */
    private IDeserializer _deserializer = null;

    private String[] _readerIds;
    private int _readerVersion;

    public DataReader( File source, String[] readIds, int readVersion )	{
        _source = source;
        _readerIds = readIds;
        _readerVersion = readVersion;
    }

    public void finish() {
        _deserializer.finish();
    }

    public boolean init() {
        // test if file is ok:
        if (!(null != _source)) {
            RuntimeLogger.error("Cannot read instrumentation data, given file is null!");
            return false;
        }
        if (!_source.exists()){
            RuntimeLogger.error("Cannot read instrumentation data, file not exists: " + _source.getPath());
            return false;
        }
        if (!FileUtil.isReadable(_source)) {
            RuntimeLogger.error("Cannot read instrumentation data, file cannot be read: " + _source.getPath());
            return false;
        }

        _deserializer = SerializersFactory.createDeserializer(SerializersFactory.SERIALIZER.getDefault(), _source, _readerIds, _readerVersion);
        return _deserializer.init();
    }

    public Serializable read() {
        return _deserializer.read();
    }
}
