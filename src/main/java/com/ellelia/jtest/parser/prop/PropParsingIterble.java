/*
 * Parses property-file inputs lazily through an XPropertyParser, which is built once from the
 * preferences and shared by every iterator this iterable hands out.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.parser.AbstractParsingIterable;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Iterator;

public class PropParsingIterble extends AbstractParsingIterable<XPropFile> {

  private final XPropertyParser _parser;

  public PropParsingIterble(IParserPreferences preferences) {
    _parser = new XPropertyParser(preferences);
    }

  @Override
  public Iterator<IParsedUnitWrapper<XPropFile>> iterator() {
    return new PropParsingIterator(_inputs);
    }

  private class PropParsingIterator extends AbstractParsingIterator<XPropFile> {
    
    public PropParsingIterator(Iterator<? extends ITestableInput> inputs) {
      super(inputs);
      }
    
    @Override
    protected Iterator<IParsedUnitWrapper<XPropFile>> parseNext() {
      return new Iterator<IParsedUnitWrapper<XPropFile>>() {

        // this iterator operates on inner iterator _inputs
        public boolean hasNext() {
          // Peeking leaves a non-property input unconsumed, so iteration stops at the first input
          // of another kind without losing it.
          if(!_inputs.hasNext() || !(_inputs.peek() instanceof IPropertyFile))
            return false;
          return true;
          }

        public ParsedUnitWrapper<XPropFile> next() {
          // Each call consumes one input and parses it right away. The cast relies on hasNext
          // having confirmed that the input is a property file.
          return _parser.parse((IPropertyFile)_inputs.next());
          }

        public void remove() {
          throw new UnsupportedOperationException();
          }

      };
      }
    
    }
}
