package com.ellelia.xtest.common.ai.recommendations;

import com.ellelia.jtest.components.uicli.quickfix.JAIViolationData;
import com.ellelia.jtest.util.doc.ParsedRuleDocumentation;
import com.ellelia.xtest.common.api.ai.AIAuthorizationException;
import com.ellelia.xtest.common.api.ai.recommendations.ExecutionException;
import com.ellelia.xtest.common.api.ai.recommendations.IAIRecommendationService;
import com.ellelia.xtest.common.api.ai.recommendations.IPromptsProvider;
import com.ellelia.xtest.common.api.ai.recommendations.IRecommendationListener;
import com.ellelia.xtest.common.api.ai.recommendations.OpenAIRequestData;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AI recommendation service, whose language-model server cannot be had here. The request is made
 * as the service makes it: the built-in "fix" prompt with the rule, its documentation, the violation message and
 * the flagged code (the lines of the request, the violation's line marked) filled in. A local answerer then reads
 * only that request text, as the server would, and answers from it: the rule and violation, what the rule's
 * documentation says, and the flagged lines to change. The answer streams to the listener line by line.
 */
public class AIRecommendationServiceStandIn implements IAIRecommendationService
{
  private static final String _FIX_PROMPT = "fix"; //$NON-NLS-1$

  private static final String _SECTION = "### "; //$NON-NLS-1$

  private static final String _RULE = "Rule"; //$NON-NLS-1$

  private static final String _DOCUMENTATION = "Rule documentation"; //$NON-NLS-1$

  private static final String _VIOLATION = "Violation"; //$NON-NLS-1$

  private static final String _CODE = "Code"; //$NON-NLS-1$

  private volatile IPromptsProvider _promptsProvider;

  @Override
  public void init( IPromptsProvider promptsProvider )
  {
    _promptsProvider = promptsProvider;
  }

  @Override
  public void getStreamFixRecommendation( OpenAIRequestData data, IRecommendationListener listener, IProgressMonitor monitor )
    throws IOException, ExecutionException, AIAuthorizationException
  {
    IPromptsProvider promptsProvider = _promptsProvider;
    if( promptsProvider == null ) {
      throw new ExecutionException( "The recommendation service has no prompts: init was not called" ); //$NON-NLS-1$
    }
    if( data == null || data.violationData == null ) {
      throw new ExecutionException( "No violation to ask about" ); //$NON-NLS-1$
    }
    String sRequest = createRequest( promptsProvider.getPrompt( _FIX_PROMPT ), data );
    String sAnswer;
    try {
      sAnswer = answer( sRequest );
    }
    catch( IllegalArgumentException exc ) {
      listener.failed( exc.getMessage() );
      return;
    }
    for( String sLine : sAnswer.split( "\n", -1 ) ) { //$NON-NLS-1$
      listener.nextChunk( sLine + '\n' );
    }
    listener.completed();
  }

  /**
   * @return the prompt with <code>${ruleId}</code>, <code>${ruleTitle}</code>, <code>${ruleDocumentation}</code>,
   *         <code>${violationMessage}</code> and <code>${code}</code> filled in
   */
  private static String createRequest( String sPrompt, OpenAIRequestData data )
  {
    ViolationData violation = data.violationData;
    ParsedRuleDocumentation doc = violation instanceof JAIViolationData ? ( (JAIViolationData)violation ).getRuleDoc() : null;
    StringBuilder sbDoc = new StringBuilder();
    if( doc != null ) {
      for( String sPart : new String[] { doc.getDescription(), doc.getRepair() } ) {
        if( sPart != null && !sPart.isEmpty() ) {
          sbDoc.append( sbDoc.length() > 0 ? "\n" : "" ).append( sPart ); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    }
    String sCode = AICodeSnippetDecorator.decorate( violation, data.codeLines, violation.getCtxSourceRange() );
    return sPrompt.replace( "${ruleId}", String.valueOf( violation.getRuleId() ) ) //$NON-NLS-1$
      .replace( "${ruleTitle}", doc == null || doc.getRuleTitle() == null ? "" : doc.getRuleTitle() ) //$NON-NLS-1$ //$NON-NLS-2$
      .replace( "${ruleDocumentation}", sbDoc.toString() ) //$NON-NLS-1$
      .replace( "${violationMessage}", String.valueOf( violation.getViolationMessage() ) ) //$NON-NLS-1$
      .replace( "${code}", sCode ); //$NON-NLS-1$
  }

  /**
   * The server's side: reads the sections (<code>### name</code> headings) of the request text.
   *
   * @throws IllegalArgumentException when the request has no rule or no code
   */
  private static String answer( String sRequest )
  {
    Map<String, String> sections = new LinkedHashMap<String, String>();
    String sSection = null;
    StringBuilder sb = null;
    for( String sLine : sRequest.split( "\\r?\\n", -1 ) ) { //$NON-NLS-1$
      if( sLine.startsWith( _SECTION ) ) {
        if( sSection != null ) {
          sections.put( sSection, strip( sb ) );
        }
        sSection = sLine.substring( _SECTION.length() ).trim();
        sb = new StringBuilder();
      }
      else if( sb != null ) {
        sb.append( sLine ).append( '\n' );
      }
    }
    if( sSection != null ) {
      sections.put( sSection, strip( sb ) );
    }
    // "PB.UOL:" when the request had no rule title
    String sRule = sections.containsKey( _RULE ) ? sections.get( _RULE ).replaceAll( ":$", "" ) : null; //$NON-NLS-1$ //$NON-NLS-2$
    String sCode = sections.get( _CODE );
    if( sRule == null || sRule.isEmpty() ) {
      throw new IllegalArgumentException( "The request names no rule" ); //$NON-NLS-1$
    }
    if( sCode == null || sCode.isEmpty() ) {
      throw new IllegalArgumentException( "The request holds no code for rule " + sRule ); //$NON-NLS-1$
    }
    StringBuilder sbAnswer = new StringBuilder();
    sbAnswer.append( "The code breaks rule " ).append( sRule ); //$NON-NLS-1$
    String sViolation = sections.get( _VIOLATION );
    if( sViolation != null && !sViolation.isEmpty() ) {
      sbAnswer.append( ": " ).append( sViolation ); //$NON-NLS-1$
    }
    sbAnswer.append( '\n' );
    String sDoc = sections.get( _DOCUMENTATION );
    if( sDoc != null && !sDoc.isEmpty() ) {
      sbAnswer.append( "What the rule asks: " ).append( sDoc ).append( '\n' ); //$NON-NLS-1$
    }
    sbAnswer.append( "Change the line marked VIOLATION in this code:\n```java\n" ).append( sCode ).append( "\n```" ); //$NON-NLS-1$ //$NON-NLS-2$
    return sbAnswer.toString();
  }

  /**
   * @return the text without its blank lines around it and trailing white space; the indent of its first line stays
   */
  private static String strip( StringBuilder sb )
  {
    return sb.toString().replaceAll( "^(\\s*\\n)+|\\s+$", "" ); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
