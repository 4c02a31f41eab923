package com.ellelia.scripting.jython;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.scripting.ScriptedUserLanguage;

import java.util.Map;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Python scripts run by Jython. Each evaluation gets a fresh interpreter whose classes load through the
 * class loader of the engine's settings; the code template runs first, then the user's code, which
 * leaves its answer in <code>result</code>.
 */
public class JythonLanguage extends ScriptedUserLanguage {

  public static final String NAME = "Jython";

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public Object evaluate(String sCode, Map<String, Object> bindings) throws ScriptException {
    PySystemState state = new PySystemState();
    state.setClassLoader(AppPreferenceProvider.getProvider().getSystemPropertiesPreferenceProvider().getClassLoader());
    PythonInterpreter interpreter = new PythonInterpreter(null, state);
    try {
      for (Map.Entry<String, Object> binding : bindings.entrySet()) {
        interpreter.set(binding.getKey(), binding.getValue());
      }
      interpreter.exec(getCodeTemplate());
      interpreter.exec(sCode);
      PyObject result = interpreter.get("result");
      if (result == null || result == Py.None) {
        return null;
      }
      return result.__tojava__(Object.class);
    } catch (PyException e) {
      throw new ScriptException(String.valueOf(e.value) + ": " + e.toString().trim(), e);
    } finally {
      interpreter.cleanup();
    }
  }
}
