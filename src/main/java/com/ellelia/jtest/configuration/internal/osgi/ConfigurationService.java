/*
 * Builds and validates the application context from command-line style arguments, and offers a
 * deprecated path that builds a context straight from settings. In the main path, ContextCreator
 * produces the context, and PreferencesValidator checks it. TestConfigurationValidator then checks
 * it too, unless the FA mode hook reports true, in which case that check is skipped and logged.
 * The deprecated path substitutes variables into a fresh copy of the settings and wires in a
 * console that writes to standard output. Validation failures reach callers as ExitCodeException.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.common.VariablesProviderStorage;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.configuration.JtestApplicationContext;
import com.ellelia.jtest.configuration.internal.PreferencesValidator;
import com.ellelia.jtest.configuration.internal.TestConfigurationValidator;
import com.ellelia.jtest.configuration.util.ConfigurationUtil;
import com.ellelia.jtest.controller.api.configuration.IConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.variables.IVariablesResolver;
import com.ellelia.xtest.common.variables.VariablesResolverUtil;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public class ConfigurationService implements IConfigurationService, IJtestLogger {
  /**
   * One shared resolver serves every instance; resolveVariables uses it for all substitutions.
   */
  private static final IVariablesResolver _GLOBAL_VARIABLE_RESOLVER = VariablesResolverUtil.getGlobalVariablesResolver();

  @Override
  public IJtestApplicationContext createApplicationContext(Properties arguments) throws ExitCodeException {
    // Delegates with a null visitor, so both overloads share the same create-and-validate
    // sequence.
    return createApplicationContext(arguments, null);
  }

  @Override
  public IJtestApplicationContext createApplicationContext(Properties arguments, IConfigurationService.IVisitor visitor)
      throws ExitCodeException {
    ContextCreator contextCreator = ContextCreator.newInstance(arguments, visitor);
    IJtestApplicationContext context = contextCreator.create();
    // Preferences are always validated, even in FA mode, and before the test configuration check,
    // so a preferences error is reported first.
    PreferencesValidator.validate(context);
    if (!isFAModeEnabled(context)) {
      new TestConfigurationValidator(context).validate();
    } else {
      info("TestConfigurationValidator.validate() skipped in FA for UTA mode"); //NON-NLS-1$
    }
    return context;
  }

  /**
   * Protected so subclasses can change how FA mode is detected; the default defers to
   * ConfigurationUtil.
   */
  protected boolean isFAModeEnabled(IJtestApplicationContext context) {
    return ConfigurationUtil.isFAModeEnabled(context);
  }

  /**
   * Creates Jtest application context from the given settings.
   * @param settings - Properties to create context
   * @param formattingSettings - formatting settings for the context
   * @param testConfiguration - Test configuration for the context
   * @return configuration context of Jtest
   */
  @Deprecated
  public IJtestApplicationContext getConfiguration(Properties settings, Properties formattingSettings,
      ITestConfiguration testConfiguration) {
    // The install directory is stored before variables are resolved, so it is already in place
    // when substitution runs on the next line.
    VariablesProviderStorage.setInstallDir(settings.getProperty("jtest.installdir")); //NON-NLS-1$
    Properties resolved = resolveVariables(settings, null);
    JtestApplicationContext context = new JtestApplicationContext(resolved, formattingSettings, testConfiguration);
    // postInit receives a minimal console: each message goes to System.out, severity is ignored,
    // separator prints a single newline, and done and clear do nothing.
    context.postInit(new IConsole() {

      @Override
      public void writeln(String sMessage) {
        System.out.println(sMessage);
      }

      @Override
      public void writeln(String sMessage, MessageSeverity severity) {
        writeln(sMessage);
      }

      @Override
      public void write(String sMessage, MessageSeverity severity) {
        System.out.print(sMessage);
      }

      @Override
      public void separator() {
        System.out.print('\n');
      }

      @Override
      public void separator(MessageSeverity severity) {
        separator();
      }

      @Override
      public void done() {
      }

      @Override
      public void clear() {
      }
    });
    return context;
  }

  /**
   * Returns a new Properties and leaves the input unchanged. Only direct entries are visited,
   * because entrySet does not include a Properties defaults chain. Keys and values are cast to
   * String, so any non-String entry throws ClassCastException.
   */
  private Properties resolveVariables(Properties props, ITestConfigurationServiceContext context) {
    Properties resolved = new Properties();
    Collection<Map.Entry<Object, Object>> entrySet = props.entrySet();
    for (Map.Entry<Object, Object> entry : entrySet) {
      String sKey = (String)entry.getKey();
      // A null context selects substitution with the global variables only; otherwise the context
      // is passed in as well.
      if (context == null) {
        resolved.setProperty(sKey, _GLOBAL_VARIABLE_RESOLVER.performSubstitution((String)entry.getValue()));
      } else {
        resolved.setProperty(sKey,
            _GLOBAL_VARIABLE_RESOLVER.performSubstitution((String)entry.getValue(), context));
      }
    }
    return resolved;
  }

}
