/*
 * Collects classpath locations as URIs through the mutable Builder, from files, URIs, URL arrays
 * or a whole class loader chain, and build() freezes them into an unmodifiable list. The public
 * no-argument constructor instead gives a container whose list is null and whose isURI() is false.
 * Callers should check isURI() before they use getURIList().
 */
package com.ellelia.jtest.instrumentation.core.internal.api;

import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Holds classpath entries as a list of {@link URI}s.
 */
@Immutable
public class ClasspathContainer {

	private boolean _bIsURI = true;
	private final List<URI> _uris;
	
	/**
	 * Creates an empty container which holds no {@link URI} list.
	 */
	public ClasspathContainer() {
		_uris = null;
		_bIsURI = false;
	}
	
	private ClasspathContainer(List<URI> uris) {
		_bIsURI = true;
		_uris = uris;
	}
	
	public boolean isURI() {
		return _bIsURI;
	}
	
	public static Builder newBuilder() {
		return Builder.newInstance();
	}
	
	public List<URI> getURIList() {
		return _uris;
	}
	
	/**
	 * The collection is copied before it is wrapped, so later add calls on the same builder do not
	 * change a container that was already built.
	 */
	static ClasspathContainer withUrls(Collection<URI> uris) {
		return new ClasspathContainer(Collections.unmodifiableList(new ArrayList<URI>(uris)));
	}
	
	@NotThreadSafe
	public static class Builder {

		private List<URI> _urls = new ArrayList<URI>();

		public static Builder newInstance() {
			return new Builder();
		}
		
		public Builder add(Collection<File> files) {
			for (File file : files) {
				URI url = file.toURI();
				_urls.add(url);
			}
			return this;
		}
		
		public Builder add(File file) {
			_urls.add(file.toURI());
			return this;
		}
		
		public Builder add(URI uri) {
			_urls.add(uri);
			return this;
		}
		
		/**
		 * Each URL is converted directly first. If that fails, for example on a path with a space,
		 * the multi-argument URI constructor is tried, because it quotes illegal characters. If
		 * both attempts fail, the entry is left out and the first exception is logged.
		 */
		public Builder add(URL[] urls) {
			for (URL url : urls) {
				try {
					_urls.add(url.toURI());
				} catch (URISyntaxException e) {
					// trying to reparse original java.net.URL into schema compatible with java.net.URI
					try {
						URI uri = new URI(url.getProtocol(), 
								url.getUserInfo(), url.getHost(), url.getPort(), 
								url.getPath(), url.getQuery(), url.getRef());
						_urls.add(uri);
					} catch (URISyntaxException e1) {
						RuntimeLogger.error(e);
					}
				}
			}
			return this;
		}
		
		/**
		 * The parent is visited first, so its entries come before the child's. A loader that is
		 * not a URLClassLoader adds nothing itself, but its parents are still visited. A null
		 * result from getURLs is treated as an empty array.
		 */
		public Builder add(ClassLoader classloader) {
			if (classloader.getParent() != null) {
				add(classloader.getParent());
			}
			if (!(classloader instanceof URLClassLoader)) {
				return this;
			}
			URLClassLoader urlClassLoader = (URLClassLoader) classloader;
			URL[] urls = urlClassLoader.getURLs();
			if (urls == null) {
				urls = new URL[0];
			}
			return add(urls);
		}
		
		public ClasspathContainer build() {
			return ClasspathContainer.withUrls(_urls);
		}
	}
}
