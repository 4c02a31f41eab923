/*
 * Reads and writes a wizard rule file, which holds a versioned header of metadata fields followed
 * by a body kept as raw bytes. getWizardRuleFile parses only the header and records how many bytes
 * it used; getRest loads the body from the file lazily. Setters and getters hold the header fields
 * in memory. write rebuilds the header in the layout chosen by the version field and appends the
 * body, and cloneWizardRuleFile copies everything under a new id, header, file and timestamp.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.common.UIO;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WizardRuleFile implements IJtestLogger {
  
  public static final String ID = "ID"; //$NON-NLS-1$
  public static final String HEADER = "Hdr"; //$NON-NLS-1$
  public static final String SEVERITY = "Sev"; //$NON-NLS-1$

  private int _version = 0;
  private boolean _read_only = false;
  private String _sourceDictionary = null;
  private String _completeId = null;
  private String _header = null;
  private String _severity = null;
  private String _author = null;
  private String _description = null;
  private int _targetComplexity = 0;
  /**
   * -1 until read from a version 7 or 8 header or set.
   */
  private long _timeStamp = -1;

  private String _languageSelection = null;
  private String _mdVersion = null;
  private String _helpFile = null;
  private String _categories = null;

  private int _targetLanguage = -1; //-1 = not set
  /**
   * Number of header bytes before the body, found while parsing; for an instance not parsed from a
   * file it stays -1 and readRest skips nothing.
   */
  private int _restOffset = -1;
  private final File _file;

  /**
   * Body bytes after the header; null until set or lazily read.
   */
  private byte[] _rest = null;

  protected WizardRuleFile( File file ) {
    _file = file;
  }

  /**
   * Builds an in-memory copy only; nothing reaches the new file until write is called. The body is
   * copied into a fresh array so the two instances do not share it, and getRest may read the
   * original file to get it.
   */
  public WizardRuleFile cloneWizardRuleFile( String newid, String newheader, File file ) throws IOException {

    WizardRuleFile newwrf = new WizardRuleFile( file );

    newwrf.setVersion( getVersion() );
    newwrf.setReadOnly( isReadOnly() );
    newwrf.setDictionary( getDictionary() );
    newwrf.setCompleteId( newid );
    newwrf.setHeader( newheader );
    newwrf.setSeverity( getSeverity() );
    newwrf.setAuthor( getAuthor() );
    newwrf.setDescription( getDescription() );
    newwrf.setTargetComplexity( getTargetComplexity() );
    newwrf.setTargetLanguage( getTargetLanguage() );
    newwrf.setTimestamp( System.currentTimeMillis() );
    newwrf.setLanguageSelection( getLanguageSelection() );
    newwrf.setMdVersion( getMdVersion() );
    newwrf.setHelpFile( getHelpFile() );
    newwrf.setCategories( getCategories() );

    int rest_len = getRest().length;

    byte[] newrest = new byte[ rest_len ];

    System.arraycopy( getRest(), 0, newrest, 0, rest_len );

    newwrf.setRest( newrest );

    return newwrf;

  }

  public final void setVersion( int version ) {
    _version = version;
  }

  public final int getVersion() {
    return _version;
  }

  public final void setTimestamp( long timestamp ) {
    _timeStamp = timestamp;
  }

  public final long getTimestamp() {
    return _timeStamp;
  }

  public final void setReadOnly( boolean readOnly ) {
    _read_only = readOnly;
  }

  public final boolean isReadOnly() {
    return _read_only;
  }

  public final void setDictionary( String dictionary ) {
    _sourceDictionary = dictionary;
  }

  public final String getDictionary() {
    return _sourceDictionary;
  }

  public final void setCompleteId( String completeId ) {
    _completeId = completeId;
  }

  public final String getCompleteId() {
    return _completeId;
  }

  public final void setHeader( String header ) {
    _header = header;
  }

  public final String getHeader() {
    return _header;
  }

  public final void setSeverity( String severity ) {
    _severity = severity;
  }

  public final String getSeverity() {
    return _severity;
  }

  public final void setAuthor( String author ) {
    _author = author;
  }

  public final String getAuthor() {
    return _author;
  }

  public final void setDescription( String desc ) {
    _description = desc;
  }

  public final String getDescription() {
    return _description;
  }

  public final void setTargetComplexity( int complexity ) {
    _targetComplexity = complexity;
  }

  public final int getTargetComplexity() {
    return _targetComplexity;
  }

  public final void setTargetLanguage( int language ) {
    _targetLanguage = language;
  }

  public final int getTargetLanguage() {
    return _targetLanguage;
  }

  public final void setLanguageSelection( String language ) {
    _languageSelection = language;
  }

  public final String getLanguageSelection() {
    return _languageSelection;
  }

  public final void setMdVersion( String version ) {
    _mdVersion = version;
  }

  public final String getMdVersion() {
    return _mdVersion;
  }

  public final void setHelpFile( String helpFile ) {
    _helpFile = helpFile;
  }

  public final String getHelpFile() {
    return _helpFile;
  }

  public final void setCategories( String categories ) {
    _categories = categories;
  }

  public final String getCategories() {
    return _categories;
  }

  public void setRest( byte[] rest ) {
    _rest = rest;
  }

  /**
   * Loads the body from the file on first use; a body given to setRest is returned as is.
   */
  public byte[] getRest() throws IOException {
    if ( _rest == null ) {
      readRest();
    }
    return _rest;
  }

  public File getFile() {
    return _file;
  }

  public static WizardRuleFile getWizardRuleFile( File file ) throws IOException {
    IOException exc;

    DataInputStream in = new DataInputStream( new FileInputStream( file ) );
    try {
      // Bytes left before any header read; subtracting the count left at the end gives the header
      // length.
      final int initiallyAvailable = in.available();

      final WizardRuleFile wrf = new WizardRuleFile( file );

      // read the file version...(byte)
      wrf._version = readVersion( in );

      // read the file.....
      switch ( wrf._version ) {
        // Cases fall through from newer to older versions, so each version reads its own fields
        // and then those of every older version. 7 and 8 start with a timestamp, 6 and up add
        // metadata, 4 and up add a read-only flag, 3 and up add a dictionary, and 2 to 5 add an
        // id, header and severity map. Version 1 reads none of these, and any other value,
        // including a negative byte, throws.
        case 8:
        case 7:

          wrf._timeStamp = in.readLong(); //fall thru

        case 6:
          //read the meta data
          wrf.readMetaData( in ); //fall thru

        case 5:
        case 4:
          wrf._read_only = in.readBoolean(); //fall thru

        case 3:
          wrf._sourceDictionary = readUTF( in ); // fall thru
          
        case 2:
          // in new format the IDs are obsolete
          if ( wrf._version < 6 ) {
            // A count of zero or less leaves id, header and severity null; keys other than the
            // three constants are ignored.
            Map<String,String>auxdata = null;
            int n = in.readInt();
            if ( n > 0 ) {
              auxdata = new HashMap<>();
            }
            for( ; n > 0; n-- ) {
              String key = in.readUTF();
              String value = in.readUTF();
              auxdata.put( key, value );
            }
            if ( auxdata != null ) {
              wrf._completeId = auxdata.get( ID );
              wrf._header = auxdata.get( HEADER );
              wrf._severity = auxdata.get( SEVERITY );
            }
          }

        case 1:
          // no further header fields in this version
          break;

        default:
          exc = new IOException( "Unsupported rulewizard rule version: " + wrf._version );

          throw exc;

      }

      // Versions before 6 store author and description after the header; from 6 on they are part
      // of the metadata.
      if ( wrf._version < 6 ) {
        wrf._author = readUTF( in );
        wrf._description = readUTF( in );
      }

      wrf._targetComplexity = in.readInt();
      wrf._targetLanguage = in.readInt();
      final int available = in.available();
      // Example: a 100-byte file with 40 bytes left after the target language gives an offset of
      // 60.
      wrf._restOffset = initiallyAvailable - available;
      return wrf;
    } finally {
      UIO.close( in );
    }

  }

  /**
   * Reads from _restOffset to the end of the file into a buffer sized to the whole file, then
   * trims it to the bytes actually read.
   */
  private void readRest() throws IOException {

    FileInputStream fis = null;
    DataInputStream dis = null;

    try {
      fis = new FileInputStream( _file );
      dis = new DataInputStream( fis );

      byte[] tmp = new byte[ (int) _file.length() ];
      if ( _restOffset > 0 ) {
        dis.skip( _restOffset );
      }
      int bytesRead = 0;
      // Reads whatever the stream reports as available until it reports zero.
      for( ;; ) {
        int available = dis.available();
        if ( available == 0 ) {
          break;
        }
        dis.readFully( tmp, bytesRead, available );
        bytesRead += available;
      }

      _rest = new byte[ bytesRead ];

      System.arraycopy( tmp, 0, _rest, 0, bytesRead );

    } finally {
      IOUtils.close( fis );
      IOUtils.close( dis );
    }

  }

  /**
   * Turns an empty string into null, the reverse of writeUTF, so absent fields come back as null.
   */
  private static String readUTF( DataInput in ) throws IOException {
    String s = in.readUTF();
    return ( s.length() == 0 ) ? null : s;
  }

  /**
   * A nonzero first byte is itself the version, read as a signed byte, so the single byte written
   * by write reads back directly. A zero first byte starts a four-byte big-endian int: the bytes
   * 0,0,0,1 from writeMetaData's writeInt give 1. A negative value in any of the other three bytes
   * raises EOFException.
   */
  private static int readVersion( DataInput in ) throws IOException {
    int ch1 = in.readByte();
    if ( ch1 != 0 ) {
      return ch1;
    }
    int ch2 = in.readByte();
    int ch3 = in.readByte();
    int ch4 = in.readByte();
    if( (ch1 | ch2 | ch3 | ch4) < 0 ) {
      throw new EOFException();
    }
    return ( (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0) );
  }

  /**
   * Only metadata version 1 is known. Its nine fields are read with the plain readUTF, so empty
   * strings stay empty rather than becoming null. An IllegalArgumentException is logged and
   * rethrown as an IOException.
   */
  private void readMetaData( DataInput in ) throws IOException {
    try {
      final int version = readVersion( in );
      // read the meta data version...(int)
      switch ( version ) {
        case 1:

          _header = in.readUTF();
          _categories = in.readUTF();
          _helpFile = in.readUTF();
          _mdVersion = in.readUTF();
          _severity = in.readUTF();
          _author = in.readUTF();
          _description = in.readUTF();
          _completeId = in.readUTF();
          _languageSelection = in.readUTF();

          break;

        default:
          throw new IOException( "Unsupported meta data version: " + version );
      }

    } catch ( IllegalArgumentException e ) {
      error( e );
      throw new IOException( "Error loading meta data" );
    }

  }

  public void write() throws IOException {

    File file = getFile();

    // The body is read before FileOutputStream truncates the file; a lazily loaded body would
    // otherwise come from the emptied file.
    byte[] rest = getRest();
    DataOutputStream os = new DataOutputStream( new FileOutputStream( file ) );
    try {
      // Written as one byte, which keeps only the low eight bits; the switch below follows the
      // read order of getWizardRuleFile.
      os.writeByte( getVersion() );

      switch ( getVersion() ) {
        case 8:
        case 7:

          os.writeLong( getTimestamp() ); //fall thru

        case 6:
          writeMetaData( os ); //fall thru

        case 5:
        case 4:
          os.writeBoolean( isReadOnly() ); //fall thru

        case 3:
          writeUTF( os, getDictionary() ); //fall thru

        case 2:

          if ( getVersion() < 6 ) {
            // Three key/value pairs, matching the count that getWizardRuleFile reads before the
            // map; null values are written as empty strings.
            os.writeInt( 3 );
            writeUTF( os, ID );
            writeUTF( os, getCompleteId() );
            writeUTF( os, HEADER );
            writeUTF( os, getHeader() );
            writeUTF( os, SEVERITY );
            writeUTF( os, getSeverity() );
          }

        case 1:
          break;

        default:
          throw new IOException( "invalid version: " + getVersion() );
      }

      if ( getVersion() < 6 ) {
        writeUTF( os, getAuthor() );
        writeUTF( os, getDescription() );
      }

      os.writeInt( getTargetComplexity() );
      os.writeInt( getTargetLanguage() );
      os.write( rest );
    } finally {
      UIO.close( os );
    }
  }

  /**
   * Leads with int 1, the only metadata version readMetaData accepts.
   */
  private void writeMetaData( DataOutput os ) throws IOException {
    os.writeInt( 1 );
    writeUTF( os, getHeader() );
    writeUTF( os, getCategories() );
    writeUTF( os, getHelpFile() );
    writeUTF( os, getMdVersion() );
    writeUTF( os, getSeverity() );
    writeUTF( os, getAuthor() );
    writeUTF( os, getDescription() );
    writeUTF( os, getCompleteId() );
    writeUTF( os, getLanguageSelection() );
  }

  private static void writeUTF( DataOutput os, String s ) throws IOException {
    if ( s == null ) {
      s = "";
    }
    os.writeUTF( s );
  }

}
