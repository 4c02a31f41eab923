/*
 * Wires a JavaTextClientCreator into the CwjEnforcer base at construction, accepts every usable
 * and MIME type, and reports the fixed name JavaText.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjEnforcer;
import com.ellelia.tool.ToolUsable;

import webtool.mime.MIMEType;
import webtool.wizard.Engine;
import webtool.wizard.RuleEnforcer;

public class JavaTextEnforcer extends CwjEnforcer {
  private static final String NAME = "JavaText";

  public JavaTextEnforcer(Engine engine, RuleEnforcer enforcer, String dictionary) {
    super(engine, enforcer, dictionary);
    // Assigned after super returns, so the creator is built against an already initialised base
    // enforcer.
    creator = new JavaTextClientCreator(this);
  }

  @Override
  public boolean accepts(ToolUsable usable, MIMEType type) {
    return true;
  }

  public String getName() {
    return NAME;
  }
}
