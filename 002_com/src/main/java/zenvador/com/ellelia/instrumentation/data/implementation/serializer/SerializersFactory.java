package zenvador.com.parasoft.instrumentation.data.implementation.serializer;

import java.io.File;

import zenvador.com.parasoft.instrumentation.data.implementation.serializer.java.JavaDeserializer;
import zenvador.com.parasoft.instrumentation.data.implementation.serializer.java.JavaSerializer;
import zenvador.com.parasoft.instrumentation.data.implementation.serializer.kryo.KryoDeserializer;
import zenvador.com.parasoft.instrumentation.data.implementation.serializer.kryo.KryoSerializer;

/** 
 * Utility class for create serializers and deserializer
 *
 */
public class SerializersFactory
{
  /**
   * Type of serializer
   *
   */
  public enum SERIALIZER
  {
    KRYO, JAVA;

    public static SERIALIZER getDefault() {
      return KRYO;
    }
  }

  public static IDeserializer createDeserializer(SERIALIZER type, File inputPath, String[] serializeIDs, int serializeVersion) {
    switch(type) {
      case JAVA:
        return new JavaDeserializer(inputPath);
      case KRYO:
        return new KryoDeserializer(inputPath, serializeIDs, serializeVersion);
      default:
        throw new IllegalArgumentException("Unknown type: " + type);
    }
  }

  public static ISerializer createSerializer(SERIALIZER type, File outputPath, String serializeID, int serializeVersion) {
    switch(type) {
      case JAVA:
        return new JavaSerializer(outputPath);
      case KRYO:
        return new KryoSerializer(outputPath, serializeID, serializeVersion);
      default:
        throw new IllegalArgumentException("Unknown type: " + type);
    }
  }
}
