package com.ellelia.jtest.agent;

import com.ellelia.jtest.execution.runtime.api.IAgentConsts;
import com.ellelia.jtest.execution.runtime.api.IAgentConsts.AgentListParam;
import com.ellelia.jtest.execution.runtime.api.IAgentConsts.AgentParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The agent's settings: the "jtest.agent.*" properties of the settings file named by the agent argument
 * "settings=<file>", then the other "name=value" pairs of the argument, then the "jtest.agent.*" system
 * properties, each overriding the one before. A setting that is not given has the default of its
 * IAgentConsts parameter.
 */
final class AgentSettings
{
  /** The prefix of every setting's property key, as IAgentConsts makes them. */
  private static final String _PROPERTY_PREFIX = "jtest.agent."; //$NON-NLS-1$

  private final Properties _settings;

  private AgentSettings( Properties settings )
  {
    _settings = settings;
  }

  /**
   * @param sArgs the agent argument, pairs separated by commas, values optionally in double quotes
   * @throws IOException when the settings file cannot be read
   */
  static AgentSettings parse( String sArgs ) throws IOException
  {
    Properties settings = new Properties();
    Properties fromArgs = new Properties();
    if (sArgs != null) {
      for (String sPair : sArgs.split(IAgentConsts.ARG_SEPARATOR)) {
        int equals = sPair.indexOf(IAgentConsts.ARG_EQUALS);
        if (equals <= 0) {
          continue;
        }
        String sName = unquote(sPair.substring(0, equals));
        String sValue = unquote(sPair.substring(equals + 1));
        if (IAgentConsts.SETTINGS_PARAM.name().equals(sName)) {
          File settingsFile = new File(sValue);
          if (!settingsFile.isFile()) {
            throw new IOException("Agent settings file not found: " + settingsFile.getAbsolutePath()); //$NON-NLS-1$
          }
          try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
          }
        } else {
          fromArgs.setProperty(_PROPERTY_PREFIX + sName, sValue);
        }
      }
    }
    settings.putAll(fromArgs);
    for (String sKey : System.getProperties().stringPropertyNames()) {
      if (sKey.startsWith(_PROPERTY_PREFIX)) {
        settings.setProperty(sKey, System.getProperty(sKey));
      }
    }
    return new AgentSettings(settings);
  }

  String getString( AgentParam param )
  {
    String sValue = _settings.getProperty(param.property());
    if (sValue == null || sValue.trim().isEmpty()) {
      return param.defaults() == null ? null : param.defaults().toString();
    }
    return sValue.trim();
  }

  /**
   * @return whether the setting is given, rather than left to its default
   */
  boolean isGiven( AgentParam param )
  {
    return _settings.getProperty(param.property()) != null;
  }

  boolean getBoolean( AgentParam param )
  {
    return Boolean.parseBoolean(getString(param));
  }

  /**
   * @return the file of the setting, null when it has neither value nor default
   */
  File getFile( AgentParam param )
  {
    String sValue = getString(param);
    return sValue == null ? null : new File(sValue).getAbsoluteFile();
  }

  /**
   * Values are separated by commas (as the build plugins write them) or semicolons (as in the agent argument).
   */
  List<String> getList( AgentListParam param )
  {
    String sValue = _settings.getProperty(param.property());
    List<String> values = new ArrayList<String>();
    if (sValue == null) {
      for (Object value : param.defaults()) {
        values.add(value.toString());
      }
      return values;
    }
    for (String sItem : sValue.split("[" + IAgentConsts.PROPERTY_SEPARATOR + IAgentConsts.ARG_VALUES_SEPARATOR + "]")) { //$NON-NLS-1$ //$NON-NLS-2$
      if (!sItem.trim().isEmpty()) {
        values.add(sItem.trim());
      }
    }
    return values;
  }

  private static String unquote( String s )
  {
    String sTrimmed = s.trim();
    if (sTrimmed.length() >= 2 && sTrimmed.startsWith("\"") && sTrimmed.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
      return sTrimmed.substring(1, sTrimmed.length() - 1);
    }
    return sTrimmed;
  }
}
