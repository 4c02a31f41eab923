/*
 * Maps a SERIALIZER constant and a session file to the matching reader or writer, with Kryo as the
 * default. Data must be read back with the same constant it was written with, because the two
 * formats share no encoding.
 */
package shaded.com.parasoft.instrumentation.data.implementation.serializer;

import java.io.File;

import shaded.com.parasoft.instrumentation.data.implementation.serializer.java.JavaDeserializer;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.java.JavaSerializer;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.kryo.KryoDeserializer;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.kryo.KryoSerializer;

public class SerializersFactory {
	public enum SERIALIZER {KRYO, JAVA;
		public static SERIALIZER getDefault(){
			return KRYO;
		}
	}
	
	public static IDeserializer createDeserializer(SERIALIZER type, File sessionFile){
		switch(type){
			case KRYO:
				return new KryoDeserializer(sessionFile);
			case JAVA:
				return new JavaDeserializer(sessionFile);
		}
		// Both enum constants return above, so this throw only keeps the method total; a null type
		// already fails in the switch with a NullPointerException.
		throw new IllegalArgumentException("Unknown type: " + type);
	}
	
	public static ISerializer createSerializer(SERIALIZER type, File sessionFile){
		switch(type){
			case KRYO:
				return new KryoSerializer(sessionFile);
			case JAVA:
				return new JavaSerializer(sessionFile);
		}
		throw new IllegalArgumentException("Unknown type: " + type);
	}
}
