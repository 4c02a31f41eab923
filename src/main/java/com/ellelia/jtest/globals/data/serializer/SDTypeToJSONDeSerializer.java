/*
 * Serializes an SDType to pretty-printed JSON bytes for JDiskCache, using the short keys set by
 * its JsonProperty annotations. Reading back is not supported.
 */
package com.ellelia.jtest.globals.data.serializer;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellelia.jtest.common.basic.cache.JDiskCache;
import com.ellelia.jtest.globals.data.SDType;

import java.io.IOException;

/**
 * Store the java class's structure in JSON
 */
public class SDTypeToJSONDeSerializer implements JDiskCache.DeSerializer<SDType> {

	@Override
	public SDType deserialize(byte[] data) throws JDiskCache.JDiskCacheException {
		// Throws an unchecked IllegalStateException instead of the declared JDiskCacheException.
		throw new IllegalStateException("Not implemented");
	}

	@Override
	public byte[] serialize(SDType value) throws JDiskCache.JDiskCacheException {
		// A new mapper is built on every call, so no mapper state is shared between calls.
		ObjectMapper mapper = new ObjectMapper(new JsonFactory());

		try {
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(value);
		} catch (IOException exc) {
			throw new JDiskCache.JDiskCacheException(exc.getMessage(), exc);
		}
	}

}
