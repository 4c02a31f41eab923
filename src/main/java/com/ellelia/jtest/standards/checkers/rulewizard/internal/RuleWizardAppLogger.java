/*
 * Routes the older Logger calls onto the error, warn and info levels, choosing the level from a
 * text or numeric severity and falling back to error.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.util.Logger;
import com.ellelia.util.MessageCollector;

public class RuleWizardAppLogger implements Logger, IJtestLogger{

  private static final String NL_BAD_MSG_TYPE = "Bad message type: ";

  public void firewall(String rawMesg){
    error(rawMesg);
  }

  public void logException(Throwable t){
    error(t.getMessage(), t);
  }

  public void showMessage(String txt){
    error(txt);
  }

  public void showMessage(String txt, String level){
    // "medium" maps to warn and "low" to info; anything else, null included, is logged as error.
    if("medium".equals(level)){
      warn(txt);
    }else if("low".equals(level)){
      info(txt);
    }else{
      error(txt);
    }
  }

  public void showMessage(String txt, int type){
    // For example, type 2 logs a warning, while type 7 falls to default and logs "Bad message
    // type: 7" as an error.
    switch(type){
      case -1:
      case 1:
      case 3:
        info(txt);
        break;
      case 0:
        error(txt);
        break;
      case 2:
        warn(txt);
        break;
      default:
        showMessage(new StringBuilder().append(NL_BAD_MSG_TYPE).append(type).toString());
    }
  }

  /**
   * The collector and headline are ignored; only the throwable's message and stack reach the log.
   */
  public void logUniqueMessage(MessageCollector coll, String headLine, Throwable t){
    error(t.getMessage(), t);
  }
  

}
