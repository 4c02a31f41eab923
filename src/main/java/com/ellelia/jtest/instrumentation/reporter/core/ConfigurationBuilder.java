/*
 * Collects runtime data files, static data files paired with their encoding, and a service context
 * through chained add calls, then wraps them in the nested Configuration. validateAndBuild logs a
 * warning for an empty static map or an empty runtime list, but never rejects either, so a
 * configuration is still returned. The built configuration holds the builder's own list and map
 * rather than copies, so later add calls on the same builder also show up in it.
 */
package com.ellelia.jtest.instrumentation.reporter.core;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.instrumentation.reporter.core.api.IConfiguration;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Builds new instance of {@link IConfiguration configuration} and does some basic validity checks.
 */
public class ConfigurationBuilder implements IJtestLogger {
    private final List<File> _dynamicFiles = new ArrayList<>();
    private final Map<File, String> _staticFile = new HashMap<>();
    private IParasoftServiceContext _context;

    public ConfigurationBuilder addDynamicDataFiles(List<File> files) {
        // Appends in call order, so repeated calls accumulate and duplicate files are kept; a null
        // list throws NullPointerException.
        _dynamicFiles.addAll(files);
        return this;
    }

    public ConfigurationBuilder addStaticDataFiles(Map<File, String> files) {
        // A file that is already present keeps its entry but takes the newer encoding.
        _staticFile.putAll(files);
        return this;
    }

    public ConfigurationBuilder addContext(IParasoftServiceContext context) {
        // Replaces any earlier context rather than accumulating.
        _context = context;
        return this;
    }

    public IConfiguration validateAndBuild() {
        if (_staticFile.size() == 0) {
            warn("Missing static file"); //NLS-1-1
        }
        if (_dynamicFiles.size() == 0) {
            warn("No dynamic data, only statistics will be processed"); //NLS-1-1
        }

        return new Configuration(_staticFile, _dynamicFiles, _context);
    }

    public static class Configuration implements IConfiguration {
        private final List<File> _dynamicData;
        private final Map<File, String> _staticFiles;
        private final IParasoftServiceContext _context;

        Configuration(@Nonnull Map<File, String> staticData, @Nonnull List<File> dynamicData, IParasoftServiceContext context) {
            _staticFiles = staticData;
            _dynamicData = dynamicData;
            _context = context;
        }

        @Nonnull
        @Override
        public Iterator<File> getRuntimeDataFiles() {
            // Each call returns a fresh iterator over the shared list, in insertion order.
            return _dynamicData.iterator();
        }

        @Nonnull
        @Override
        public Map<File, String> getStaticDataFiles() {
            return _staticFiles;
        }

        @Nonnull
        @Override
        public IParasoftServiceContext getContext() {
            return _context;
        }
    }
}
