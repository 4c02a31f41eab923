/*
 * Wraps an input stream so that a leading byte order mark is detected, using the five Unicode
 * marks that commons-io defines plus the extra marks declared below. Detection and stripping
 * happen in the inherited BOMInputStream; the two overrides only delegate to it.
 */
package com.ellelia.jtest.parser.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * An input stream which detects BOM characters. The used BOM are those set of BOM must be supported by the getBOMCharsetName() format.
 */
public class ConfiguredBOMInputStream extends BOMInputStream {
  /**
   * Each extra mark pairs a charset name with the exact leading bytes that identify it, and a
   * match reports that name through getBOMCharsetName.
   */
  private static final ByteOrderMark SCSU = new ByteOrderMark("SCSU", new int[] { 0x0E, 0xFE, 0xFF });
  private static final ByteOrderMark GB_18030 = new ByteOrderMark("GB18030", new int[] { 0x84, 0x31, 0x95, 0x33 });
  private static final ByteOrderMark UTF_1 = new ByteOrderMark("UTF-1", new int[] { 0xF7, 0x64, 0x4C });
  private static final ByteOrderMark UTF_EBCDIC = new ByteOrderMark("UTF-EBCDIC", new int[] { 0xDD, 0x73, 0x66, 0x73 });
  /**
   * All five UTF-7 variants carry the same name, so a match on any of them yields "UTF-7".
   */
  private static final ByteOrderMark UTF_7_VERSION1 = new ByteOrderMark("UTF-7", new int[] { 0x2B, 0x2F, 0x76, 0x38 });
  private static final ByteOrderMark UTF_7_VERSION2 = new ByteOrderMark("UTF-7", new int[] { 0x2B, 0x2F, 0x76, 0x39 });
  private static final ByteOrderMark UTF_7_VERSION3 = new ByteOrderMark("UTF-7", new int[] { 0x2B, 0x2F, 0x76, 0x2B });
  private static final ByteOrderMark UTF_7_VERSION4 = new ByteOrderMark("UTF-7", new int[] { 0x2B, 0x2F, 0x76, 0x2F });
  private static final ByteOrderMark UTF_7_VERSION5 = new ByteOrderMark("UTF-7", new int[] { 0x2B, 0x2F, 0x76, 0x38, 0x2D });
  
  public ConfiguredBOMInputStream(InputStream delegate) {
    // This constructor excludes the detected mark from the bytes read afterwards. A mark is
    // recognised only if it is listed here.
    super(delegate, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE, SCSU, GB_18030,
        UTF_1, UTF_EBCDIC, UTF_7_VERSION1, UTF_7_VERSION2, UTF_7_VERSION3, UTF_7_VERSION4, UTF_7_VERSION5);
  }

  /**
   * Return the name of the BOM. Return null if no BOM found.
   */
  @Override
  public String getBOMCharsetName() throws IOException {
    // Returns null when none of the configured marks matches the start of the stream.
    return super.getBOMCharsetName();
  }
  
  @Override
  public boolean hasBOM() throws IOException {
    // The inherited check reads and buffers the first bytes, so calling it before reading loses no
    // data.
    return super.hasBOM();
  }
}
