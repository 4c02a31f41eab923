/*
 * Flags Hibernate logger entries set to the info level in a log4j.properties file. build puts a
 * checker on the whole-file head node that accepts a file only when its name is log4j.properties,
 * compared ignoring case. It then chains an ENTRY node whose error display inspects each property
 * entry.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.parser.prop.XPropEntry;
import com.ellelia.jtest.parser.prop.XPropEntryName;
import com.ellelia.jtest.parser.prop.XPropEntryValue;
import com.ellelia.jtest.parser.prop.XPropFile;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.IPropNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.prop.PropRule;

import java.util.List;

public class LHII extends PropRule{

  private static final class Log4JChecker implements IPropNodeChecker{
    @Override
    public CheckType.CType check( Node node, IXPropNode propnode ) {
      // The cast holds because getHeadNodeTypes returns only the FILE type for the node this
      // checker is attached to.
      XPropFile propFile = (XPropFile)propnode;
      String fileName = propFile.getFile().getName();
      if ( "log4j.properties".equalsIgnoreCase(fileName) ) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  public LHII(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build( Node head_node ) {
    Node entry = new Node(IXPropNodeType.ENTRY, this, head_node.getFilePath());
    head_node.setNodeChecker(new Log4JChecker());
    entry.setErrorDisplay(new SensitivePropertyError());
    head_node.next(entry);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    int[] nodeTypes = {IXPropNodeType.FILE};//--> File
    return nodeTypes;
  }

  private final class SensitivePropertyError implements IPropErrorDisplay{
    @Override
    public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode,IXPropFile> node) {
      
      // Only the first node in javanodes is read, and it is treated as the property entry for the
      // chained ENTRY node.
      XPropEntry entry = (XPropEntry)javanodes.get(0);
      XPropEntryName name = entry.getName();
      String nameStr = name.toEntryName();
      
      // Both the logger names and the value are compared ignoring case, so a name in any letter
      // case is reported, and so is a value such as " INFO " once it is trimmed.
      if(!("log4j.logger.net.sf.hibernate.type".equalsIgnoreCase(nameStr))&&
         !("log4j.logger.net.sf.hibernate.tool.hbm2ddl".equalsIgnoreCase(nameStr))){
        // Returning null means this entry produces no error.
        return null;
      }
      
      XPropEntryValue value = entry.getValue();
      String valueStr = value.toEntryValue().trim();
      if("info".equalsIgnoreCase(valueStr)){
        // The error sits at the value's position, and its message receives the entry name as
        // written in the file.
        JtestError err = new JtestError(getPosition(value), getErrorMessage( 1, new Object[]{nameStr} ));
        return toJtestErrorArray(err);
      }
      
      return null;
    }
  }

}
