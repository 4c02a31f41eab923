/*
 * Writes session objects with Kryo. init registers the shared class ids and opens a buffered
 * output that truncates the file, write encodes each object with its class tag, and finish flushes
 * and closes.
 */
package shaded.com.parasoft.instrumentation.data.implementation.serializer.kryo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;

import shaded.com.esotericsoftware.kryo.Kryo;
import shaded.com.esotericsoftware.kryo.io.Output;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.ISerializer;
import shaded.com.parasoft.instrumentation.util.Helper;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

public class KryoSerializer implements ISerializer {
	private final Kryo _kryo = new Kryo();
	private final File _outputPath;
	private Output _output = null;

	public KryoSerializer(File output) {
		RuntimeLogger.info("Creating kryo engine for: " + output.getAbsolutePath());
		_outputPath = output;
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
			FileOutputStream outputStream = new FileOutputStream(_outputPath);
			_output = new Output(new BufferedOutputStream(outputStream));
			return true;
		} catch (FileNotFoundException e) {
			RuntimeLogger.error(e);
			return false;
		}
	}

	@Override
	public void write(Serializable obj) {
		// The scratch Output starts at 4096 bytes, and its maximum of -1 lets it grow without
		// limit for larger objects.
		try {
			// Serialized into a separate buffer first so a failed object leaves no partial bytes
			// in the file.
			Output buffer = new Output(4096, -1);
			_kryo.writeClassAndObject(buffer, obj);
			_output.writeBytes(buffer.toBytes());
			// Flushing after each record pushes it through the BufferedOutputStream, so each
			// completed write reaches the file even if finish never runs.
			_output.flush();
		} catch (Throwable e) {
			RuntimeLogger.error(e);
		}
	}

}
