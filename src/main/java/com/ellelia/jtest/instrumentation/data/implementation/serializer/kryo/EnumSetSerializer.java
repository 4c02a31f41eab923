/*
 * Converts an EnumSet of BytecodeAttributes to and from Kryo streams as an element count followed
 * by each element. Every element is encoded with the serializer Kryo has registered for
 * BytecodeAttributes.
 */
package com.ellelia.jtest.instrumentation.data.implementation.serializer.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Serializer for {@link EnumSet} objects of {@link BytecodeAttributes} subtype
 */
public class EnumSetSerializer extends Serializer<EnumSet<BytecodeAttributes>> {
    
  /**
   * Looked up once at construction, so BytecodeAttributes must already be registered with the Kryo
   * instance before this serializer is built.
   */
  private final Serializer<BytecodeAttributes> serializer;

  public EnumSetSerializer(Kryo kryo) {
      this.serializer = kryo.getSerializer(BytecodeAttributes.class);
  }
  
  @Override
  public EnumSet<BytecodeAttributes> read(Kryo kryo, Input input, Class<EnumSet<BytecodeAttributes>> type) {
      List<BytecodeAttributes> enumList = new ArrayList<BytecodeAttributes>();
      kryo.reference(enumList);
      int length = input.readInt(true);
      // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so a zero count
      // returns noneOf instead.
      if (length == 0) {
          return EnumSet.noneOf(BytecodeAttributes.class);
      }
      else {
          for (int i=0; i<length; i++) {
              enumList.add(kryo.readObject(input, BytecodeAttributes.class, serializer));
          }
          // For example, a stored count of 2 reads two attributes into the list, and copyOf builds
          // the two-element set from them.
          return EnumSet.copyOf(enumList);
      }
  }

  @Override
  public void write(Kryo kryo, Output output, EnumSet<BytecodeAttributes> object) {
      EnumSet<BytecodeAttributes> enumSet = object;
      int length = enumSet.size();
      // This is a variable-length int optimized for non-negative values and is matched by
      // readInt(true) in read. The elements follow in the set's iteration order.
      output.writeInt(length, true);
      if (length == 0) {
          return;
      }
      for (BytecodeAttributes attr : enumSet) {
          kryo.writeObject(output, attr, serializer);
      }
  }
  
  protected EnumSet<BytecodeAttributes> create (Kryo kryo, Input input, Class<EnumSet<BytecodeAttributes>> type) {
      return kryo.newInstance(type);
  }
}
