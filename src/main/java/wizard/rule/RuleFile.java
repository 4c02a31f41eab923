package wizard.rule;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import webtool.wizard.RuleWizardException;
import wizard.node.Dictionary;
import wizard.node.DictionaryServer;

/**
 * A rule file: the binary header (version, meta data, language) followed by the body, the rule's tree
 * of nodes as UTF-8 text (see {@link RuleReader}). A file that cannot be read gives its reason when its
 * rule is asked for.
 */
public class RuleFile {

  private final File _file;
  private final boolean _bCheckNames;
  private Rule _rule;
  private String _sError;

  /**
   * @param bLoadNow read the file now rather than when its rule is first asked for
   * @param bCheckNames check the names of nodes and properties against the dictionary of the rule's
   *          language (when the dictionary server has one)
   */
  public RuleFile(File file, boolean bLoadNow, boolean bCheckNames) {
    _file = file;
    _bCheckNames = bCheckNames;
    if (bLoadNow) {
      load();
    }
  }

  public File getFile() {
    return _file;
  }

  /**
   * The rule of the file.
   *
   * @throws RuleWizardException with the reason when the file cannot be read
   */
  public synchronized Rule getRule() {
    if (_rule == null && _sError == null) {
      load();
    }
    if (_rule == null) {
      throw new RuleWizardException(_sError);
    }
    return _rule;
  }

  private synchronized void load() {
    try (InputStream fin = new FileInputStream(_file)) {
      DataInputStream in = new DataInputStream(fin);
      Header header = Header.read(in);
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      in.transferTo(body);
      Rule rule = new Rule(new RuleMetaData(header._sId, header._sTitle, header._sSeverity), _file, header._sDictionary,
          header._iVersion);
      Dictionary dictionary = null;
      if (_bCheckNames && DictionaryServer.getDictionaryServer() != null) {
        dictionary = DictionaryServer.getDictionaryServer().getDictionary(header._sDictionary);
      }
      rule.setRoot(new RuleReader(dictionary).read(new String(body.toByteArray(), StandardCharsets.UTF_8)));
      _rule = rule;
    } catch (RuleReader.BodyException e) {
      _sError = "Cannot read rule: " + _file.getAbsolutePath() + ". Line " + e.getLine() + ": " + e.getMessage();
    } catch (IOException e) {
      _sError = "Cannot read rule: " + _file.getAbsolutePath() + ". Exception: " + e.getMessage();
    }
  }

  @Override
  public String toString() {
    return _file.getPath();
  }

  /**
   * The fields of the header that the engine uses, read in the layout of each file version (1 to 8).
   */
  private static final class Header {
    int _iVersion;
    String _sId;
    String _sTitle;
    String _sSeverity;
    String _sDictionary;

    static Header read(DataInputStream in) throws IOException {
      Header h = new Header();
      int iFirst = in.readByte();
      h._iVersion = iFirst != 0 ? iFirst : ((in.readByte() & 0xff) << 16) | ((in.readByte() & 0xff) << 8) | (in.readByte() & 0xff);
      if (h._iVersion < 1 || h._iVersion > 8) {
        throw new IOException("Unsupported rulewizard rule version: " + h._iVersion);
      }
      if (h._iVersion >= 7) {
        in.readLong(); // time stamp
      }
      if (h._iVersion >= 6) {
        int iMeta = in.readByte();
        if (iMeta == 0) {
          iMeta = in.readByte() << 16 | in.readByte() << 8 | in.readByte();
        }
        if (iMeta != 1) {
          throw new IOException("Unsupported meta data version: " + iMeta);
        }
        h._sTitle = in.readUTF();
        in.readUTF(); // categories
        in.readUTF(); // help file
        in.readUTF(); // meta data version
        h._sSeverity = in.readUTF();
        in.readUTF(); // author
        in.readUTF(); // description
        h._sId = in.readUTF();
        in.readUTF(); // language selection
      }
      if (h._iVersion >= 4) {
        in.readBoolean(); // read only
      }
      if (h._iVersion >= 3) {
        h._sDictionary = emptyToNull(in.readUTF());
      }
      if (h._iVersion >= 2 && h._iVersion < 6) {
        for (int n = in.readInt(); n > 0; n--) {
          String sKey = in.readUTF();
          String sValue = in.readUTF();
          if ("ID".equals(sKey)) {
            h._sId = sValue;
          } else if ("Hdr".equals(sKey)) {
            h._sTitle = sValue;
          } else if ("Sev".equals(sKey)) {
            h._sSeverity = sValue;
          }
        }
      }
      if (h._iVersion < 6) {
        in.readUTF(); // author
        in.readUTF(); // description
      }
      in.readInt(); // target complexity
      in.readInt(); // target language
      if (h._sId == null || h._sId.isEmpty()) {
        throw new IOException("The header gives no rule id");
      }
      return h;
    }

    private static String emptyToNull(String s) {
      return s.isEmpty() ? null : s;
    }
  }
}
