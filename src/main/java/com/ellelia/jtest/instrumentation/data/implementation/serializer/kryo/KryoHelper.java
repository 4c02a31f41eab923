/*
 * Configures a Kryo instance for instrumentation data. It first turns off reference tracking, then
 * assigns fixed numeric registration IDs to the data classes and their container types, plugging
 * in EnumSetSerializer for EnumSet. Streams can only be read back by a Kryo set up with these same
 * IDs.
 */
package com.ellelia.jtest.instrumentation.data.implementation.serializer.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.data.implementation.EndStreamMarker;
import com.ellelia.jtest.instrumentation.data.implementation.InstrumentationData;
import com.ellelia.jtest.instrumentation.data.implementation.MethodData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;

class KryoHelper {
    public static void registerSerializersFor(Kryo kryo) {
        initSerializers(kryo);
    }

    private static void initClassDataSerializer(Kryo kryo) {
        // Classes not listed below can still be serialized, but Kryo then writes their class names
        // instead of a numeric ID.
        kryo.setRegistrationRequired(false);
        kryo.register(String.class, 20);
        kryo.register(Integer.class, 30);
        kryo.register(HashMap.class, 40);
        kryo.register(HashSet.class, 50);
        kryo.register(ArrayList.class, 55);
        kryo.register(BytecodeAttributes.class, 60);
        // This must come after the BytecodeAttributes registration, because the EnumSetSerializer
        // constructor fetches that class's serializer from this Kryo.
        kryo.register(EnumSet.class, new EnumSetSerializer(kryo), 131);
        kryo.register(MethodData.class, 65);
        kryo.register(InstrumentationData.class, 70);
        kryo.register(ClassData.class, 80);
        kryo.register(EndStreamMarker.class, 99);
    }

    private static void initSerializers(Kryo kryo) {
        // Without reference tracking, an object reached twice is written twice and is read back as
        // two separate objects.
        kryo.setReferences(false);
        initClassDataSerializer(kryo);
    }
}
