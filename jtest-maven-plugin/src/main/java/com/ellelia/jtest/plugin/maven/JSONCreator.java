/*
 * Collects build details for the reactor's Maven projects by passing a MavenDescription snapshot
 * to ProjectsInspector, then writes each resulting PluginProject as pretty-printed UTF-8 JSON to
 * one file. makeJSON creates an instance and runs makeJson. makeJson inspects the projects, logs
 * how many were found, writes the file and returns the same collection, so the caller can reuse
 * the inspected projects without running inspection again. MavenDescription is an immutable holder
 * for every inspection input, and InstrumentationSettings pairs a metadata location with a
 * runtime-data location.
 */
package com.ellelia.jtest.plugin.maven;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellelia.jtest.plugin.PluginProject;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.maven.inspect.ProjectsInspector;
import com.ellelia.jtest.plugin.maven.naming.INamingCreator;
import com.ellelia.jtest.plugin.maven.pluginsupport.JtestCoverageSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.project.MavenProject;

/** Helps to create JSON with project details */
class JSONCreator {
    
    /**
     * The logger, output path and inspection inputs are set once at construction, and makeJson
     * reads them.
     */
    private final LogWrapper _logger;
    private final String _jsonPath;
    private final MavenDescription _description;

    JSONCreator(LogWrapper logger, String jsonPath, MavenDescription description) {
        _logger = logger;
        _jsonPath = jsonPath;
        _description = description;
    }
    
    /**
     * Static entry point that wraps its arguments in a new instance and returns what makeJson
     * produces, so the caller gets the inspected projects as well as the file.
     */
    static Collection<PluginProject> makeJSON(LogWrapper logger, 
                                              String jsonPath, 
                                              MavenDescription description,
                                              JtestCoverageSupport.RUNTIME mode) {        
        JSONCreator jsonCreator = new JSONCreator(logger, jsonPath, description);
        return jsonCreator.makeJson();
    }
   
    private Collection<PluginProject> getProjectsDescription() {
        // ProjectsInspector returns a map and only its values view is kept, so the keys are
        // dropped and the order is the order that view gives.
        final Collection<PluginProject> pluginProjects = ProjectsInspector.inspect(_description.getProjects(),
                    _description.getBuildSupportComponents(),
                    _description.getTestSuppportComponents(),
                    _description.getLocalRepository(),
                    _description.getIgnoredCompilationsIds(), _logger, _description.getNamingCreator(),
                    _description.getForceTestReportsImport(), _description.getMavenVersion()).values();
        return pluginProjects;
    }
    
    
    /**
     * Inspection runs before writing. The collection is returned even when writing fails, because
     * writeJson only logs its errors.
     */
    private Collection<PluginProject> makeJson() {
        Collection<PluginProject> projects = getProjectsDescription();
        _logger.info(String.format("Found %s project information", projects.size()));
        writeJson(projects, _jsonPath, _logger);
        return projects;
    }
    
    
    public static void writeJson(Collection<PluginProject> projects, 
                                 String jsonPath, 
                                 LogWrapper logger) {
        // Pretty printing spreads each project over several indented lines.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();            
        // Opening a FileOutputStream truncates any existing file at jsonPath. Try-with-resources
        // closes the writer and the stream even when serialization throws.
        try (FileOutputStream outputStream = new FileOutputStream(new File(jsonPath));
             OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream, "UTF-8");) {  

            // Each project is serialized on its own, so two projects give two top-level JSON
            // objects one after the other in the file, not an array.
            for (PluginProject project : projects) {
                final String json = gson.toJson(project);
                outputWriter.write(json);
                // Flushing after each project sends that project's text to the file before the
                // next one is serialized.
                outputWriter.flush();
            }
            logger.info("Json file created at: " + jsonPath);
        } catch (Exception e) {
            // Every failure, such as an unwritable path, is logged as a warning and swallowed, so
            // nothing tells the caller that the file was not written.
            logger.warn(e);
        }

    }
    
    /**
     * Immutable pair of a metadata location string and a runtime-data location string, created
     * only through from.
     */
    static final class InstrumentationSettings {
        private final String _metadataLocation;
        private final String _runtimeDataLocation;
        
        private InstrumentationSettings(String metadataLocation, String runtimeDataLocation) {
            _metadataLocation = metadataLocation;
            _runtimeDataLocation = runtimeDataLocation;
        }
        
        static InstrumentationSettings from(String metadataLocation, String runtimeDataLocation) {
            return new InstrumentationSettings(metadataLocation, runtimeDataLocation);
        }
        
        String getMetadataLocation() {
            return _metadataLocation;
        }
        
        String getRuntimeDataLocation() {
            return _runtimeDataLocation;
        }
    }
    
    
    /**
     * Immutable snapshot of everything ProjectsInspector needs. The list inputs are copied, so
     * later changes the mojo makes to its own lists do not reach the inspection.
     */
    static final class MavenDescription {
        private final List<MavenProject>       _projects;
        private final List<IBuildPluginSupport> _buildPlugins;
        private final List<ITestPluginSupport> _testPlugins;
        private final Set<String> _ignoredCompilationsIds;
        private final ArtifactRepository _localRepository;
        private final INamingCreator _namingCreator;
        private final boolean _forceTestReportsImport;
        private final String _sMavenVersion;

        public MavenDescription(List<MavenProject> projects, List<IBuildPluginSupport> buildPlugins,
                         List<ITestPluginSupport> testPlugins,
                         Set<String> ignoredCompilationsIds,
                         ArtifactRepository localRepository,
                         INamingCreator namingCreator,
                         boolean forceTestReportsImport,
                         String sMavenVersion) {
            // toImmutable turns a null list into an empty list, so the getters for these three
            // lists never return null.
            _projects = toImmutable(projects);
            _buildPlugins = toImmutable(buildPlugins);
            _testPlugins = toImmutable(testPlugins);
            // The set is wrapped, not copied, so later changes to the caller's set stay visible
            // here. A null set makes unmodifiableSet throw NullPointerException.
            _ignoredCompilationsIds = (Collections.unmodifiableSet(ignoredCompilationsIds));
            _localRepository = localRepository;
            _namingCreator = namingCreator;
            _forceTestReportsImport = forceTestReportsImport;
            _sMavenVersion = sMavenVersion;
        }
        
        List<IBuildPluginSupport> getBuildSupportComponents() {
            return _buildPlugins;
        }
        
        List<ITestPluginSupport> getTestSuppportComponents() {
            return _testPlugins;
        }
        
        Set<String> getIgnoredCompilationsIds() {
            return _ignoredCompilationsIds;
        }
                
        ArtifactRepository getLocalRepository() {
            return _localRepository;
        }
        
        List<MavenProject> getProjects() {
            return _projects;
        }
        
        INamingCreator getNamingCreator() {
            return _namingCreator;
        }

        boolean getForceTestReportsImport() {
            return _forceTestReportsImport;
        }

        public String getMavenVersion() {
            return _sMavenVersion;
        }
        
        /**
         * Copies the list into a new ArrayList before wrapping it, so the result is detached from
         * the caller's list. A null input returns Collections.emptyList().
         */
        private static <T> List<T> toImmutable(List<T> mutable) {
            if (mutable == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(new ArrayList<>(mutable));
        }        
    }    
}
