/*
 * Walks the tree under the context's base file path and compares each .java file with the
 * resources and tests loaded earlier. A file matched to a resource whose stored hash differs from
 * the FileHash of its current content is recorded as a modified resource. A file matched to a test
 * with an equal hash is recorded as a non-modified test. Results go into the shared context, so
 * the existing lists must be filled before the walk.
 */
package com.ellelia.jtest.tiacmd.core.resource;

import com.ellelia.jtest.tiacmd.core.CBTContext;
import com.ellelia.jtest.tiacmd.core.io.FileHash;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModifiedResourceFinder {

    private static Logger LOGGER = LoggerFactory.getLogger( ModifiedResourceFinder.class );

    private final CBTContext context;
    private final List<Resource> _oldResources;
    private final Collection<Resource> _oldTests;
    private final Path _searchRootPath;

    public ModifiedResourceFinder(CBTContext context) {
        this.context = context;
        // Holds the context's own lists rather than copies, so they must be filled before
        // findModifiedResources runs.
        this._oldResources = context.getExistingResources();
        this._oldTests = context.getExistingTests();
		File searchRootDir = new File(context.getFilePath());
		this._searchRootPath = searchRootDir.toPath();
    }

    public void findModifiedResources(final CBTContext context) throws IOException {
        if (_searchRootPath != null) {
            LOGGER.debug(("Finding modified resources at path = " + _searchRootPath.toString()));
        }
        logResources("Available resources", _oldResources);
        logResources("Available tests", _oldTests);

        // Only visitFile is overridden; if a file cannot be visited, the default visitor rethrows,
        // so the IOException leaves this method.
        Files.walkFileTree(_searchRootPath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException
            {
                if( Files.isRegularFile( file ) )
                {
                    findModifiedResource( file );
                }
                
                return FileVisitResult.CONTINUE;
            }
        });
    }
    
    private void findModifiedResource( Path filePath )
    {
        if( !filePath.toString().endsWith( ".java" ) )
        {
            return;
        }
        // Builds a slash-separated path relative to the root with a leading slash; for example,
        // root /proj and file /proj/src/A.java give /src/A.java, which is then suffix-matched
        // against stored uris.
        final String pathRelativeToRoot = "/" + _searchRootPath.relativize( filePath ).toString().replaceAll("\\\\", "/" );

        LOGGER.debug(("Matching resources to " + pathRelativeToRoot));
        Resource matchingResource = findMatchingResource( pathRelativeToRoot, _oldResources );
        LOGGER.debug(("Matched: " + matchingResource));

        // A file that matches a resource is never checked against the tests.
        if( matchingResource != null )
        {
            // FileHash turns CR and CRLF line endings into LF before hashing, so a change of line
            // endings alone does not mark the file modified.
            int hash = FileHash.hashFile( filePath.toFile() );
            if (hash != matchingResource.getHash()) {
                context.addModifiedResource(matchingResource);
                LOGGER.debug(("Modified resource locRef " + matchingResource.getLocRef() + ", uri " + matchingResource.getUri()));
            }
        }
        else {
            LOGGER.debug(("Matching tests to " + pathRelativeToRoot));
            matchingResource = findMatchingResource( pathRelativeToRoot, _oldTests );
            LOGGER.debug(("Matched: " + matchingResource));

       	    if( matchingResource != null )
            {
                int hash = FileHash.hashFile( filePath.toFile() );
                if (hash == matchingResource.getHash()) {
                	context.addNonModifiedTest(matchingResource);
                } 
                else {
                	LOGGER.debug(("Modified test locRef " + matchingResource.getLocRef() + ", uri " + matchingResource.getUri()));
                }
            }
        }
    }

    /**
     * Returns the first resource in list order whose uri ends with the given path, or null when
     * none does.
     */
    private Resource findMatchingResource( String pathRelativeToRoot, Collection<Resource> resources )
    {
        for( Resource resource : resources )
        {
            if( resource.getUri().endsWith( pathRelativeToRoot ) )
            {
                return resource;
            }
        }

        return null;
    }
    
    private Resource logResources( String title, Collection<Resource> resources )
    {
        LOGGER.debug(( title + ": " + resources.size() ));
        for (Resource resource : resources ) {
            LOGGER.debug(( "    - Resource " + resource.getLocRef() + " has uri " + resource.getUri() ));
		}

		return null;
	}
}
