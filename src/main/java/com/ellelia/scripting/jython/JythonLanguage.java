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
 * Python scripts run by Jython. Each thread keeps an interpreter whose classes load through the class
 * loader of the engine's settings and that has run the code template; it is made anew when the
 * template changes. A script runs with its names bound and leaves its answer in <code>result</code>.
 */
public class JythonLanguage extends ScriptedUserLanguage {

  public static final String NAME = "Jython";

  private final ThreadLocal<Interpreter> _interpreters = new ThreadLocal<Interpreter>();

  private static final class Interpreter {
    final PythonInterpreter _interpreter;
    final String _sTemplate;

    Interpreter(PythonInterpreter interpreter, String sTemplate) {
      _interpreter = interpreter;
      _sTemplate = sTemplate;
    }
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public Object evaluate(String sCode, Map<String, Object> bindings) throws ScriptException {
    try {
      PythonInterpreter interpreter = getInterpreter();
      interpreter.set("result", Py.None);
      for (Map.Entry<String, Object> binding : bindings.entrySet()) {
        interpreter.set(binding.getKey(), binding.getValue());
      }
      interpreter.exec(sCode);
      PyObject result = interpreter.get("result");
      if (result == null || result == Py.None) {
        return null;
      }
      return result.__tojava__(Object.class);
    } catch (PyException e) {
      throw new ScriptException(String.valueOf(e.value) + ": " + e.toString().trim(), e);
    }
  }

  private PythonInterpreter getInterpreter() {
    String sTemplate = getCodeTemplate();
    Interpreter current = _interpreters.get();
    if (current == null || !current._sTemplate.equals(sTemplate)) {
      if (current != null) {
        current._interpreter.cleanup();
      }
      PySystemState state = new PySystemState();
      state.setClassLoader(AppPreferenceProvider.getProvider().getSystemPropertiesPreferenceProvider().getClassLoader());
      PythonInterpreter interpreter = new PythonInterpreter(null, state);
      // the template once: a failing template fails each script until it is changed
      try {
        interpreter.exec(sTemplate);
      } catch (RuntimeException e) {
        interpreter.cleanup();
        throw e;
      }
      current = new Interpreter(interpreter, sTemplate);
      _interpreters.set(current);
    }
    return current._interpreter;
  }
}
