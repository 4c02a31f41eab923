/*
 * Serves parsed units from a shared cache and stores every freshly parsed unit back into it. get
 * parses a single file on a miss. getAll passes the files left to parse to the parser with a
 * NodesRequestor, which collects each result and writes it into the cache. A preference decides
 * whether cached files are parsed again.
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

public class ParsingCacheLoading implements IParsingCache {

	private final IParserPreferences _preferences;

	private final CleanableCache _cache;

	public ParsingCacheLoading(IParserPreferences preferences, CleanableCache cache) {
		_cache = cache;
		_preferences = preferences;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public <T extends IFile, Y extends IParsedUnit> IParsedUnitWrapper<Y> get( T file, IParser<T, Y> parser ) {
		// The cast assumes the entry for this file was stored as a wrapper of the same unit type Y
		// that this parser produces.
		IParsedUnitWrapper<Y> node = (IParsedUnitWrapper<Y>)this._cache.get().getIfPresent( file );
		if (node == null) {
			node = parser.parse( file );
			this._cache.get().put( file, node );
		}
		return node;
	}

	@Override
	public <T extends IFile, Y extends IParsedUnit> Iterator<IParsedUnitWrapper<Y>> getAll( List<T> files,
			IParser<T, Y> parser ) {
		
		Map<IFile, IParsedUnitWrapper<? extends IParsedUnit>> cachedNodesMap = this._cache.get().getAllPresent( files );
		NodesRequestor<T, Y> requestor;

		if(!this._preferences.isCacheOverwriting()) {
			// This mutates the caller's list. For example, for [A, B, C] with A cached, the list
			// becomes [B, C], the result starts with A's cached unit, and only B and C reach the
			// parser.
			files.removeAll( cachedNodesMap.keySet() );
			Collection<IParsedUnitWrapper<? extends IParsedUnit>> cachedNodesRaw = cachedNodesMap.values();
			Collection<IParsedUnitWrapper<Y>> cachedNodes = new ArrayList<IParsedUnitWrapper<Y>>( cachedNodesRaw.size() );
			for(IParsedUnitWrapper<? extends IParsedUnit> unit : cachedNodesRaw) {
				cachedNodes.add( (IParsedUnitWrapper<Y>)unit );
			}
			requestor = new NodesRequestor<T, Y>( files, cachedNodes );
		} else {
			// Overwriting mode parses every file, cached or not, and accept replaces the older
			// cache entries.
			requestor = new NodesRequestor<T, Y>( files );
		}
		// The returned iterator holds only the units the parser passed to accept before parseAll
		// returned.
		parser.parseAll( files, requestor );

		return requestor.getRequestedNodes();
	}

	
	private class NodesRequestor<T extends IFile, Y extends IParsedUnit> implements IParser.IRequestor<T, Y> {

		List<IParsedUnitWrapper<Y>> _requestedNodes;

		List<T> _expectedFiles;

		
		public NodesRequestor( List<T> expectedFiles ) {
			this._expectedFiles = expectedFiles;
			this._requestedNodes = new ArrayList<IParsedUnitWrapper<Y>>( expectedFiles.size() );
		}
		
		public NodesRequestor( List<T> expectedFiles, Collection<IParsedUnitWrapper<Y>> initialValues ) {
			this( expectedFiles );
			this._requestedNodes.addAll( initialValues );
		}

		@Override
		public void accept( T file, IParsedUnitWrapper<Y> node ) {
			this._requestedNodes.add( node );
			ParsingCacheLoading.this._cache.get().put( file, node );
		}

		Iterator<IParsedUnitWrapper<Y>> getRequestedNodes() {
			return this._requestedNodes.iterator();
		}
	}
}
