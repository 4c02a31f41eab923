/*
 * Writes session objects with standard Java serialization. init truncates or creates the file and
 * writes the stream header, write appends one object per call, and finish closes the stream.
 */
package shaded.com.parasoft.instrumentation.data.implementation.serializer.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import shaded.com.parasoft.instrumentation.data.implementation.serializer.ISerializer;
import shaded.com.parasoft.instrumentation.util.FileUtil;
import shaded.com.parasoft.instrumentation.util.Helper;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

public class JavaSerializer implements ISerializer {
	private final File _output;
	private ObjectOutputStream _outputStream = null;

	public JavaSerializer(File output) {
		RuntimeLogger.info("Create JavaSerializer for: " + output.getAbsolutePath());
		_output = output;
	}

	@Override
	public void finish() {
		Helper.close(_outputStream);
	}

	@Override
	public boolean init() {
		if(!FileUtil.isWritable(_output)) {
			RuntimeLogger.error("File " +_output.getPath() + " has no write permissions!");
			return false;
		}

		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(_output);
			// Creating the ObjectOutputStream writes the serialization header that the reader's
			// constructor expects to find first.
			_outputStream = new ObjectOutputStream(fileOut);
			return true;
		} catch (FileNotFoundException e) {
			RuntimeLogger.error(e);
			Helper.close(_outputStream);
		} catch (IOException e) {
			RuntimeLogger.error(e);
			Helper.close(_outputStream);
			Helper.close(fileOut);
		}
		return false;
	}

	@Override
	public void write(Serializable obj) {
		try {
			_outputStream.writeObject(obj);
			// reset clears the stream's table of already-written objects. Each call then writes
			// its object in full with its current state rather than as a back-reference, and the
			// table does not grow over the session.
			_outputStream.reset();
		} catch (IOException e) {
			RuntimeLogger.error(e);
		}
	}

}
