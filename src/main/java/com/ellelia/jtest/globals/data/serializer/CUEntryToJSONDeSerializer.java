/*
 * Serializes a CUEntry to pretty-printed JSON bytes for JDiskCache. It writes only: the
 * deserialize direction throws.
 */
package com.ellelia.jtest.globals.data.serializer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelia.jtest.common.basic.cache.JDiskCache;
import com.ellelia.jtest.globals.data.CUEntry;

import java.io.IOException;

/**
 * Store the compilation unit's data to JSON; reading it back is not supported.
 * 
 */
public class CUEntryToJSONDeSerializer implements JDiskCache.DeSerializer<CUEntry> {

	@Override
	public CUEntry deserialize(byte[] data) throws JDiskCache.JDiskCacheException {
		// Throws an unchecked IllegalStateException rather than the declared JDiskCacheException,
		// so callers that catch only the cache exception will not catch it.
		throw new IllegalStateException("Not implemented");
	}

	@Override
	public byte[] serialize(CUEntry value) throws JDiskCache.JDiskCacheException {
		ObjectMapper mapper = new ObjectMapper(new JsonFactory());

		try {
			// writeValueAsBytes produces UTF-8 JSON. The pretty printer adds line breaks and
			// indentation to the output.
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(value);
		} catch (IOException exc) {
			// Jackson's write failures are IOExceptions and reach callers wrapped in the cache's
			// exception, with the cause kept.
			throw new JDiskCache.JDiskCacheException(exc.getMessage(), exc);
		}
	}

}
