/*
 * Answers a lookup with the text of a value-related property node. Each visit overload picks the
 * string accessor for its node type, such as toEntryValue for a whole entry value, getBody for a
 * value line, or getSeparator for a multi-line separator. It then hands that string to setName,
 * which stores it only when non-null.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropLine;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class ValueLookup extends PropertyLookup {

  public ValueLookup(String menu) {
    super(menu);
  }

  protected PropertyLookupVisitor getPropertyLookupVisitor() {
    return _visitor;
  }

  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
    // Ignores a null string, so a node without text leaves the lookup value unset rather than
    // storing null.
    private void setName(String name) {
      if (name != null) {
        setValue(name);
      }
    }

    public boolean visit(IXPropEntryValue property) {
      setName(property.toEntryValue());
      return false;
    }

    public boolean visit(IXPropEntryValueLine property) {
      setName(property.getBody());
      return false;
    }

    // Items are read through toString, unlike the other overloads, which call named accessors.
    public boolean visit(IXPropEntryValueItem property) {
      setName(property.toString());
      return false;
    }

    public boolean visit(IXPropEntryValueItemAttributeValue property) {
      setName(property.getEntryValueItemAttributeValue());
      return false;
    }

    // Plain lines, newlines and separators are included as well, each giving its raw text through
    // its own accessor.
    public boolean visit(IXPropLine property) {
      setName(property.getLine());
      return false;
    }

    public boolean visit(IXPropNewLine property) {
      setName(property.getNewLine());
      return false;
    }

    public boolean visit(IXPropMultiLineSeparator property) {
      setName(property.getSeparator());
      return false;
    }
  };
}
