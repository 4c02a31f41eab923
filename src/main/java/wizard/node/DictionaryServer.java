package wizard.node;

import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the dictionary of a rule language in its directories: the first
 * <code>&lt;language&gt;.dictionary</code> found, in the order of the directories. One server is set
 * for the JVM by the program that embeds the engine.
 */
public class DictionaryServer {

  static final String EXTENSION = ".dictionary";

  private static volatile DictionaryServer _server;

  private final List<String> _directories;
  private final Map<String, Dictionary> _dictionaries = new HashMap<String, Dictionary>();

  public DictionaryServer(List<String> directories) {
    _directories = new ArrayList<String>(directories);
  }

  public static void setDictionaryServer(DictionaryServer server) {
    _server = server;
  }

  public static DictionaryServer getDictionaryServer() {
    return _server;
  }

  /**
   * The dictionary of the language, or null when no directory holds one (or it cannot be read, which is
   * logged).
   */
  public synchronized Dictionary getDictionary(String sLanguage) {
    if (sLanguage == null) {
      return null;
    }
    if (_dictionaries.containsKey(sLanguage)) {
      return _dictionaries.get(sLanguage);
    }
    Dictionary dictionary = null;
    for (String sDir : _directories) {
      File file = new File(sDir, sLanguage + EXTENSION);
      if (file.isFile()) {
        try {
          dictionary = Dictionary.read(sLanguage, file);
        } catch (IOException e) {
          AppLogger.firewall("Cannot read dictionary " + file + ": " + e.getMessage());
        }
        break;
      }
    }
    _dictionaries.put(sLanguage, dictionary);
    return dictionary;
  }
}
