package wizard.node;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The names of one rule language: its kinds of node, its groups of kinds, and the properties of its
 * nodes. Read from <code>&lt;language&gt;.dictionary</code>, one entry a line:
 * <pre>
 * node Method
 * group Constant: String Constant, char Constant
 * property Name
 * </pre>
 * Blank lines and lines starting with <code>#</code> are skipped. Names are compared ignoring case.
 */
public final class Dictionary {

  private final String _sLanguage;
  private final Map<String, AnyNode> _nodes = new LinkedHashMap<String, AnyNode>();
  private final Set<String> _properties = new LinkedHashSet<String>();

  Dictionary(String sLanguage) {
    _sLanguage = sLanguage;
  }

  public String getLanguage() {
    return _sLanguage;
  }

  /**
   * The kind (or group of kinds) of that name, or null when the language has none.
   */
  public AnyNode getNode(String sName) {
    return _nodes.get(key(sName));
  }

  public boolean hasProperty(String sName) {
    return _properties.contains(key(sName));
  }

  static Dictionary read(String sLanguage, File file) throws IOException {
    Dictionary dictionary = new Dictionary(sLanguage);
    List<String[]> groups = new ArrayList<String[]>();
    try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      String sLine;
      int iLine = 0;
      while ((sLine = in.readLine()) != null) {
        iLine++;
        String s = sLine.trim();
        if (s.isEmpty() || s.startsWith("#")) {
          continue;
        }
        int iSpace = s.indexOf(' ');
        String sKind = iSpace < 0 ? s : s.substring(0, iSpace);
        String sRest = iSpace < 0 ? "" : s.substring(iSpace + 1).trim();
        if (sRest.isEmpty()) {
          throw new IOException(file + ":" + iLine + ": no name after " + sKind);
        }
        if ("node".equals(sKind)) {
          dictionary._nodes.put(key(sRest), new AnyNode(sRest));
        } else if ("property".equals(sKind)) {
          dictionary._properties.add(key(sRest));
        } else if ("group".equals(sKind)) {
          int iColon = sRest.indexOf(':');
          if (iColon < 0) {
            throw new IOException(file + ":" + iLine + ": a group needs ':' before its members");
          }
          groups.add(new String[] { sRest.substring(0, iColon).trim(), sRest.substring(iColon + 1), String.valueOf(iLine) });
        } else {
          throw new IOException(file + ":" + iLine + ": unknown entry " + sKind);
        }
      }
    }
    // groups after all nodes, so that members may be written before or after their group
    for (String[] group : groups) {
      dictionary._nodes.put(key(group[0]), new GroupNode(group[0]));
    }
    for (String[] group : groups) {
      GroupNode node = (GroupNode) dictionary._nodes.get(key(group[0]));
      for (String sMember : group[1].split(",")) {
        AnyNode member = dictionary.getNode(sMember.trim());
        if (member == null || member == node) {
          throw new IOException(file + ":" + group[2] + ": group " + group[0] + " names unknown node " + sMember.trim());
        }
        node.add(member);
      }
    }
    return dictionary;
  }

  private static String key(String sName) {
    return sName == null ? null : sName.trim().toLowerCase(Locale.ROOT);
  }
}
