package com.ellelia.app;

import com.ellelia.gui.Console;
import com.ellelia.help.OnlineHelp;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Message;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

/**
 * The host application of the rule engine: one per JVM, set by the program that embeds the engine.
 * Features (such as the scripting language manager) are looked up by their class name.
 */
public abstract class App {

  private static App _app;
  private static final Map<String, Object> _FEATURES = new HashMap<String, Object>();

  public static synchronized void setApp(App app) {
    _app = app;
  }

  public static synchronized App getApp() {
    return _app;
  }

  /**
   * The feature registered under the class name, created on first use from that class (it must have a
   * public constructor without arguments); null when no such class can be had.
   */
  public static synchronized Object getAppFeature(String sClassName) {
    Object feature = _FEATURES.get(sClassName);
    if (feature == null && !_FEATURES.containsKey(sClassName)) {
      try {
        feature = Class.forName(sClassName).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException | LinkageError e) {
        feature = null;
      }
      _FEATURES.put(sClassName, feature);
    }
    return feature;
  }

  /**
   * The help of the application; the plain application has none that shows anything.
   */
  public OnlineHelp getHelp() {
    return null;
  }

  public abstract void unlock();

  public abstract Image getAppIcon();

  public abstract Console getConsole();

  public abstract void lock(Lock theLock);

  public abstract void post(Message message);

  public abstract void clear();

  public abstract String getName();

  public abstract void releaseLicenseServerLicense();

  public abstract Preferences getPreferences();

  public abstract BaseLocation getPreferencesFile();
}
