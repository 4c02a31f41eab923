package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.xtest.results.violations.AbstractCodingStandardsViolation;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.results.api.ResultLocation;

/**
 * RuleWizard Violation
 */
public class RuleWizardViolation extends AbstractCodingStandardsViolation
{

  private String _sMessage;
  private final int _startPosition;
  private final int _length;
  private String _sNamespace = "";

  private String _sRuleId;

  /**
   * Construct a violation. Allow to set java source.
   */
  public RuleWizardViolation( final String sRuleId,
                              final IXASTNode node,
                              final INodeLocation nodeLocation,
                              final String message )
  {
    // Start position, length and resource all come from the AST node.
    this( sRuleId, "java", new ResultLocation( node.getResource(), createSourceRange( nodeLocation ) ), message, node.getStartPosition(), node.getLength(), node.getResource() );
  }

  /**
   * Constructs a property violation.
   * @param sRuleId current rule ID
   * @param node property node
   * @param nodeLocation source location information
   * @param message violation message
   */
  public RuleWizardViolation( final String sRuleId,
                              final IXPropNode node,
                              final INodeLocation nodeLocation,
                              final String message )
  {
    // The resource comes from the node's property file rather than the node itself.
    this( sRuleId,
          "prop",
          new ResultLocation( node.getPropertyFile().getResource(), createSourceRange( nodeLocation ) ),
          message,
          node.getStartPosition(),
          node.getLength(),
          node.getPropertyFile().getResource() );
  }

  /**
   * Constructor based on parser type
   * @param sRuleId current rule ID
   * @param iFile file of the violation
   * @param sLanguageName Language
   * @param line Line number
   * @param length length
   * @param sMessage message
   */
  public RuleWizardViolation( final String sRuleId,
                              final IFile iFile,
                              final String sLanguageName,
                              final int line,
                              final int length,
                              final String sMessage )
  {
    // Line-only violation: start position -1 and length 0 are stored, and the location holds just
    // the line.
    this( sRuleId, sLanguageName, new ResultLocation( iFile, line ), sMessage, -1, 0, iFile );
  }

  private RuleWizardViolation( final String sRuleId,
                               final String sLanguageName,
                               final ResultLocation location,
                               final String sMessage,
                               final int startPosition,
                               final int lenght,
                               final IFile ifile )
  {
    // The superclass gets the message as given, while getMessage returns the trimmed copy.
    super( "com.ellelia.jtest.standards.checkers.rulewizard", sLanguageName, location, sMessage );
    this._sMessage = trimMessage( sMessage );
    this._sRuleId = sRuleId;
    _startPosition = startPosition;
    _length = lenght;
    // ifile must be non-null, since the namespace is read from it.
    this._sNamespace = ifile.getNamespace();
  }

  /**
   * @return namespace
   */
  public String getNamespace()
  {
    return _sNamespace;
  }

  public int getLength()
  {
    return _length;
  }

  public String getMessage()
  {
    return _sMessage;
  }

  public String getRuleId()
  {
    return _sRuleId;
  }

  public int getStartPosition()
  {
    return _startPosition;
  }

  /**
   * Prepare message by eliminating the end dot.
   * @param sMessage message to trim
   * @return message without the trailing dot
   */
  private String trimMessage( final String sMessage )
  {
    // Removes one trailing dot only, so "Wait..." becomes "Wait..". Null is returned unchanged.
    String sResult = sMessage;
    if( sMessage != null && sMessage.endsWith( "." ) ) {
      sResult = sMessage.substring( 0, sMessage.length() - 1 );
    }
    return sResult;
  }

  private static ISourceRange createSourceRange( final INodeLocation nodeLocation )
  {
    // Only the start offset is lowered by one, clamped at 0: offset 5 becomes 4, and 0 stays 0.
    // The end offset is passed through as is.
    int iStartLineOffset = nodeLocation.getStartLineOffset() - 1;
    if( iStartLineOffset < 0 ) {
      iStartLineOffset = 0;
    }
    return new SourceRange( nodeLocation.getStartLine(), iStartLineOffset, nodeLocation.getEndLine(), nodeLocation.getEndLineOffset() );
  }

}
