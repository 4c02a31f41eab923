/*
 * Reads session objects back with standard Java serialization. init opens the file and parses the
 * stream header, read returns one object per call until an end marker or an error, and finish
 * closes the stream.
 */
package shaded.com.parasoft.instrumentation.data.implementation.serializer.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import shaded.com.parasoft.instrumentation.data.api.IEndStreamMarker;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.IDeserializer;
import shaded.com.parasoft.instrumentation.util.FileUtil;
import shaded.com.parasoft.instrumentation.util.Helper;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

public class JavaDeserializer implements IDeserializer {
	private final File _input;
	private ObjectInputStream _inputStream = null;

	public JavaDeserializer(File input) {
		RuntimeLogger.info("Create JavaDeserializer for: " + input.getAbsolutePath());
		_input = input;
	}

	@Override
	public void finish() {
		Helper.close(_inputStream);
	}

	@Override
	public boolean init() {
		if (!FileUtil.isReadable(_input)) {
			return false;
		}

		FileInputStream file = null;
		try {
			file = new FileInputStream(_input);
			// The ObjectInputStream constructor reads the stream header at once, so an empty or
			// non-serialization file fails here with an IOException.
			_inputStream = new ObjectInputStream(file);
			return true;
		} catch (FileNotFoundException e) {
			RuntimeLogger.error(e);
			Helper.close(file);
			Helper.close(_inputStream);
		} catch (IOException e) {
			RuntimeLogger.error(e);
			Helper.close(file);
			Helper.close(_inputStream);
		}
		return false;
	}

	@Override
	public Serializable read() {
		try {
			Object readObject = _inputStream.readObject();
			// The marker is consumed but turned into null, so loops such as the default
			// read(Class) stop there.
			if (readObject instanceof IEndStreamMarker) {
				return null;
			}
			return (Serializable) readObject;
		} catch (IOException e) {
			RuntimeLogger.error(e);
		} catch (ClassNotFoundException e) {
			RuntimeLogger.error(e);
		}
		// An I/O error, including end of file with no marker, or an unknown class is logged and
		// also ends the sequence with null.
		return null;
	}

}
