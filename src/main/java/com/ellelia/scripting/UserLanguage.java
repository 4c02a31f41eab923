package com.ellelia.scripting;

import java.util.Map;

/**
 * A language that users write conditions of rules in.
 */
public abstract class UserLanguage {

  public abstract String getName();

  /**
   * Runs the code with the given names bound and gives the value it left in <code>result</code>
   * (null when it left none).
   *
   * @throws ScriptException when the code fails
   */
  public abstract Object evaluate(String sCode, Map<String, Object> bindings) throws ScriptException;

  /**
   * A failure of a user's script, with the language's own message.
   */
  public static class ScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScriptException(String sMessage, Throwable cause) {
      super(sMessage, cause);
    }
  }
}
