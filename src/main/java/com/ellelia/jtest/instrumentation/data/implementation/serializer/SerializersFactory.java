package com.ellelia.jtest.instrumentation.data.implementation.serializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import com.ellelia.jtest.instrumentation.data.implementation.serializer.java.JavaDeserializer;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.java.JavaSerializer;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.kryo.KryoDeserializer;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.kryo.KryoSerializer;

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
    KRYO(".kryo"), JAVA(".ser"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * File name extension of the data files this serializer writes.
     */
    public final String extension;

    SERIALIZER(String sExtension) {
      extension = sExtension;
    }

    public static SERIALIZER getDefault() {
      return KRYO;
    }

    /**
     * The serializer of that name, ignoring case; the default one for an unknown name.
     */
    public static SERIALIZER findBySerializerName(String sName) {
      for (SERIALIZER serializer : values()) {
        if (serializer.name().equalsIgnoreCase(sName)) {
          return serializer;
        }
      }
      return getDefault();
    }
  }

  private static final byte[] KRYO_HEADER = "KRYO1".getBytes(); //$NON-NLS-1$

  /**
   * Picks the deserializer from the file's first bytes: the Kryo one when the file begins with the
   * Kryo header, the Java one otherwise.
   */
  public static IDeserializer createDeserializer(File inputPath, String[] serializeIDs, int serializeVersion) {
    byte[] header = new byte[KRYO_HEADER.length];
    try (InputStream in = new FileInputStream(inputPath)) {
      int read = in.readNBytes(header, 0, header.length);
      return createDeserializer(read == header.length && Arrays.equals(header, KRYO_HEADER) ? SERIALIZER.KRYO : SERIALIZER.JAVA,
          inputPath, serializeIDs, serializeVersion);
    } catch (IOException e) {
      return createDeserializer(SERIALIZER.getDefault(), inputPath, serializeIDs, serializeVersion);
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
