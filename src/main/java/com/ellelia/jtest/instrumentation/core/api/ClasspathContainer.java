package com.ellelia.jtest.instrumentation.core.api;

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
 * Class that contains classpath for instrumented code.<br>
 * <br>
 * Empty constructor {@link #ClasspathContainer} creates a container that is not URI based and has no
 * URI list. If it is necessary to provide classpath it is possible to use
 * {@link ClasspathContainer.Builder} class.<br>
 * {@link ClasspathContainer.Builder} creates new instances of {@link ClasspathContainer} from
 * provided sources.<br>
 * 
 * @see ClasspathContainer.Builder
 */
@Immutable
public class ClasspathContainer
{
    /**
     * Empty constructor that creates a container without URI list.
     */
    public ClasspathContainer() {
        super();
        // The no-argument container is not URI based, and getURIList returns null rather than an
        // empty list, so callers must check isURI or null before iterating.
        this._uris = null;
        _bIsURI = false;
    }

    /**
     * This initializer runs before either constructor body, so the value each constructor assigns
     * is the one that holds.
     */
    private boolean _bIsURI = true;
    private final List<URI> _uris;

    /**
     * Only withUrls calls this, and it passes an unmodifiable copy.
     */
    private ClasspathContainer( List<URI> uris ) {
        super();
        _bIsURI = true;
        this._uris = uris;
    }

    /**
     * Gets information if this classpath container is URI based.
     * 
     * @return Returns whether this classpath container is URI based
     */
    public boolean isURI() {
        return _bIsURI;
    }

    /**
     * Creates new instance of {@link ClasspathContainer.Builder}.
     * 
     * @return New instance of {@link ClasspathContainer.Builder}
     */
    public static Builder newBuilder() {
        return Builder.newInstance();
    }

    /**
     * Gets classpath.
     * 
     * @return Classpath in list of URI, or <code>null</code> for an empty container
     */
    public List<URI> getURIList() {
        return _uris;
    }

    static ClasspathContainer withUrls( Collection<URI> uris ) {
        // Copying the builder's list means URIs added to the builder after build() do not reach
        // this container; order and duplicates are kept as added.
        return new ClasspathContainer( Collections.unmodifiableList( new ArrayList<URI>( uris ) ) );
    }

    /**
     * Builder class for classpath container.
     */
    @NotThreadSafe
    public static class Builder
    {
        private List<URI> _urls = new ArrayList<URI>();

        /**
         * Creates new instance of {@link ClasspathContainer.Builder}.
         * 
         * @return New instance of {@link ClasspathContainer.Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Adds list of files to classpath. File is changed to URI path.
         * 
         * @param files
         *            List of files that represents classpath.
         * 
         * @return Created builder instance.
         */
        public Builder add( Collection<File> files ) {
            for( File file : files ) {
                URI url = file.toURI();
                this._urls.add( url );
            }
            return this;
        }

        /**
         * Adds path of file to classpath. File is changed to URI path.
         * 
         * @param file
         *            Added file.
         * 
         * @return Created builder instance.
         */
        public Builder add( File file ) {
            this._urls.add( file.toURI() );
            return this;
        }

        /**
         * Adds uri to classpath.<br>
         * 
         * @param uri
         *            Add file uri.
         * 
         * @return Created builder instance
         */
        public Builder add( URI uri ) {
            this._urls.add( uri );
            return this;
        }

        /**
         * Adds list of URL to classpath.
         * 
         * @param urls
         *            List of added URL
         * 
         * @return Created builder instance
         */
        public Builder add( URL[] urls ) {
            for( URL url : urls ) {
                try {
                    // URL.toURI rejects URLs holding characters not legal in a URI, such as an
                    // unescaped space; the multi-argument URI constructor quotes such characters
                    // instead.
                    _urls.add( url.toURI() );
                }
                catch( URISyntaxException e ) {
                    try {
                        URI uri = new URI( url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                                url.getPath(), url.getQuery(), url.getRef() );
                        // If both conversions fail the URL is logged and left out, and the
                        // remaining URLs are still added.
                        _urls.add( uri );
                    }
                    catch( URISyntaxException ex ) {
                        RuntimeLogger.error( e );
                    }
                }
            }
            return this;
        }

        /**
         * Adds classloader to classpath.
         * 
         * @param classloader
         *            Added classloader
         * 
         * @return Created builder instance
         */
        public Builder add( ClassLoader classloader ) {

            // Parents are added first, recursively, so entries of the outermost loader come before
            // those of its children. The loader passed in must not be null.
            if( classloader.getParent() != null ) {
                add( classloader.getParent() );
            }

            // A loader that is not a URLClassLoader adds nothing of its own, though its parents
            // were already added above.
            if( !(classloader instanceof URLClassLoader) ) {
                return this;
            }

            URLClassLoader urlClassLoader = (URLClassLoader)classloader;
            URL[] urls = urlClassLoader.getURLs();

            if( urls == null ) {
                urls = new URL[0];
            }

            return add( urls );
        }

        /**
         * Builds {@link ClasspathContainer} with previously added data.
         * 
         * @return Prepared {@link ClasspathContainer}
         */
        public ClasspathContainer build() {
            return ClasspathContainer.withUrls( _urls );
        }
    }

}
