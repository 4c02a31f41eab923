package com.ellelia.scripting;

import com.ellelia.scripting.jython.JythonLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user languages the engine knows, and the one that scripts without a named language use.
 */
public class ScriptingLanguageManager {

  private final List<UserLanguage> _languages = new ArrayList<UserLanguage>();
  private UserLanguage _defaultLanguage;

  public ScriptingLanguageManager() {
    _languages.add(new JythonLanguage());
  }

  /**
   * The known language of that class, or null.
   */
  public synchronized UserLanguage getLanguage(Class<?> languageClass) {
    for (UserLanguage language : _languages) {
      if (languageClass.isInstance(language)) {
        return language;
      }
    }
    return null;
  }

  public synchronized void setDefaultLanguage(UserLanguage language) {
    _defaultLanguage = language;
  }

  public synchronized UserLanguage getDefaultLanguage() {
    return _defaultLanguage;
  }
}
