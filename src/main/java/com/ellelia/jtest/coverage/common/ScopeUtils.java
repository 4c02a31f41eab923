/*
 * Sorts test results from the testing context into coverage metadata files and coverage runtime
 * data files by framework name. getExecutionOutcomes gathers results through a filter that scopes
 * TEST_RESULT resources. getRuntimeAndMetadataFiles groups the accepted results per project into
 * CoverageFiles, while filterMetadataFiles and filterRuntimeDataFiles pick one kind out of a given
 * list. A result counts as runtime data only if its name does not match the instrumentation data
 * pattern.
 */
package com.ellelia.jtest.coverage.common;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.execution.runtime.api.IRuntimeNames;
import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScopeUtils
{
  /**
   * Checks if the input is a coverage metadata or runtime data result.
   */
  static boolean isCoverageResult( ITestableInput input )
  {
    if( input instanceof ITestResult )
    {
      ITestResult testResult = (ITestResult)input;
      if( isAcceptedType( testResult ) )
      {
        return true;
      }
    }
    return false;
  }

  public static Map<File, String> filterMetadataFiles( List<ITestResult> inputs )
  {
    Map<File, String> metadataFiles = new HashMap<>();
    for( ITestResult input : inputs )
    {
      if( isMetadataFile( input ) )
      {
        // Keyed by file, so a repeated location keeps the last project name seen; the values are
        // project names, not projects.
        metadataFiles.put( input.getFileLocation(), input.getProject().getName() );
      }
    }
    return metadataFiles;
  }

  public static List<File> filterRuntimeDataFiles( List<ITestResult> inputs )
  {
    ArrayList<File> files = new ArrayList<>();
    for( ITestResult input : inputs )
    {
      if( isRuntimeDataFile( input ) )
      {
        files.add( input.getFileLocation() );
      }
    }
    return files;
  }

  /**
   * @param applicationContext context
   * @return map of coverage files grouped by projects
   */
  public static Map<IJtestProject, CoverageFiles> getRuntimeAndMetadataFiles( IJtestApplicationContext applicationContext )
  {
    Map<IJtestProject, CoverageFiles> result = new HashMap<>();

    // Results of other kinds are skipped before any entry is made, so a project without coverage
    // files is absent from the map.
    for( ITestResult executionOutcome : getExecutionOutcomes( applicationContext ) )
    {
      if( isAcceptedType( executionOutcome ) )
      {
        CoverageFiles files = result.get( executionOutcome.getProject() );
        if( files == null )
        {
          files = new CoverageFiles();
          result.put( executionOutcome.getProject(), files );
        }

        // isAcceptedType has already ruled out other kinds, so anything that is not metadata here
        // is runtime data.
        if( isMetadataFile( executionOutcome ) )
        {
          files.metadata.add( executionOutcome.getFileLocation() );
        }
        else
        {
          files.runtime.add( executionOutcome.getFileLocation() );
        }
      }
    }
    return result;
  }

  static boolean isAcceptedType( ITestResult testresult )
  {
    // E.g. a "coverage.runtime" result whose name matches the instrumentation data pattern is
    // rejected, as is any other framework name.
    if( !isMetadataFile( testresult ) && !isRuntimeDataFile( testresult ) )
    {
      return false;
    }
    return true;
  }

  static boolean isMetadataFile( ITestResult result )
  {
    // Constant first, so a null framework name gives false instead of throwing.
    return "coverage.metadata".equals( result.getFrameworkName() ); //$NON-NLS-1$
  }

  static boolean isRuntimeDataFile( ITestResult result )
  {
    if( "coverage.runtime".equals( result.getFrameworkName() ) //$NON-NLS-1$
        && !IRuntimeNames.INSTRUMENTATION_DATA_PATTERN.matcher( result.getName() ).matches() )
    {
      return true;
    }
    return false;
  }

  /**
   * @param context context
   * @return list of test results from the testing context
   */
  public static List<ITestResult> getExecutionOutcomes( IJtestApplicationContext context )
  {
    ITestingContext testingContext = context.getTestingContext();
    if( testingContext == null )
    {
      // No testing context yields an empty, immutable list.
      return Collections.emptyList();
    }

    Collection<ITestableInput> cTestableInputs = testingContext.getFilteredFiles( Collections.singletonList( ExecutionFilter.INSTANCE ) );
    List<ITestResult> results = new ArrayList<ITestResult>( cTestableInputs.size() );
    for( ITestableInput input : cTestableInputs )
    {
      // Each filtered input is cast to ITestResult; an input of another type would throw
      // ClassCastException here.
      results.add( (ITestResult)input );
    }
    return results;
  }

  /**
   * Always enabled, reports no exclusions, and scopes only resources whose type is TEST_RESULT.
   */
  private static final class ExecutionFilter implements IExcludeFilter<IJtestResource>
  {
    static final ExecutionFilter INSTANCE = new ExecutionFilter();

    @Override
    public int getNumberOfExcluded()
    {
      return 0;
    }

    @Override
    public boolean isEnabled()
    {
      return true;
    }

    @Override
    public boolean isScoped( IJtestResource testable )
    {
      return IJtestResource.TYPE.TEST_RESULT.equals( testable.getType() );
    }
  }

  /**
   * Keeps merged lists of coverage files from one project.
   */
  public static class CoverageFiles
  {
    /**
     * Public mutable lists that getRuntimeAndMetadataFiles fills directly.
     */
    public final List<File> metadata = new ArrayList<>();
    public final List<File> runtime  = new ArrayList<>();

    public List<File> getAllFiles()
    {
      // Builds a new list holding metadata files first, then runtime files, so changing it leaves
      // the fields untouched.
      ArrayList<File> files = new ArrayList<>();
      files.addAll( metadata );
      files.addAll( runtime );
      return files;
    }
  }
}
