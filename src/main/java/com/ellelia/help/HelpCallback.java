package com.ellelia.help;

/**
 * Gives the help id of a component when help is asked for it.
 */
public interface HelpCallback {

  String getHelpId();
}
