/*
 * Writes serializable instrumentation data to a file. init rejects a null or non-writable target
 * with a logged error and false; otherwise it creates a default-kind serializer for the writer id
 * and version and returns that serializer's init result. save and finish forward to that
 * serializer.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import java.io.File;

import zenvador.com.parasoft.instrumentation.data.api.ISerializableData;
import zenvador.com.parasoft.instrumentation.data.api.IWriter;
import zenvador.com.parasoft.instrumentation.data.implementation.serializer.ISerializer;
import zenvador.com.parasoft.instrumentation.data.implementation.serializer.SerializersFactory;
import zenvador.com.parasoft.instrumentation.util.FileUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;

public class DataWriter implements IWriter<ISerializableData> {
    private final File _target;
    /**
     * Null until init gets past its checks, so calling save or finish before that throws
     * NullPointerException.
     */
    private ISerializer _serializer = null;
    private String _writerId;
    private int _writerVersion;

    public DataWriter( File target, String writerId, int writerVersion ){
        _target = target;
        _writerId = writerId;
        _writerVersion = writerVersion;
    }

    public void finish() {
        _serializer.finish();
    }

    public boolean init() {
        // test if file is ok:
        if (null == _target) {
            RuntimeLogger.error("Cannot write instrumentation data, given file is null!");
            return false;
        }

        // Unlike DataReader.init there is no existence check; whether the target can be written is
        // left to FileUtil alone.
        if(!FileUtil.isWritable(_target)) {
            RuntimeLogger.error( "Cannot read instrumentation data, file cannot be written: " + _target.getPath() );
            return false;
        }

        _serializer = SerializersFactory.createSerializer( SerializersFactory.SERIALIZER.getDefault(), _target, _writerId, _writerVersion );
        return _serializer.init();
    }

    public void save( ISerializableData dataObject ) {
        _serializer.write(dataObject);
    }
}
