/*
 * App subclass whose instance methods do nothing or return null or true. The real setup lives in
 * the static setters, which turn argument strings into a global dictionary server, a rule
 * directory and a help port.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.app.Preferences;
import com.ellelia.gui.Console;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Message;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import wizard.node.DictionaryServer;

public class RuleWizardApp extends App {

  private static String _s_ruledir = null;
  private static int _s_port = -1;

  public void unlock() {
  }

  boolean checkPassword() {
    return true;
  }

  public Image getAppIcon() {
    return null;
  }

  public Console getConsole() {
    return null;
  }

  public void lock(Lock theLock) {
  }

  public void post(Message message) {
  }

  public void clear() {
  }

  public String getName() {
    return null;
  }

  public void releaseLicenseServerLicense() {
  }

  public Preferences getPreferences() {
    return null;
  }

  public BaseLocation getPreferencesFile() {
    return null;
  }

  public static void setDictionaryDirectories(String dictionaryDirectoriesArg) {
    List<String> dictionaryDirectories = new ArrayList<String>();
    // StringTokenizer skips empty tokens, so "a;;b;" yields just "a" and "b".
    StringTokenizer strTok = new StringTokenizer(dictionaryDirectoriesArg, ";");
    while (strTok.hasMoreTokens()) {
      dictionaryDirectories.add(strTok.nextToken());
    }
    DictionaryServer server = new DictionaryServer(dictionaryDirectories);
    // Replaces the process-wide dictionary server with one built from these directories.
    DictionaryServer.setDictionaryServer(server);   
  }

  public static void setRuleDir(String ruledir){
    String fileSeparator = System.getProperty("file.separator");
    // Guarantees a trailing separator: on a system using "/", "/rules" becomes "/rules/" and
    // "/rules/" is kept as is.
    if (ruledir.endsWith(fileSeparator)){ 
      _s_ruledir = ruledir;
    }else{
      _s_ruledir = new StringBuilder().append(ruledir).append(fileSeparator).toString();
    }   
  }
  
  /**
   * A value that does not parse is logged and leaves the previous port, which starts at -1.
   */
  static void setHelpPort(String port) {
    try {
      _s_port =  Integer.parseInt(port);
    }catch(NumberFormatException nfe) {
      AppLogger.logException(nfe);
    }
  }
}
