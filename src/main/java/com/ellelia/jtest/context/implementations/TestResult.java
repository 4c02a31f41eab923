/*
 * Represents a test result file in the project tree. It passes the tree, project, parent and file
 * on to AbstractFile, and records a framework name plus the file's project-relative path. Its type
 * is always TEST_RESULT, and equals and hashCode both key on the framework name, relative path and
 * resource.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.xtest.common.PathUtil;

import java.io.File;
import java.util.Objects;

public class TestResult extends AbstractFile implements ITestResult {

    private String _sFrameworkName = null;
    private String _sRelativePath  = null;

    public TestResult( ITree contextTree, IJtestProject contextProject, IJtestResource parent,
                        File underlyingResource, String sFrameworkName ) {
        super(contextTree, contextProject, parent, underlyingResource);
        _sFrameworkName = sFrameworkName;
        // The relative path is resolved once here and cached, so contextProject must not be null.
        _sRelativePath = PathUtil.resolveRelativePath(contextProject.getProjectDirectory(), underlyingResource);
    }

    @Override
    public String getFrameworkName() {
        return _sFrameworkName;
    }

    @Override
    public String getProjectRelativePath() {
        return _sRelativePath;
    }

    @Override
    public TYPE getType() {
        return TYPE.TEST_RESULT;
    }

    @Override
    public int hashCode() {
        // getType() is constant for this class, so it adds no distinction between instances but
        // keeps hashes consistent with equals.
        return Objects.hash( getType(), super.getResource(), _sFrameworkName, _sRelativePath );
    }

    @Override
    public boolean equals( Object object ) {
        if( this == object ) {
            return true;
        }
        if( object == null ) {
            return false;
        }
        // Exact class match means a subclass instance never equals a plain TestResult.
        if( this.getClass() != object.getClass() ) {
            return false;
        }

        TestResult that = (TestResult)object;
        if( Objects.equals( this._sFrameworkName, that._sFrameworkName ) && Objects.equals( this._sRelativePath, that._sRelativePath ) 
                && Objects.equals( this.getResource(), that.getResource() ) ) {
            return true;
        }
        return false;
    }
}
