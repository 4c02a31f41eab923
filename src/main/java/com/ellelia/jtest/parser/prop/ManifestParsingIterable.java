/*
 * Parses manifest inputs lazily through an XManifestParser, which is built once from the
 * preferences and reused for every input. The base class supplies the inputs and drives parseNext.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.parser.AbstractParsingIterable;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Iterator;

public class ManifestParsingIterable extends AbstractParsingIterable<XPropFile> {
  private final XManifestParser _manifestParser;

  public ManifestParsingIterable(IParserPreferences preferences) {
    _manifestParser = new XManifestParser(preferences);
    }

  @Override
  public Iterator<IParsedUnitWrapper<XPropFile>> iterator() {
    return new ManifestParsingIterator(_inputs);
    }

  private class ManifestParsingIterator extends AbstractParsingIterable.AbstractParsingIterator<XPropFile> {
    public ManifestParsingIterator(Iterator<? extends ITestableInput> inputs) {
      super(inputs);
      }

    @Override
    protected Iterator<IParsedUnitWrapper<XPropFile>> parseNext() {
      return new Iterator<IParsedUnitWrapper<XPropFile>>() {

        public boolean hasNext() {
          // The front input is peeked, not taken, so the first input that is not a manifest ends
          // this iterator and stays in the stream.
          if (!_inputs.hasNext() || !(_inputs.peek() instanceof IManifestFile)) {
            return false;
            }
          return true;
          }

        public ParsedUnitWrapper<XPropFile> next() {
          // The cast assumes hasNext returned true just before; otherwise a non-manifest input
          // throws ClassCastException.
          return _manifestParser.parse((IManifestFile) _inputs.next());
          }

        public void remove() {
          throw new UnsupportedOperationException();
          }

      };
      }
    }
}
