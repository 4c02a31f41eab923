/*
 * Kryo serializer for sets of BytecodeAttributes. It writes a count followed by each element
 * through the enum's registered serializer, and when reading it rebuilds an EnumSet from that
 * sequence.
 */
package shaded.com.parasoft.instrumentation.data.implementation.serializer.kryo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import shaded.com.esotericsoftware.kryo.Kryo;
import shaded.com.esotericsoftware.kryo.Serializer;
import shaded.com.esotericsoftware.kryo.io.Input;
import shaded.com.esotericsoftware.kryo.io.Output;
import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;

public class EnumSetSerializer extends Serializer<EnumSet<BytecodeAttributes>> {

	private final Serializer<BytecodeAttributes> serializer;

	public EnumSetSerializer(Kryo kryo) {
		// The element serializer is looked up once, here, so the enum must already be registered
		// on this Kryo instance.
		serializer = kryo.getSerializer(BytecodeAttributes.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public EnumSet<BytecodeAttributes> read(Kryo kryo, Input input, Class<EnumSet<BytecodeAttributes>> type) {
		List<BytecodeAttributes> values = new ArrayList<BytecodeAttributes>();
		kryo.reference(values);

		int size = input.readInt(true);
		// EnumSet.copyOf throws on an empty collection, so the empty case returns noneOf directly.
		if (size == 0) {
			return EnumSet.noneOf(BytecodeAttributes.class);
		}

		for (int i = 0; i < size; i++) {
			BytecodeAttributes value = (BytecodeAttributes) kryo.readObject(input, BytecodeAttributes.class, serializer);
			values.add(value);
		}

		EnumSet<BytecodeAttributes> full = EnumSet.copyOf(values);
		return full;
	}

	@Override
	public void write(Kryo kryo, Output output, EnumSet<BytecodeAttributes> enumSet) {
		EnumSet<BytecodeAttributes> attributes = enumSet;
		int size = attributes.size();

		// The count is a variable-length positive int. A two-element set writes 2 and then both
		// values in iteration order; read gets 2, reads two values and copies them into an
		// EnumSet.
		output.writeInt(size, true);
		if (size == 0) {
			return;
		}

		for (BytecodeAttributes attribute : attributes) {
			kryo.writeObject(output, attribute, serializer);
		}
	}

	protected EnumSet<BytecodeAttributes> create(Kryo kryo, Input input, Class<EnumSet<BytecodeAttributes>> type) {
		return kryo.newInstance(type);
	}
}
