package com.ellelia.xtest.common.ai.recommendations;

import com.ellelia.xtest.common.api.ISourceRange;

import java.util.List;
import java.util.Map;

/**
 * Writes the code of a recommendation request with the violation's notes as end-of-line comments.
 */
public final class AICodeSnippetDecorator
{
  private static final String _LINE_SEPARATOR = "\n"; //$NON-NLS-1$
  private static final String _COMMENT = " // "; //$NON-NLS-1$
  private static final String _NOTE_SEPARATOR = "; "; //$NON-NLS-1$

  private AICodeSnippetDecorator()
  {
  }

  /**
   * @param codeLines the code lines; the first is the start line of the range
   * @return the lines joined with '\n', each line with notes followed by them in a comment
   */
  public static String decorate( ViolationData violationData, List<String> codeLines, ISourceRange range )
  {
    StringBuilder sb = new StringBuilder();
    if( codeLines == null ) {
      return sb.toString();
    }
    Map<Integer, List<String>> annotations = violationData == null ? null : violationData.getAnnotations();
    int iFirstLine = range == null ? 1 : range.getStartLine();
    for( int i = 0; i < codeLines.size(); i++ ) {
      if( i > 0 ) {
        sb.append( _LINE_SEPARATOR );
      }
      sb.append( codeLines.get( i ) );
      List<String> notes = annotations == null ? null : annotations.get( iFirstLine + i );
      if( notes != null && !notes.isEmpty() ) {
        sb.append( _COMMENT ).append( String.join( _NOTE_SEPARATOR, notes ) );
      }
    }
    return sb.toString();
  }
}
