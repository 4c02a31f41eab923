/*
 * Turns a sequence of testable inputs into parsed XML documents, one per XML file. parseNext
 * returns an iterator that peeks at the next input and parses it only while it is an IXmlFile, so
 * a non-XML input ends that iterator without being consumed.
 */
package com.ellelia.jtest.parser.xml;

import com.ellelia.jtest.context.api.IXmlFile;
import com.ellelia.jtest.parser.AbstractParsingIterable;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Iterator;

public class XmlParsingIterble extends AbstractParsingIterable<XMLDocument> {

  /** Parser for XML files. */
  private final XMLParser _parser;

  /**
   * Creates new XML parsing iterable.
   * @param preferences Preferences for the parser.
   */
  public XmlParsingIterble(IParserPreferences preferences) {
    // One parser, built from the given preferences, is shared by every iterator this object
    // creates.
    _parser = new XMLParser(preferences);
  }

  @Override
  public Iterator<IParsedUnitWrapper<XMLDocument>> iterator() {
    return new XmlParsingIterator(_inputs);
  }

  private class XmlParsingIterator extends AbstractParsingIterator<XMLDocument> {
    public XmlParsingIterator(final Iterator<? extends ITestableInput> inputs) {
      super(inputs);
    }

    @Override
    protected Iterator<IParsedUnitWrapper<XMLDocument>> parseNext() {
      return new Iterator<IParsedUnitWrapper<XMLDocument>>() {
        @Override
        public boolean hasNext() {
          if (_inputs.hasNext()) {
            // At least one more available input.
            if (_inputs.peek() instanceof IXmlFile) {
              // The input is an XML file.
              return true;
            }
          }
          return false;
        }

        @Override
        public ParsedUnitWrapper<XMLDocument> next() {
          // The cast is unchecked, so next relies on hasNext having returned true; otherwise it
          // can throw ClassCastException.
          return _parser.parse((IXmlFile) _inputs.next());
        }

        @Override
        public void remove() {
          throw new UnsupportedOperationException();
        }

      };
    }

  }
}
