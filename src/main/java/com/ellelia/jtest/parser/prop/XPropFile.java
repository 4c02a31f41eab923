package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEmptyEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.parser.api.prop.IXPropNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Root node of a parsed property file. It keeps comments, entries and empty entries in source
 * order in the body, and the file's lines in a separate list.
 */
public class XPropFile extends XPropNode implements IXPropFile {

  public static final int UNKNOWN_FILE = 0;
  public static final int PROPERTY_LIKE_FILE = 1;
  public static final int PARASOFT_CONFIG_FILE = 2;

  /**
   * Starts as UNKNOWN_FILE. Only addBody(XPropEntry) changes it.
   */
  private int _propertyFileType = UNKNOWN_FILE;
  private Locale _locale;
  private final IFile _file;
  private String _realPropertyFileName;
  private final List<IXPropNode> _body;
  private final List<IXPropLine> _lines;
  private final String _sContent;
  private FastPropNodeLookup _fastLookup;
  private final boolean _isManifestFile;

  XPropFile(IFile f, String sContent) {
    // The file node always starts at line 1, offset 1.
    super(1, 1);
    // Fixed here from the runtime type of f, so isManifestFile never changes afterwards.
    _isManifestFile = f instanceof IManifestFile;
    _file = f;
    _body = new ArrayList<IXPropNode>();
    _lines = new ArrayList<IXPropLine>();
    _sContent = sContent;
  }

  @Override
  public void accept(XPropVisitor visitor) {
    boolean visitchildren = visitor.visit(this);

    if (visitchildren) {
      acceptChildren(visitor, getBody());

      // if the file does not end with a new line, the last body node has no
      // new line node, so visit its end line as well
      if ((_body != null) && (_body.size() > 0)) {
        IXPropNode lastnode = _body.get(_body.size() - 1);
        IXPropNewLine newline = null;
        // Only comments, entries and empty entries carry a new line. Any other last
        // node leaves newline null, so its end line is visited directly.
        if (lastnode.getNodeType() == COMMENT) {
          IXPropComment comment = (IXPropComment) lastnode;
          newline = comment.getNewLine();
        } else if (lastnode.getNodeType() == ENTRY) {
          IXPropEntry property = (IXPropEntry) lastnode;
          newline = property.getNewLine();
        } else if (lastnode.getNodeType() == EMPTY) {
          IXPropEmptyEntry empty = (IXPropEmptyEntry) lastnode;
          newline = empty.getNewLine();
        }

        if (newline == null) {
          IXPropLine line = lastnode.getEndLineNode();
          if (line != null) {
            acceptChild(visitor, line);
          }
        }
      }
    }

    visitor.endVisit(this);
  }

  /**
   * After this, getFastNodeLookup returns null until a new lookup is set.
   */
  public void cleanup() {
    if (_fastLookup != null) {
      _fastLookup.cleanup();
    }
    _fastLookup = null;
  }

  /**
   * Find IXPropEntry node in property file that matches the given entry name
   *
   * @param pn
   *          entry name to search for
   * @return The IXPropEntry node that matched with input entry name.
   */
  public IXPropEntry findEntry(IXPropEntryName pn) {
    // Linear scan in body order; the first entry whose name equals pn wins, so later duplicates
    // are never returned.
    Iterator iter = getBody().iterator();
    while (iter.hasNext()) {
      XPropNode n = (XPropNode) iter.next();
      if (n.getNodeType() == ENTRY) {
        IXPropEntry entry = (IXPropEntry) n;
        if (entry.getName().equals(pn)) {
          return entry;
        }
      }
    }
    return null;
  }

  /**
   * Find IXPropEntry node in property file with entry name as input parameter
   *
   * @param entry_name
   *          entry name to search for
   * @return the IXPropEntry node that matched with entry name string
   */
  public IXPropEntry findEntry(String entry_name) {
    // A null name matches nothing instead of failing.
    if (entry_name == null) {
      return null;
    }

    Iterator iter = getBody().iterator();
    while (iter.hasNext()) {
      XPropNode n = (XPropNode) iter.next();
      if (n.getNodeType() == ENTRY) {
        IXPropEntry entry = (IXPropEntry) n;
        IXPropEntryName pn = entry.getName();
        // Matches against the string produced by toEntryName, not against the name node.
        String s = pn.toEntryName();
        if (entry_name.equals(s)) {
          return entry;
        }
      }
    }
    return null;
  }

  public List<IXPropNode> getBody() {
    return _body;
  }

  public FastPropNodeLookup getFastNodeLookup() {
    return _fastLookup;
  }

  @Override
  public IFile getFile() {
    return _file;
  }

  public String getFileContent() {
    return _sContent;
  }

  public IXPropEntry getFirstEntry() {
    Iterator iter = getBody().iterator();
    while (iter.hasNext()) {
      XPropNode n = (XPropNode) iter.next();
      if (n.getNodeType() == ENTRY) {
        return (IXPropEntry) n;
      }
    }
    return null;
  }

  public IXPropLine getFirstLine() {
    // Null when the file has no lines.
    if (_lines.size() > 0) {
      return _lines.get(0);
    }
    return null;
  }

  @Override
  public INodeLocation getHighlightPosition() {
    return new NodeLocation(getStartLine(), getStartColumn(), getEndLine(), getEndColumn());
  }

  /**
   * Finds the last entry.
   *
   * @return IXPropEntry found
   */
  public IXPropEntry getLastEntry() {
    List body = getBody();
    int size = body.size();
    // Scans backwards so the last entry is found without walking the whole body.
    for (int i = size - 1; i >= 0; i--) {
      XPropNode n = (XPropNode) body.get(i);
      if (n.getNodeType() == ENTRY) {
        return (IXPropEntry) n;
      }
    }
    return null;
  }

  public IXPropLine getLastLine() {
    if (_lines.size() > 0) {
      return _lines.get(_lines.size() - 1);
    }
    return null;
  }

  @Override
  public IXPropLine getLine(int l) {
    // l is 1-based. With 3 lines, getLine(3) returns index 2, while 0, negatives and 4 give null.
    if ((l > 0) && (l <= _lines.size())) {
      return _lines.get(l - 1);
    }
    return null;
  }

  @Override
  public List<IXPropLine> getLines() {
    // Returns the live list rather than a copy, so later addLine and removeLine calls show
    // through.
    return _lines;
  }

  public Locale getLocale() {
    return _locale;
  }

  @Override
  public int getNodeType() {
    return FILE;
  }

  public String getRealPropertyFileName() {
    return _realPropertyFileName;
  }

  @Override
  public IFile getResource() {
    return getFile();
  }

  public IParsedUnit.UnitType getType() {
    return IParsedUnit.UnitType.PROPERTY;
  }

  public boolean isLocalizedFile() {
    // A file counts as localized exactly when a locale has been set.
    if (_locale != null) {
      return true;
    }
    return false;
  }

  public boolean isManifestFile() {
    return _isManifestFile;
  }

  public boolean isParasoftConfigFile() {
    if (_propertyFileType == PARASOFT_CONFIG_FILE) {
      return true;
    }
    return false;
  }

  public boolean isPropertyLikeFile() {
    if (_propertyFileType == PROPERTY_LIKE_FILE) {
      return true;
    }
    return false;
  }

  public int lineNumber(int sp) {
    // sp is an offset; returns the start line of the line containing it, or -1
    Iterator iter = getLines().iterator();
    while (iter.hasNext()) {
      XPropLine l = (XPropLine) iter.next();
      // Both ends are inclusive. When a new line node exists, the end extends to it, so an offset
      // on the line break maps to this line. The first matching line wins.
      int lsp = l.getStartColumn();
      int lep = l.getEndColumn();
      XPropNewLine nl = l.getNewLine();
      if (nl != null) {
        lep = nl.getEndColumn();
      }
      if ((lsp <= sp) && (sp <= lep)) {
        return l.getStartLine();
      }
    }
    return -1;
  }

  @Override
  public String toString() {
    return _file.getName();
  }

  void addBody(XPropComment comment) {
    // comment can be null, empty method return
    if (comment != null) {
      comment.setParent(this);
      setPreviousAndNext(comment);
      updateBody(comment);
    }
  }

  void addBody(XPropEmptyEntry e) {
    // e can be null, empty method return
    if (e != null) {
      e.setParent(this);
      setPreviousAndNext(e);
      updateBody(e);
    }
  }

  void addBody(XPropEntry prop) {
    // prop can be null, empty method return
    if (prop != null) {
      // update property file type
      if ((_propertyFileType == UNKNOWN_FILE) && (prop.getOperator() != null) && prop.getOperator().isEqualOperator()
          && (prop.getValue() != null)) {
        // Only while the type is still unknown, and only for an entry with an equals operator and
        // a value.
        setPropertyFileType(PROPERTY_LIKE_FILE);
      }

      // Runs after the property-like check, so a config-version entry overrides
      // PROPERTY_LIKE_FILE. Once the type is PARASOFT_CONFIG_FILE, later entries leave it alone.
      if (!isParasoftConfigFile()) {
        IXPropEntryName name = prop.getName();
        if (name != null && "com.ellelia.xtest.checkers.api.config.version".equals(name.toEntryName())) {
          setPropertyFileType(PARASOFT_CONFIG_FILE);
        }
      }

      // Linking must precede updateBody, because setPreviousAndNext takes the current last body
      // node as the predecessor.
      prop.setParent(this);
      setPreviousAndNext(prop);
      updateBody(prop);
    }
  }

  /**
   * A null line is ignored. A new line becomes the end line, the former last line becomes a middle
   * line (or the start line if it was the first), and the two are linked both ways.
   */
  void addLine(XPropLine line) {
    if (line != null) {
      if (_lines.size() > 0) {
        line.setLocType(1);
        XPropLine pl = (XPropLine) _lines.get(_lines.size() - 1);
        if (_lines.size() > 1) {
          pl.setLocType(0);
        } else {
          pl.setLocType(-1); // start line
        }
        pl.setNext(line);
        line.setPrevious(pl);
      } else {
        line.setLocType(-1); // start line
        // the only line so far is also the end line
        line.setLocType(1);
      }
      _lines.add(line);
    }
  }

  /**
   * Drops only the last line and does nothing on an empty list.
   */
  void removeLine() {
    if (_lines.size() > 0) {
      _lines.remove(_lines.size() - 1);
    }
  }

  void setFastNodeLookup(FastPropNodeLookup lookup) {
    _fastLookup = lookup;
  }

  void setLocale(Locale le) {
    _locale = le;
  }

  void setRealPropertyFileName(String rpfn) {
    _realPropertyFileName = rpfn;
  }

  /**
   * Builds the chain node, new line, next node. If the last body node has no new line, or has a
   * type other than COMMENT, ENTRY or EMPTY, nn gets no previous link.
   */
  private void setPreviousAndNext(XPropNode nn) {
    if (_body.size() > 0) {
      // link the new node to the new line of the previous body node
      IXPropNode pn = _body.get(_body.size() - 1);
      if (nn != null) {
        IXPropNewLine previous = null;
        if (pn.getNodeType() == COMMENT) {
          IXPropComment comment = (IXPropComment) pn;
          previous = comment.getNewLine();
        } else if (pn.getNodeType() == ENTRY) {
          IXPropEntry prop = (IXPropEntry) pn;
          previous = prop.getNewLine();
        } else if (pn.getNodeType() == EMPTY) {
          IXPropEmptyEntry empty = (IXPropEmptyEntry) pn;
          previous = empty.getNewLine();
        }

        if (previous != null) {
          nn.setPrevious((XPropNode) previous);
          ((XPropNode) previous).setNext(nn);
        }
      }
    }
  }

  private void setPropertyFileType(int ptype) {
    _propertyFileType = ptype;
  }

  /**
   * The file's own next pointer is set only for the first body node.
   */
  private void updateBody(IXPropNode node) {
    if (_body.isEmpty()) {
      setNext(node);
    }
    _body.add(node);
  }
}
