package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.EArgToProperty;
import com.ellelia.jtest.controller.SocketReader;
import com.ellelia.jtest.controller.internal.ControllerExitCodeHolder;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;

/**
 * The start of the command-line program (<code>install/jtestcli</code>). It parses the switches as
 * {@link EArgToProperty} defines them, starts an embedded OSGi framework with them as framework properties,
 * registers the program's services in it, installs the {@link ServiceUtil} provider over its registry and starts
 * the activators with its context. The process ends with the controller's exit code when the framework stops.
 */
public final class JtestcliLauncher {

  private static final int _EXIT_BAD_COMMAND_LINE = 130;

  private JtestcliLauncher() {
  }

  public static void main( String[] args ) throws Exception {
    Properties properties;
    try {
      properties = parseArgs(args);
      // server mode: a port outside 1024-65535 is refused with the controller's message before the framework starts
      SocketReader.isWaitingModeOn();
    } catch (IllegalArgumentException exc) {
      System.err.println(exc.getMessage());
      System.exit(_EXIT_BAD_COMMAND_LINE);
      return;
    }
    properties.setProperty(EArgToProperty.INSTALLDIR.getPropertyKey(),
        new File(System.getProperty(EArgToProperty.INSTALLDIR.getPropertyKey(), ".")).getAbsolutePath());
    if (!properties.containsKey(EArgToProperty.WORKSPACE_DIR.getPropertyKey())) {
      properties.setProperty(EArgToProperty.WORKSPACE_DIR.getPropertyKey(), new File("").getAbsolutePath());
    }
    properties.setProperty(EArgToProperty.RUNTIME_CMDLINE.getPropertyKey(), String.join(" ", args));

    Map<String, String> configuration = new HashMap<>();
    properties.stringPropertyNames().forEach(sKey -> configuration.put(sKey, properties.getProperty(sKey)));
    File storageDir = Files.createTempDirectory("jtest-osgi").toFile();
    configuration.put(Constants.FRAMEWORK_STORAGE, storageDir.toString());
    configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

    Framework framework = new FrameworkFactory().newFramework(configuration);
    framework.init();
    BundleContext context = framework.getBundleContext();
    ServiceUtil.setServicesProvider(new FrameworkServicesProvider(context));
    new ControllerActivator().start(context);
    JtestServices.startActivators(context);
    // the services come once the framework has started, after the controller's activator began to watch for them
    // (framework events are delivered after the bundle events fired before them)
    context.addFrameworkListener(event -> {
      if (event.getType() == FrameworkEvent.STARTED) {
        JtestServices.register(context);
      }
    });
    framework.start();
    framework.waitForStop(0);
    FileUtil.recursiveDelete(storageDir);
    System.exit(ControllerExitCodeHolder.getExitCode());
  }

  /**
   * Turns the command line into properties keyed by {@link EArgToProperty#getPropertyKey()}: the values of a
   * switch that takes several are joined with ","; a flag without a value is "true"; a file value is made absolute.
   */
  static Properties parseArgs( String[] args ) {
    Properties properties = new Properties();
    for (int i = 0; i < args.length; i++) {
      EArgToProperty arg = findArg(args[i]);
      if (arg == null) {
        throw new IllegalArgumentException("Unknown switch: " + args[i]);
      }
      String sValue;
      boolean bNextIsValue = (i + 1 < args.length) && !args[i + 1].startsWith(EArgToProperty.ARG_CHAR);
      if (arg.isFlag() || arg.isBooleanFlag()) {
        sValue = bNextIsValue && ("true".equalsIgnoreCase(args[i + 1]) || "false".equalsIgnoreCase(args[i + 1]))
            ? args[++i] : "true";
      } else if (bNextIsValue) {
        sValue = args[++i];
      } else if (arg.isOptional()) {
        sValue = "";
      } else {
        throw new IllegalArgumentException("Missing value of the switch: " + args[i]);
      }
      if (arg.isFile() && !sValue.isEmpty()) {
        sValue = new File(sValue).getAbsolutePath();
      }
      String sKey = arg.getPropertyKey();
      if (arg.isMultiple()) {
        sValue = EArgToProperty.encodeMultiplePart(sValue, ",");
        String sPrevious = properties.getProperty(sKey);
        sValue = sPrevious == null ? sValue : sPrevious + "," + sValue;
      }
      properties.setProperty(sKey, sValue);
    }
    return properties;
  }

  private static EArgToProperty findArg( String sArg ) {
    if (!sArg.startsWith(EArgToProperty.ARG_CHAR)) {
      return null;
    }
    String sCleaned = EArgToProperty.cleanCmdLineArg(sArg);
    for (EArgToProperty arg : EArgToProperty.values()) {
      if (arg.getCmdlineArg().length() > 1 && EArgToProperty.cleanCmdLineArg(arg.getCmdlineArg()).equals(sCleaned)) {
        return arg;
      }
    }
    return null;
  }
}
