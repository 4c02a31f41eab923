/*
 * Supplies the errors for a properties-file node by reading the list stored under the node's
 * "ERRORS" attribute and converting it with PropRule.toJtestErrorArray.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.prop.PropRule;

import java.util.List;

public class DefaultPropErrorDisplay implements IPropErrorDisplay {
  public List<IJtestError> getErrors(List<IXPropNode> aNodes, Node<IXPropNode, IXPropFile> node) throws Exception {
    // The cast is unchecked, so whatever was stored under "ERRORS" must be a list of JtestError,
    // or reading its elements later throws ClassCastException.
    List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
    return PropRule.toJtestErrorArray(errors);
  }
}
