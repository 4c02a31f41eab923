/*
 * Adapts CwjEnforcer for JSP: it reports the name "Jsp", accepts every usable, and installs a
 * JspClientCreator tied to this enforcer.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.jsp;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjEnforcer;
import com.ellelia.tool.ToolUsable;

import webtool.mime.MIMEType;
import webtool.wizard.Engine;
import webtool.wizard.RuleEnforcer;

/**
 * Rule enforcer for JSP files.
 */
public class JspEnforcer extends CwjEnforcer {
  private static final String NAME = "Jsp";

  public JspEnforcer(Engine engine, RuleEnforcer enforcer, String dname) {
    super(engine, enforcer, dname);
    // Runs after super(...) so the inherited creator field receives a creator built with this
    // enforcer.
    creator=new JspClientCreator(this);
  }

  public boolean accepts(ToolUsable usable, MIMEType mt) {
    // Accept every usable, whatever its MIME type
    return true;
  }

  public String getName() {
    return NAME;
  }
}
