/*
 * Reads parsed units from a shared cache but never adds to it, so a file that misses is parsed
 * again on every later call. The preferences given to the constructor are not kept.
 */
package com.ellelia.jtest.parser.service;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.IParser;
import com.ellelia.jtest.parser.IParsingCache;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParsingCacheNotLoading implements IParsingCache {

	private final CleanableCache _cache;

	public ParsingCacheNotLoading(IParserPreferences preferences, CleanableCache cache) {
		this._cache = cache;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public <T extends IFile, Y extends IParsedUnit> IParsedUnitWrapper<Y> get( T file, IParser<T, Y> parser ) {
		IParsedUnitWrapper<Y> node = (IParsedUnitWrapper<Y>)this._cache.get().getIfPresent( file );
		if (node != null)
			return node;

		return parser.parse( file );
	}

	@Override
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public <T extends IFile, Y extends IParsedUnit> Iterator<IParsedUnitWrapper<Y>> getAll( List<T> files,
			IParser<T, Y> parser ) {
		
		final Map<IFile, IParsedUnitWrapper<? extends IParsedUnit>> presentNodes = this._cache.get().getAllPresent( files );

		// Cached files are always removed from the caller's list, which this call mutates, so only
		// uncached files reach the parser.
		files.removeAll( presentNodes.keySet() );

		// Cached units come first in the result, followed by parsed ones in the order the parser
		// passes them to accept. The raw cast turns the wildcard values into Y wrappers without a
		// check.
		NodesRequestor<T, Y> requestor = new NodesRequestor<T, Y>( (Collection)presentNodes.values() );
		parser.parseAll( files, requestor );

		return requestor.getRequestedNodes();
	}

	
	private static class NodesRequestor<T extends IFile, Y extends IParsedUnit> implements IParser.IRequestor<T, Y> {

		final List<IParsedUnitWrapper<Y>> _requestedNodes;

		public NodesRequestor( Collection<IParsedUnitWrapper<Y>> initialValues ) {
			_requestedNodes = new ArrayList<IParsedUnitWrapper<Y>>( initialValues );
		}
		
		@Override
		public void accept( T file, IParsedUnitWrapper<Y> node ) {
			_requestedNodes.add( node );
		}

		Iterator<IParsedUnitWrapper<Y>> getRequestedNodes() {
			return _requestedNodes.iterator();
		}
	}

}
