/*
 * Routes a file to the parser for its kind (Java, XML, property or manifest) and gets the result
 * through a parsing cache. Each thread lazily builds its own parser of each kind from the shared
 * preferences. A Java file may be parsed in a batch with more sources of its project, and its own
 * wrapper is then picked out of the results. The other kinds are looked up one file at a time with
 * cache.get.
 */
package com.ellelia.jtest.parser.service;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.context.api.IXmlFile;
import com.ellelia.jtest.parser.IParser;
import com.ellelia.jtest.parser.IParsingCache;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.java.JavaParser;
import com.ellelia.jtest.parser.prop.XManifestParser;
import com.ellelia.jtest.parser.prop.XPropertyParser;
import com.ellelia.jtest.parser.xml.XMLParser;

import java.util.Iterator;
import java.util.List;

public class SimpleParsingDispatcher {
	private final IParserPreferences _preferences;
	
	public SimpleParsingDispatcher( IParserPreferences preferences ) {
		this._preferences = preferences;
	}
	
	/**
	 * ThreadLocal keeps parser instances unshared between threads, since the Java parser is
	 * prepared with per-file compilation data before each use.
	 */
	private final ThreadLocal<IParser> _javaParser = new ThreadLocal<IParser>() {
		protected IParser initialValue() {
			return new JavaParser( SimpleParsingDispatcher.this._preferences );
		}
	};
	
	private volatile ThreadLocal<XManifestParser> _manifestParser = new ThreadLocal<XManifestParser>() {
			protected XManifestParser initialValue() {
				return new XManifestParser( SimpleParsingDispatcher.this._preferences ); 
			}
		};
	
	private volatile ThreadLocal<XPropertyParser> _propertyParser = new ThreadLocal<XPropertyParser >() {
		protected XPropertyParser initialValue() {
			return new XPropertyParser( SimpleParsingDispatcher.this._preferences );
		}
	};
	
	private volatile ThreadLocal<XMLParser> _xmlParser = new ThreadLocal<XMLParser>() {
		protected XMLParser initialValue() {
			return new XMLParser( SimpleParsingDispatcher.this._preferences ); 
		}
	};


	/**
	 * The type checks run in a fixed order, so a file implementing several of these types goes to
	 * the first match. An unmatched file gets a null wrapper carrying the message and the
	 * ignore-parse-errors preference.
	 */
	IParsedUnitWrapper parse( IFile file, IParsingCache cache) {
		if (file instanceof IJavaFile)
			return parseJavaFile((IJavaFile)file, cache);
		else if (file instanceof IXmlFile)
			return parseXmlFile((IXmlFile)file, cache);
		else if (file instanceof IPropertyFile)
			return parsePropertyFile((IPropertyFile)file, cache);
		else if (file instanceof IManifestFile)
			return parseManifestFile((IManifestFile)file, cache);
		else
			return ParsedUnitWrapper.createNullWrapper( file, "Unknown file type", _preferences.isIgnoreParseErrors() );
	}
	
	private IParsedUnitWrapper parseJavaFile( IJavaFile file, IParsingCache cache ) {
		final IJtestProject project = file.getProject();

		final int batchParseLimit = _preferences.getJavaBatchParseLimit();
		
		IParser parser = this._javaParser.get();
		IJtestCompilation compilation = file.getCompilationData();
		// The thread's parser is prepared with this file's compilation data before either branch
		// below uses it.
		parser.prepare( compilation );
		
		// parse the file together with further sources of the project in one batch
		if (batchParseLimit > 1) {
			// getAll may shrink this list, dropping cached files in ParsingCacheLoading when not
			// overwriting and always in ParsingCacheNotLoading.
			final List<IJavaFile> files = project.getClasspathResolver().getMoreSources(
					file, project,
					_preferences.getJavaBatchParseLimit() );

			// The wrapper of the requested file is returned. A cache that stores parsed results keeps the
			// others for later calls. A result without it yields a null wrapper.
			Iterator<IParsedUnitWrapper<IParsedUnit>> nodes = cache.getAll( files, parser );
			while (nodes.hasNext()) {
				IParsedUnitWrapper<IParsedUnit> node = nodes.next();
				// Returning early loses nothing with the caches in this package, because their
				// getAll runs parseAll before returning the iterator.
				if (file.equals( node.getResource() ))
					return node;
			}

			return ParsedUnitWrapper.createNullWrapper( file, "File has not been parsed.", _preferences.isIgnoreParseErrors() );
		}
		
		// On this single-file path, the cache returns its stored wrapper or parses the file on a
		// miss.
		return cache.get( file, parser );
	}
	
	private IParsedUnitWrapper parseManifestFile( IManifestFile file, IParsingCache cache ) {
		XManifestParser parser = this._manifestParser.get();
		return cache.get( file, parser );
	}
	
	private IParsedUnitWrapper parsePropertyFile( IPropertyFile file, IParsingCache cache ) {
		XPropertyParser parser = this._propertyParser.get();
		return cache.get( file, parser );
	}
	
	private IParsedUnitWrapper parseXmlFile( IXmlFile file, IParsingCache cache ) {
		XMLParser parser = this._xmlParser.get();
		return cache.get( file, parser );
	}
}
