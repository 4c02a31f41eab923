package com.ellelia.xtest.common.ai.recommendations;

import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.IFlowAnalysisViolation;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IRuleViolation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Builds the line notes of a violation for a fix recommendation request.
 */
public final class AIViolationDataUtil
{
  private static final String _VIOLATION_PREFIX = "VIOLATION: "; //$NON-NLS-1$

  private AIViolationDataUtil()
  {
  }

  /**
   * Notes on the lines of the code range: the violation message on the line the violation starts
   * on and, for a flow analysis violation, the description of each path element (children
   * included) on its line. Lines outside the range and path elements in other files are left out.
   *
   * @return notes per line of the file (1-based), lines ascending
   */
  public static Map<Integer, List<String>> collectAnnotations( IRuleViolation violation, ISourceRange code )
  {
    Map<Integer, List<String>> annotations = new TreeMap<Integer, List<String>>();
    if( violation == null ) {
      return annotations;
    }
    IResultLocation location = violation.getResultLocation();
    ITestableInput input = location == null ? null : location.getTestableInput();
    if( violation instanceof IFlowAnalysisViolation ) {
      addPathElements( annotations, ( (IFlowAnalysisViolation)violation ).getPathElements(), input, code );
    }
    if( location != null && location.getSourceRange() != null ) {
      add( annotations, location.getSourceRange().getStartLine(), _VIOLATION_PREFIX + violation.getMessage(), code );
    }
    return annotations;
  }

  private static void addPathElements( Map<Integer, List<String>> annotations, IPathElement[] elements,
    ITestableInput input, ISourceRange code )
  {
    if( elements == null ) {
      return;
    }
    for( IPathElement element : elements ) {
      if( element == null ) {
        continue;
      }
      IResultLocation location = element.getLocation();
      if( location != null && location.getSourceRange() != null && element.getDescription() != null
        && isSameInput( input, location.getTestableInput() ) ) {
        add( annotations, location.getSourceRange().getStartLine(), element.getDescription(), code );
      }
      addPathElements( annotations, element.getChildren(), input, code );
    }
  }

  private static boolean isSameInput( ITestableInput input, ITestableInput other )
  {
    if( input == null || other == null ) {
      return input == other;
    }
    return input.equals( other ) || Objects.equals( input.getName(), other.getName() );
  }

  private static void add( Map<Integer, List<String>> annotations, int iLine, String sNote, ISourceRange code )
  {
    if( code != null && ( iLine < code.getStartLine() || iLine > code.getEndLine() ) ) {
      return;
    }
    List<String> notes = annotations.get( iLine );
    if( notes == null ) {
      notes = new ArrayList<String>();
      annotations.put( iLine, notes );
    }
    if( !notes.contains( sNote ) ) {
      notes.add( sNote );
    }
  }
}
