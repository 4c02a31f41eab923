package shaded.com.parasoft.instrumentation.data.implementation.serializer.kryo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;

import shaded.com.esotericsoftware.kryo.Kryo;
import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.implementation.ClassData;
import shaded.com.parasoft.instrumentation.data.implementation.EndStreamMarker;
import shaded.com.parasoft.instrumentation.data.implementation.InstrumentationData;
import shaded.com.parasoft.instrumentation.data.implementation.MethodData;

/**
 * Applies one fixed Kryo setup that both the Kryo writer and the Kryo reader call in init, so that
 * class ids agree on both sides of a session file.
 */
class KryoHelper {
	public static void registerSerializersFor(Kryo kryo) {
		initSerializers(kryo);
	}

	private static void initClassDataSerializer(Kryo kryo) {
		// Unlisted classes can still be written; the fixed ids keep the listed ones independent of
		// registration order.
		kryo.setRegistrationRequired(false);
		kryo.register(String.class, 20);
		kryo.register(Integer.class, 30);
		kryo.register(HashMap.class, 40);
		kryo.register(HashSet.class, 50);
		kryo.register(ArrayList.class, 55);
		kryo.register(BytecodeAttributes.class, 60);
		// BytecodeAttributes is registered above because EnumSetSerializer looks up the enum's
		// serializer in its constructor.
		kryo.register(EnumSet.class, new EnumSetSerializer(kryo), 131);
		kryo.register(MethodData.class, 65);
		kryo.register(InstrumentationData.class, 70);
		kryo.register(ClassData.class, 80);
		kryo.register(EndStreamMarker.class, 99);
	}

	private static void initSerializers(Kryo kryo) {
		// With reference tracking off, an object reached twice is written twice rather than as a
		// back-reference.
		kryo.setReferences(false);
		initClassDataSerializer(kryo);
	}

}
