/*
 * Writes instrumentation data objects to a file one at a time through a serializer that
 * SerializersFactory picks by type. init must succeed before save or finish, because it checks the
 * target and creates the serializer. Each save runs under a lock shared by all writers, and by
 * default the serializer is flushed after every object. finish closes the serializer.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.ellelia.jtest.instrumentation.data.api.ISerializableData;
import com.ellelia.jtest.instrumentation.data.api.IWriter;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.ISerializer;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;
import com.ellelia.jtest.instrumentation.util.FileUtil;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Simple data writer implementation. Objects are written one-by-one, guarded by a shared lock. Only a call to finish()
 * will finally close the associated writer. This means that this class could be used as a simple helper which
 * automatically initializes a serializer for supported file formats.
 */
public class DataWriter implements IWriter<ISerializableData> {

    private final File _target;

    private final SerializersFactory.SERIALIZER _serializerType;
    private final boolean _autoFlush;

    private ISerializer _serializer = null;
    private String _writerId;

    private int _writerVersion;

    /**
     * The lock is static, so saves from every DataWriter instance are serialized, even when they
     * target different files.
     */
    private final static ReentrantLock _writeLock = new ReentrantLock();

    public DataWriter(File target, String writerId, int writerVersion) {
        // Uses the default serializer type with auto-flush on.
        this(target, SerializersFactory.SERIALIZER.getDefault(), writerId, writerVersion, true);
    }

    public DataWriter(File target, SerializersFactory.SERIALIZER serializerType, String writerId, int writerVersion) {
        this(target, serializerType, writerId, writerVersion, true);
    }

    public DataWriter(File target, SerializersFactory.SERIALIZER serializerType, String writerId, int writerVersion,
        boolean autoFlush) {
        _target = target;
        _writerId = writerId;

        _writerVersion = writerVersion;

        // A null serializer type falls back to the factory default, so _serializerType is never
        // null.
        _serializerType = serializerType == null ? SerializersFactory.SERIALIZER.getDefault() : serializerType;
        _autoFlush = autoFlush;
    }

    /**
     * Finish writing. Will close associated writer.
     */
    public void finish() {
        // Requires a prior init that reached serializer creation; before that, _serializer is
        // still null.
        _serializer.finish();
    }

    /*
     *  (non-Javadoc)
     * @see com.ellelia.jtest.instrumentation.data.api.IWriter#init()
     */
    @Override
    public boolean init() {

        if (_target == null) {
            RuntimeLogger.error("Cannot write instrumentation data, given file is null!");
            return false;
        }

        // Returning false here leaves _serializer null, so the writer must not be used afterwards.
        if (!FileUtil.isWritable(_target)) {
            RuntimeLogger.error("Cannot read instrumentation data, file cannot be written: " + _target.getPath());
            return false;
        }

        _serializer = SerializersFactory.createSerializer(_serializerType, _target, _writerId, _writerVersion);
        
        // The writer's readiness is whatever the serializer's own init reports.
        return _serializer.init();
    }

    /*
     *  (non-Javadoc)
     * @see com.ellelia.jtest.instrumentation.data.api.IWriter#save
     */
    @Override
    public void save(ISerializableData dataObject) {

        // The lock is released in the finally block even when write or flush throws, so one failed
        // save does not block later ones.
        _writeLock.lock();
        try {
            _serializer.write(dataObject);
            // Flushing after each object keeps the file current at the cost of one flush per save;
            // with autoFlush false, data may stay buffered until finish.
            if (_autoFlush) {
                _serializer.flush();
            }
        } finally {
            _writeLock.unlock();
        }
    }

}
