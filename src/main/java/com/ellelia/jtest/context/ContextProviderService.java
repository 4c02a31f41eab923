/*
 * Serves the context tree, its classpath and a testing-context wrapper from one lazily created
 * ContextController. getTestingContext, getContext and getClasspath each call
 * initContextController first, so whichever runs first initializes the controller with its
 * configuration. Later calls reuse that controller and ignore any different configuration they
 * pass. cleanup discards the controller, so the next call builds and initializes a fresh one.
 */
package com.ellelia.jtest.context;

import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.exceptions.ContextServiceException;
import com.ellelia.jtest.context.controller.ContextController;
import com.ellelia.jtest.context.controller.classpath.ClasspathUtil;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.context.IContextService;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此类用于创建和填充 {@link ITree} 上下文和定义过滤器结果的 {@link com.ellelia.jtest.context.api.ITestingContext}
 */
public class ContextProviderService
    implements IContextService
{
    /**
     * 文件上下文构建控制器
     */
    private ContextController _controller = null;

    /**
     * Goes through getContext, so the first call here also initializes the controller; an
     * exception from initialization propagates and no wrapper is built.
     */
    @Override
    public ITestingContext getTestingContext( IJtestApplicationContext config )
        throws ContextServiceException, ExitCodeException
    {
        final ITree root = getContext( config );

        return new TestingContext( root );
    }

    @Override
    public ITree getContext( IJtestApplicationContext testConfig )
        throws ContextServiceException, ExitCodeException
    {
        initContextController( testConfig );
        return _controller.getContext();
    }
    
    /**
     * Uses the same lazy initialization as getContext; the returned set comes from the
     * controller's ClasspathAssistant.
     */
    public Set<IPath> getClasspath( IJtestApplicationContext testConfig )
            throws ContextServiceException, ExitCodeException
    {
        initContextController( testConfig );
        return _controller.getClasspath();
    }
    
    /**
     * Needs no controller. It passes every argument straight to
     * ClasspathUtil.createSimpleJsonFile, with null in the position between testoutcomesMap and
     * jsonpath, and returns the string that call produces; any exception from it is rethrown
     * unchanged.
     */
    public String createSimpleClasspathFile(String sLocation,
                                            String sProjectName,
                                            String sSourceLevel,
                                            String sEncoding,
                                            List<String> sources,
                                            List<String> resources,
                                            List<String> classpath,
                                            String sJavaHome,
                                            final Map<String, Set<String>> testoutcomesMap,String jsonpath)
            throws Exception{
        return ClasspathUtil.createSimpleJsonFile(sLocation, sProjectName, sSourceLevel,
                            sEncoding, sources, resources, classpath, sJavaHome, testoutcomesMap,null,jsonpath);
    }

    /**
     * _controller is assigned only after initialize succeeds. If initialize throws, the next call
     * builds and initializes a new controller.
     */
    private void initContextController( IJtestApplicationContext testConfig )
            throws ContextServiceException, ExitCodeException
    {
        if( _controller == null ) {
            final ContextController controller = new ContextController();
            controller.initialize( testConfig );
            _controller = controller;
        }
    }

    @Override
    public void cleanup()
    {
        _controller = null;
    }

}
