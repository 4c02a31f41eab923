/*
 * Writes objects to a file with Kryo, in the layout KryoDeserializer reads. init registers the
 * shared serializers and writes the raw "KRYO1" bytes. It then writes, through a Kryo Output, the
 * "PSJT" string, the channel id, the version number and a build id. Each write call then appends
 * one class-tagged object. Errors are logged rather than thrown, and finish flushes and closes the
 * output.
 */
package com.ellelia.jtest.instrumentation.data.implementation.serializer.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.ISerializer;
import com.ellelia.jtest.instrumentation.util.Helper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class KryoSerializer implements ISerializer {

    private final Kryo _kryo = new Kryo();
    private final File _outputPath;
    private Output _output = null;
    private String _serializeID;
    private int _serializeVersion;

    public KryoSerializer(File outputPath, String serializeID, int serializeVersion) {
        RuntimeLogger.info("Creating kryo engine for: " + outputPath.getAbsolutePath());
        _outputPath = outputPath;
        _serializeID = serializeID;
        _serializeVersion = serializeVersion;
    }

    @Override
    public void finish() {
        _output.flush();
        Helper.close(_output);
    }

    @Override
    public boolean init() {
        try {
            KryoHelper.registerSerializersFor(_kryo);
            FileOutputStream fos = new FileOutputStream(_outputPath);
            BufferedOutputStream outputStream = new BufferedOutputStream(fos);
            // The prefix goes onto the buffered stream before the Output wraps it. It therefore
            // comes before Kryo's own encoding, and the reader can check it as plain bytes.
            writeKryoId(outputStream);
            _output = new Output(outputStream);
            writeCoverageVersion(_output);
            return true;
        } catch (FileNotFoundException fnf) {
            RuntimeLogger.error(fnf);
        } catch (IOException fnf) {
            RuntimeLogger.error(fnf);
        }
        return false;
    }
    
    private void writeKryoId(BufferedOutputStream outputStream) throws IOException {
        outputStream.write("KRYO1".getBytes());
    }

    private void writeCoverageVersion(Output objectOutput) {
        // The build id comes from a system property; when the property is unset, "NA" is written
        // instead. The reader skips this string without checking it.
        String agentBuildId = System.getProperty("parasoft.jtest.agent.build.id");
        objectOutput.writeString("PSJT");
        objectOutput.writeString(_serializeID);
        objectOutput.writeInt(_serializeVersion);
        if (agentBuildId != null) {
            objectOutput.writeString(agentBuildId);
        } else {
            objectOutput.writeString("NA");
        }
    }
    
    @Override
    public void flush() {
        _output.flush();
    }

    @Override
    public void write(Serializable classData) {
        try {
            // Serialized into a separate buffer first so a failed object leaves no partial bytes
            // in the file.
            Output buffer = new Output(4096, -1);
            _kryo.writeClassAndObject(buffer, classData);
            _output.writeBytes(buffer.toBytes());
            // Flushing after each object sends it on to the file at once.
            _output.flush();
        } catch (Throwable t) {
            RuntimeLogger.error(t);
        }
    }

}
