/*
 * Builds a ContextTree once from a test configuration and then serves it and its classpath.
 * initialize gets a data provider from the configuration and lets a ClasspathAssistant collect the
 * projects keyed by file. It then fills the tree with their source and test binary paths, records
 * build-system and source-level telemetry, and dumps the tree. getContext returns null until
 * initialize has finished, and getClasspath relies on the assistant that initialize creates, so
 * initialize must run first.
 */
package com.ellelia.jtest.context.controller;

import com.ellelia.jtest.common.basic.telemetry.IConfigurationRunData;
import com.ellelia.jtest.common.basic.telemetry.JtestProjectData;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.exceptions.ContextServiceException;
import com.ellelia.jtest.context.api.exceptions.NoDataProviderException;
import com.ellelia.jtest.context.controller.classpath.ClasspathAssistant;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.util.ContextTreeUtil;
import com.ellelia.jtest.controller.api.configuration.IDataElementsProvider;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.controller.api.telemetry.IJtestTelemetryContext;
import com.ellelia.jtest.data.api.ICompilationData;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此控制器根据测试配置构建上下文树：填充项目的源路径和测试二进制路径，记录遥测数据，并提供类路径。
 */
public class ContextController implements IJtestLogger {

    /**
     * 上下文树
     */
    private final ContextTree _contextTree;

    /**
     * 测试的配置类
     */
    private IJtestApplicationContext _configuration = null;

    /**
     * 初始化完成标志
     */
    private boolean _bInitialized = false;

    /**
     * 项目数据提供者
     */
    private IDataElementsProvider _dataProvider = null;

    /**
     * 类路径帮助类
     */
    private ClasspathAssistant _classpathAssistant = null;

    /**
     * Constructor
     */
    public ContextController() {
        // The tree is created here and kept for the controller's life; initialize fills it in
        // place rather than replacing it.
        _contextTree = new ContextTree();
    }

    /**
     * 获取测试上下文
     * 
     * @return 文件上下文
     */
    public ITree getContext() {
        // Logs an error and returns null instead of throwing when initialize has not completed.
        if (!isInitialized()) {
            error("ContextController is uninitialized");
            return null;
        }
        return _contextTree;
    }

    /**
     * 根据测试配置初始化该控制器
     *
     * @param configuration
     *        测试配置
     * @throws ContextServiceException
     * @throws ExitCodeException
     */
    public void initialize(final IJtestApplicationContext configuration)
            throws ContextServiceException, ExitCodeException {
        // A repeat call after success does nothing, even with a different configuration.
        if (isInitialized()) {
            return;
        }
        if (configuration == null) {
            throw new ContextServiceException("Configuration is null!");
        }
        _configuration = configuration;
        // A null provider is reported with NoDataProviderException before any tree filling begins.
        _dataProvider = _configuration.createDataProvider();
        if (_dataProvider == null) {
            throw new NoDataProviderException("Configuration data provider is null!");
        }

        // The assistant is built over the same configuration, provider and tree. Its project map,
        // keyed by project file, feeds both tree-filling calls and the telemetry loop.
        _classpathAssistant = new ClasspathAssistant(_configuration, _dataProvider, _contextTree);
        Map<File, ContextProject> contextProjects = _classpathAssistant.getProjects();
        // The source resources returned here are kept only to be passed to dumpContextTree at the
        // end.
        List<IJtestResource> cSourcePath = ContextTreeUtil.fillContextSourcePaths(contextProjects,
                _contextTree);
        ContextTreeUtil.fillContextTestBinaryPaths(contextProjects, _contextTree);
        IJtestTelemetryContext jtestTelemetryContext = configuration.getJtestTelemetryContext();
        IConfigurationRunData configRunData = jtestTelemetryContext.getConfigRunData();

        // For each project, the build system type and version are set on the run data, and one
        // JtestProjectData carrying the source level is added for each compilation of that
        // project.
        contextProjects.forEach((projectFile, contextProject) -> {
            configRunData.setBuildSystemType(contextProject.getGeneratedBy());
            configRunData.setBuildSystemVersion(contextProject.getGeneratorVersion());

            Set<ICompilationData> projectCompilations = _classpathAssistant
                    .getProjectCompilations(projectFile);

            projectCompilations.forEach((compilationData) -> {
                jtestTelemetryContext.addProjectMetadata(
                        new JtestProjectData(compilationData.getSourcelevel()));
            });
        });

        // 转存上下文树
        ContextTreeUtil.dumpContextTree(_contextTree, cSourcePath, configuration);
        // Set only once everything above succeeded, so a failed initialize can be retried.
        _bInitialized = true;

    }

    public boolean isInitialized() {
        return _bInitialized;
    }

    /**
     * Requires a completed initialize, since _classpathAssistant is null until then.
     */
    public Set<IPath> getClasspath() {
        return _classpathAssistant.getClasspath();
    }
}
