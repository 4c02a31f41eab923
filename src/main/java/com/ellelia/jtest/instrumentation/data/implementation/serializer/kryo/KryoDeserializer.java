/*
 * Reads objects back from a Kryo data file in the header layout that KryoSerializer writes. init
 * registers the shared serializers and checks the raw five-byte "KRYO1" prefix. It then reads,
 * through a Kryo Input, the "PSJT" string, a channel id, a version number and a build id. A
 * mismatch or an I/O error is logged and init returns false. After init returns true, each read
 * call gives one object until the end stream marker or an error, both of which yield null; finish
 * closes the input.
 */
package com.ellelia.jtest.instrumentation.data.implementation.serializer.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.ellelia.jtest.common.basic.exceptions.NotProperDataTypeException;
import com.ellelia.jtest.common.basic.exceptions.NotSupportedVersionException;
import com.ellelia.jtest.instrumentation.data.api.IEndStreamMarker;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.IDeserializer;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

public class KryoDeserializer implements IDeserializer {

    private final File _inputPath;
    /**
     * This Kryo needs the same serializer registrations as the writing Kryo. init adds them
     * through KryoHelper before anything is read.
     */
    private final Kryo _kryo = new Kryo();
    private Input _input = null;
    /**
     * The file's channel id may equal any one of these ids.
     */
    private String[] _serializeID;
    private int _serializeVersion;

    public KryoDeserializer(File inputPath, String[] serializeIDs, int serializeVersion) {
        RuntimeLogger.info("Creating kryo engine for: " + inputPath.getAbsolutePath());
        this._inputPath = inputPath;
        _serializeID = serializeIDs;
        _serializeVersion = serializeVersion;
    }

    @Override
    public void finish() {
        // When init never created the input, as after a failed init, finish returns without doing
        // anything.
        if (_input == null) {
            return;
        }
        _input.close();
    }

    @Override
    public boolean init() {
        try {
            KryoHelper.registerSerializersFor(_kryo);
            FileInputStream fos = new FileInputStream(_inputPath);
            RuntimeLogger.info("Creating deserializer for: " + _inputPath.getAbsolutePath());
            BufferedInputStream inputStream = new BufferedInputStream(fos);
            // The prefix is checked on the raw buffered stream before Kryo wraps it, because the
            // serializer writes it as plain bytes outside Kryo's encoding.
            if (!isValidKryoVersion(inputStream)) {
                inputStream.close();
                throw new NotProperDataTypeException("The data file is of an incorrect type or was generated with an older version of Jtest than you have installed. You may need to upgrade Jtest to analyze the coverage data."); 
            }
            _input = new Input(inputStream);
            // isBinaryHeader either returns true or throws, so the version check runs every time
            // the magic string matches.
            if (isBinaryHeader(_input)) {
                validateCoverageVersion(_input);
            }
            return true;
        } catch (FileNotFoundException fnf) {
            RuntimeLogger.error(fnf);
        } catch (IOException fnf) {
            RuntimeLogger.error(fnf);
        } catch (NotProperDataTypeException fnf) {
            RuntimeLogger.error(fnf);
        } catch (NotSupportedVersionException fnf) {
            RuntimeLogger.error(fnf);
        }
        return false;
    }

    private boolean isValidKryoVersion(BufferedInputStream inputStream) throws IOException {
        byte kryoVersion[] = new byte["KRYO1".getBytes().length];
        inputStream.read(kryoVersion);
        return "KRYO1".equals(new String(kryoVersion));
    }

    private boolean isBinaryHeader(Input stream) throws NotProperDataTypeException {
        Object first = stream.readString();
        boolean isParasoftMagicNumber = "PSJT".equals(first);
        if (!isParasoftMagicNumber) {
            throw new NotProperDataTypeException("The data file is of an incorrect type or was generated with an older version of Jtest than you have installed. You may need to upgrade Jtest to analyze the coverage data.");
        }
        return true;
    }

    private void validateCoverageVersion(Input stream)
            throws NotProperDataTypeException, NotSupportedVersionException {
        Object second = stream.readString();
        if (!isSerializeIdMatch(second.toString())) {
            throw new NotProperDataTypeException("The data file is of an incorrect type or was generated with a higher version of Jtest than the version you have installed. You may need to upgrade Jtest to analyze the coverage data."); 
        }

        // A file version higher than this reader's own is rejected, for example 3 read with 2; so
        // is a version of exactly 1. A file written with version 2 and read with 2 passes.
        int versionNumber = stream.readInt();
        if (_serializeVersion < versionNumber) {
            throw new NotSupportedVersionException("The data file is of an incorrect type or was generated with a higher version of Jtest than the version you have installed. You may need to upgrade Jtest to analyze the coverage data.");
        } else if (versionNumber == 1) {
            throw new NotSupportedVersionException("Current Jtest version does not support given version of data file. You may need to upgrade Jtest agent or build system plugins used to collect data files.");
        }
        // Reads the build id string that ends the header, so that the next read starts at the
        // first object; its value is not checked.
        stream.readString();
    }

    /**
     * This method checks if given serialize id exists in supported arrays
     * 
     * @param serializeID serialize id read from the data file
     * @return true if the id is one of the supported ids
     */
    private boolean isSerializeIdMatch(String serializeID) {
        for (String serId : _serializeID) {
            if (serId.equals(serializeID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Serializable read() {
        RuntimeLogger.info("Kryo reading :");
        try {
            Object object = _kryo.readClassAndObject(_input);
            // An IEndStreamMarker object is returned as null, the same value as on any error, so
            // callers stop reading in both cases.
            if (object instanceof IEndStreamMarker) {
                RuntimeLogger.info("Found end stream marker");
                return null;
            }
            return (Serializable) object;
        } catch (Throwable t) {
            RuntimeLogger.error("Error while deserializing object");
            RuntimeLogger.error(t);
            return null;
        }
    }

}
