/*
 * Answers a lookup with the lines of an entry value. The shared visitor's only overload takes an
 * IXPropEntryValue and passes its getEntryValueLines() result straight to setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.lookup;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyLookupVisitor;

public class ValueLinesLookup extends PropertyLookup {

  public ValueLinesLookup(String menu) {
    super(menu);
  }

  protected PropertyLookupVisitor getPropertyLookupVisitor() {
    return _visitor;
  }

  private final PropertyLookupVisitor _visitor = new PropertyLookupVisitor() {
    // Only entry values are handled here, and the result is stored with no null check made at this
    // point.
    public boolean visit(IXPropEntryValue entry) {
      setValue(entry.getEntryValueLines());
      return false;
    }
  };
}
