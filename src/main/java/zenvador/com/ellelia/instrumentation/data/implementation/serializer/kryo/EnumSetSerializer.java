/*
 * Kryo serializer for an EnumSet of BytecodeAttributes values. write stores the element count,
 * then each element through the serializer Kryo holds for BytecodeAttributes. read reverses this.
 * The constructor looks up that element serializer once, so the Kryo instance passed in must
 * already know BytecodeAttributes.
 */
package zenvador.com.parasoft.instrumentation.data.implementation.serializer.kryo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import zenvador.com.esotericsoftware.kryo.Kryo;
import zenvador.com.esotericsoftware.kryo.Serializer;
import zenvador.com.esotericsoftware.kryo.io.Input;
import zenvador.com.esotericsoftware.kryo.io.Output;
import zenvador.com.parasoft.instrumentation.data.api.BytecodeAttributes;

/**
 * Serializer for {@link EnumSet<BytecodeAttributes>}
 *
 */
public class EnumSetSerializer extends Serializer<EnumSet<BytecodeAttributes>>
{
  private final Serializer<BytecodeAttributes> serializer;

  public EnumSetSerializer(Kryo kryo) {
    serializer = kryo.getSerializer(BytecodeAttributes.class);
  }

  @Override
  public EnumSet<BytecodeAttributes> read(Kryo kryo, Input input, Class<EnumSet<BytecodeAttributes>> type) {
    List<BytecodeAttributes> enumList = new ArrayList<BytecodeAttributes>();
    // Registers the object being read with Kryo's reference tracking before any nested element
    // reads.
    kryo.reference(enumList);
    int length = input.readInt(true);
    // EnumSet.copyOf throws on an empty non-EnumSet collection, so a zero count builds the empty
    // set directly.
    if (length == 0) {
      return EnumSet.noneOf(BytecodeAttributes.class);
    }
    for (int i = 0; i < length; i++) {
      enumList.add(kryo.readObject(input, BytecodeAttributes.class, serializer));
    }
    return EnumSet.copyOf(enumList);
  }

  @Override
  public void write(Kryo kryo, Output output, EnumSet<BytecodeAttributes> object) {
    EnumSet<BytecodeAttributes> enumSet = object;
    int length = enumSet.size();
    // Written as a variable-length int optimized for positive values. For example, a count of 3
    // takes one byte.
    output.writeInt(length, true);
    if (length == 0) {
      return;
    }
    for (Object element : enumSet) {
      kryo.writeObject(output, element, serializer);
    }
  }

  protected EnumSet<BytecodeAttributes> create(Kryo kryo, Input input, Class<EnumSet<BytecodeAttributes>> type) {
    return kryo.newInstance(type);
  }
}
