/*
 * Reads session objects written by KryoSerializer. init registers the shared class ids and opens a
 * buffered input on the file, read decodes one class-tagged object per call until an end marker or
 * an error, and finish closes the input.
 */
package shaded.com.parasoft.instrumentation.data.implementation.serializer.kryo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;

import shaded.com.esotericsoftware.kryo.Kryo;
import shaded.com.esotericsoftware.kryo.io.Input;
import shaded.com.parasoft.instrumentation.data.api.IEndStreamMarker;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.IDeserializer;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

public class KryoDeserializer implements IDeserializer {
	private final File _inputPath;
	/**
	 * Each reader owns its Kryo instance, which decodes correctly only after init has applied the
	 * writer's registrations.
	 */
	private final Kryo _kryo = new Kryo();
	private Input _input = null;

	public KryoDeserializer(File input) {
		RuntimeLogger.info("Creating kryo engine for: " + input.getAbsolutePath());
		_inputPath = input;
	}

	@Override
	public void finish() {
		// Skips closing when init was never called or could not open the file.
		if(_input == null) {
			return;
		}
		_input.close();
	}

	@Override
	public boolean init() {
		try {

			KryoHelper.registerSerializersFor(_kryo);
			FileInputStream inputStream = new FileInputStream(_inputPath);
			RuntimeLogger.info("Creating deserializer for: " + _inputPath.getAbsolutePath());
			_input = new Input(new BufferedInputStream(inputStream));
			return true;
		} catch (FileNotFoundException e) {
			RuntimeLogger.error(e);
			return false;
		}
	}

	@Override
	public Serializable read() {
		RuntimeLogger.info("Kryo reading :");
		try {
			Object readClassAndObject = _kryo.readClassAndObject(_input);
			if(readClassAndObject instanceof IEndStreamMarker){
				RuntimeLogger.info("Found end stream marker");
				return null;
			}
			return (Serializable) readClassAndObject;
		} catch (Throwable e) {
			RuntimeLogger.error("Error while deserializing object");
			RuntimeLogger.error(e);
			return null;
		}
	}

}
