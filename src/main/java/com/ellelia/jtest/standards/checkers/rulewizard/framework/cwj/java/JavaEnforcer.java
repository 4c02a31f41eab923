/*
 * Extends CwjEnforcer: once the superclass constructor returns, it sets the inherited creator
 * field to a JavaClientCreator bound to itself; it accepts any tool and MIME type and reports the
 * name Java.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjEnforcer;
import com.ellelia.tool.ToolUsable;

import webtool.mime.MIMEType;
import webtool.wizard.Engine;
import webtool.wizard.RuleEnforcer;

public class JavaEnforcer extends CwjEnforcer {

  private static final String NAME = "Java";
  
  
  public JavaEnforcer(Engine engine, RuleEnforcer ruleEnforcer, 
                        String language) {
    super(engine, ruleEnforcer, language);
    //创建一个ClientCreator
    creator = new JavaClientCreator(this);
  }

   @Override
   public boolean accepts(ToolUsable tool, MIMEType mt) {
    return true;
  }
   
  public String getName() { 
   return NAME;
  }
}
