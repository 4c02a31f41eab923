package com.ellelia.help;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * The help of an application: shows the page of a help id, and ties help ids to components.
 */
public interface OnlineHelp {

  boolean isLoaded();

  void setButtonHelp(AbstractButton button, String sId);

  void setHelp(JComponent component, String sId);

  void setHelp(JComponent component, HelpCallback callback);

  void setVisible(boolean bNewValue);

  void show(String sId);
}
