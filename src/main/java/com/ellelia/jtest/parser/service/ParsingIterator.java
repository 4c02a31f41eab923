/*
 * Turns a stream of testable inputs into a lazy stream of parsed units, one file kind at a time.
 * hasNext refills the current node iterator from parseNext when it runs dry. parseNext peeks at
 * the next input to choose the Java, XML, property or manifest iterable and hands it the shared
 * input iterator. Only the Java iterable is given the parsing cache.
 */
package com.ellelia.jtest.parser.service;

import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.context.api.IXmlFile;
import com.ellelia.jtest.parser.IParsingCache;
import com.ellelia.jtest.parser.IParsingIterable;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.java.JavaParsingIterable;
import com.ellelia.jtest.parser.prop.ManifestParsingIterable;
import com.ellelia.jtest.parser.prop.PropParsingIterble;
import com.ellelia.jtest.parser.xml.XmlParsingIterble;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Collections;
import java.util.Iterator;

public class ParsingIterator implements Iterator<IParsedUnitWrapper<IParsedUnit>> {

	private final IParsingIterable<? extends IParsedUnit> _javaIterable;

	private final IParsingIterable<? extends IParsedUnit> _xmlIterable;

	private final IParsingIterable<? extends IParsedUnit> _propIterable;

	private final IParsingIterable<? extends IParsedUnit> _manifestIterable;

	/**
	 * Peeking checks the type of the next input without consuming it, so that input stays in the
	 * iterator for the chosen iterable.
	 */
	protected final PeekingIterator<? extends ITestableInput> _inputs;

	public ParsingIterator( Iterator<ITestableInput> inputs, IParsingCache cache, IParserPreferences preferences ) {
		_inputs = Iterators.peekingIterator( inputs );
		_javaIterable = new JavaParsingIterable( preferences, cache );
		_xmlIterable = new XmlParsingIterble( preferences );
		_propIterable = new PropParsingIterble( preferences );
		_manifestIterable = new ManifestParsingIterable( preferences );
	}

	/**
	 * Returns an empty iterator once the inputs run out. The result is raw, so assigning it to
	 * _nodes is unchecked.
	 */
	protected final Iterator parseNext() {
		while (_inputs.hasNext()) {
			ITestableInput input = _inputs.peek();
			if (input instanceof IJavaFile)
				return _javaIterable.set( _inputs ).iterator();
			else if (input instanceof IXmlFile)
				return _xmlIterable.set( _inputs ).iterator();
			else if (input instanceof IPropertyFile)
				return _propIterable.set( _inputs ).iterator();
			else if (input instanceof IManifestFile)
				return _manifestIterable.set( _inputs ).iterator();
			else {
				// no parser handles this input, skip it
				_inputs.next();
			}
		}
		return Collections.emptyIterator();
	}

	protected Iterator<IParsedUnitWrapper<IParsedUnit>> _nodes = Collections.emptyIterator();

	@Override
	public final boolean hasNext() {
		if (_nodes.hasNext())
			return true;

		_nodes = parseNext();
		return _nodes.hasNext();
	}

	/**
	 * This relies on hasNext having been called first, since only hasNext refills _nodes.
	 * Otherwise the old, possibly exhausted iterator is used and may throw NoSuchElementException.
	 */
	@Override
	public final IParsedUnitWrapper<IParsedUnit> next() {
		return _nodes.next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
