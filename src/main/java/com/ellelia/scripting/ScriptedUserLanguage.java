package com.ellelia.scripting;

/**
 * A user language run by an interpreter. Its code template is run before each script of a user, in
 * the same interpreter, so that what the template imports the scripts can use.
 */
public abstract class ScriptedUserLanguage extends UserLanguage {

  private String _sCodeTemplate = "";

  public String getCodeTemplate() {
    return _sCodeTemplate;
  }

  public void setCodeTemplate(String sTemplate) {
    _sCodeTemplate = sTemplate == null ? "" : sTemplate;
  }
}
