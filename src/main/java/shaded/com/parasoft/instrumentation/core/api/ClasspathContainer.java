/*
 * Collects classpath entries as a list of URIs, taken from files, URIs, URL arrays or a class
 * loader chain through the nested Builder. The builder gathers entries in order and hands a copied
 * unmodifiable list to the container on build. A container made with the public no-arg constructor
 * carries no list and reports isURI as false, while a built one reports true. Only the builder
 * fills the list, so getURIList is null exactly when isURI is false.
 */
package shaded.com.parasoft.instrumentation.core.api;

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

import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

/**
 * Is used to convert ClassLoader to set of Classpath entries
 */
@Immutable
public class ClasspathContainer
{

    private boolean _bIsURI = true;

    private final List<URI> _uris;

    public ClasspathContainer() {
        _uris = null;
        _bIsURI = false;
    }

    private ClasspathContainer( List<URI> uris )
    {
        _bIsURI = true;
        _uris = uris;
    }

    public boolean isURI()
    {
        return _bIsURI;
    }

    public static Builder newBuilder()
    {
        return Builder.newInstance();
    }

    /**
     * 
     * @return URIs list or null if the container was created without URIs
     */
    public List<URI> getURIList() {
        return _uris;
    }

    static ClasspathContainer withUrls( Collection<URI> uris )
    {
        // The builder's entries are copied before wrapping, so later add calls on the same builder
        // do not change a container already built; duplicates are kept.
        return new ClasspathContainer(Collections.unmodifiableList(new ArrayList<URI>(uris)));
    }

    @NotThreadSafe
    public static class Builder
    {

        private List<URI> _urls = new ArrayList<URI>();

        public static Builder newInstance()
        {
            return new Builder();
        }

        public Builder add( Collection<File> files )
        {
            for (File file : files) {
                URI url = file.toURI();
                _urls.add(url);

            }
            return this;
        }

        public Builder add( File file )
        {
            _urls.add(file.toURI());
            return this;
        }

        public Builder add( URI uri )
        {
            _urls.add(uri);
            return this;
        }

        public Builder add( URL[] urls )
        {
            for (URL url : urls) {
                try {
                    // A URL that cannot be converted to a URI is logged and skipped, and the
                    // remaining URLs are still added.
                    _urls.add(url.toURI());
                } catch (URISyntaxException e) {
                    RuntimeLogger.error(e);
                }
            }
            return this;
        }

        public Builder add( ClassLoader classloader )
        {
            // Parents are added first, so for a loader A whose parent is B, B's URLs come before
            // A's; a null parent ends the recursion.
            if (classloader.getParent() != null) {
                add(classloader.getParent());
            }

            // only URLClassLoader entries can be collected
            if (!(classloader instanceof URLClassLoader)) {
                return this;
            }

            URLClassLoader urlClassLoader = (URLClassLoader) classloader;

            URL[] urls = urlClassLoader.getURLs();

            return add(urls);
        }

        public ClasspathContainer build()
        {
            return ClasspathContainer.withUrls(_urls);
        }
    }
}
