/*
 * Property-file version of CwjEnforcer: it installs a PropertyClientCreator bound to itself as the
 * inherited creator, reports the name Property, and accepts every input.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjEnforcer;
import com.ellelia.tool.ToolUsable;

import webtool.mime.MIMEType;
import webtool.wizard.Engine;
import webtool.wizard.RuleEnforcer;

public class PropertyEnforcer  extends CwjEnforcer
{
  private static final String NAME = "Property";
  
  public PropertyEnforcer(Engine engine, RuleEnforcer enforcer, String dictionary) {
    super(engine, enforcer, dictionary);
    creator = new PropertyClientCreator(this);
  }

  @Override
  public boolean accepts(ToolUsable usable, MIMEType type) {
    // Returns true whatever the usable and MIME type are.
    return true;
  }
  
  public String getName() {
    return NAME;
  }
}
