package wizard.rule;

import java.io.File;

/**
 * A rule read from a rule file: its meta data, the language (dictionary) it is written for, the file
 * format version, and its tree of nodes.
 */
public class Rule {

  private final RuleMetaData _metaData;
  private final File _file;
  private final String _sDictionary;
  private final int _iVersion;
  private RuleFragment _fragment;

  Rule(RuleMetaData metaData, File file, String sDictionary, int iVersion) {
    _metaData = metaData;
    _file = file;
    _sDictionary = sDictionary;
    _iVersion = iVersion;
  }

  public RuleMetaData getMetaData() {
    return _metaData;
  }

  /**
   * The title of the rule, or its file's name when the header gives none.
   */
  public String getName() {
    String sHeader = _metaData.getHeader();
    return sHeader == null || sHeader.isEmpty() ? _file.getName() : sHeader;
  }

  public File getFile() {
    return _file;
  }

  public String getDictionary() {
    return _sDictionary;
  }

  public int getVersion() {
    return _iVersion;
  }

  public RuleFragment getRuleFragment() {
    return _fragment;
  }

  void setRoot(NodeComponent root) {
    _fragment = new RuleFragment(this, root);
  }

  @Override
  public String toString() {
    return _metaData.getId() + " (" + _file + ")";
  }
}
