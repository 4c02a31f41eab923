/*
 * Flags getInputStream() calls that reach a variable follower before any getResponseCode() call.
 * For each variable declaration statement whose qualified name is java.net.HttpURLConnection, the
 * checker hands the first fragment and a fresh follower to StandardsUtil.followWithVariable. The
 * follower receives method invocation and assignment callbacks, tracks whether the response code
 * has been read, and collects one error per early read. The checker copies those errors into a
 * list stored under ERRORS, for the default multi-error display set in build.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports calls to getInputStream() on an HttpURLConnection variable
 * that are not preceded by a call to getResponseCode().<br>
 */
public class RCODE
    extends JavaRule
{
  /**
   * Rule id passed to the Java 7 compatibility check.
   */
  private static final String S_RULE_NAME = "PB.RE.RCODE";
  private static final String S_HTTP_URL_CONNECTION_NAME = "java.net.HttpURLConnection";
  private static final String S_URL_CONNECTION_NAME = "java.net.URLConnection";

  public RCODE( JtestRuleTemplate template )
  {
    super( template );
  }

  @Override
  protected void build( Node headNode )
  {
    headNode.setNodeChecker( new RCODEChecker() );
    headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    // variable declaration statement
    return new int[]{ IXASTNode.VARIABLE_DECLARATION_STATEMENT };
  }

  private final class RCODEChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      IXVariableDeclarationStatement xVariableStatement = (IXVariableDeclarationStatement)javanode;

      // The compatibility test runs before any type lookup; when it fails, TRUE is returned and no
      // ERRORS attribute is set.
      if( !CompatibilityChecker.isJava7Compatible( node, javanode, S_RULE_NAME ) )
      {
        return ICheckerType.TRUE;
      }

      List< JtestError > errors = new ArrayList< JtestError >();
      String xVariableQualifiedName = StandardsUtil.getQualifiedName( xVariableStatement );
      // A statement for which no qualified name is found yields no errors.
      if( xVariableQualifiedName == null )
      {
        return ICheckerType.FALSE;
      }

      // This is an exact string match, so a variable declared as URLConnection is not followed,
      // even if it is assigned an HttpURLConnection.
      if( S_HTTP_URL_CONNECTION_NAME.equals( xVariableQualifiedName ) )
      {
        ResponseCodeFollowerVariable responseCodeFollower = new ResponseCodeFollowerVariable();
        // Only the first fragment is followed, so in HttpURLConnection a = ..., b = ...; calls on
        // b are not checked. A new follower per statement keeps the flag and the error list from
        // carrying over between statements.
        StandardsUtil.followWithVariable( (IXVariableDeclarationFragment)xVariableStatement.fragments().get( 0 ), responseCodeFollower  );
        errors.addAll( responseCodeFollower.getErrors() );
      }


      if( errors.size() > 0 )
      {
        node.setAttribute( "ERRORS", errors );
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }

  private final class ResponseCodeFollowerVariable
      extends AbstractFollowerVariable
  {
    /**
     * Both keys are compared with equals against the qualified method name given to
     * methodInvocation; getInputStream is keyed by URLConnection, not HttpURLConnection.
     */
    private static final String S_RESPONSE_CODE_QUALFIED_NAME = "java.net.HttpURLConnection$getResponseCode()";
    private static final String S_INPUTSTREAM_QUALFIED_NAME = "java.net.URLConnection$getInputStream()";

    /**
     * Set once getResponseCode() is seen and cleared by every assignment, so it describes the
     * value currently being followed.
     */
    private boolean _bResponseCode = false;
    private final List<JtestError> _errors = new ArrayList< JtestError >();

    @Override
    public void assignment( IXExpression leftName, IXExpression rightHandSide )
    {
      super.assignment( leftName, rightHandSide );
      // A reassignment replaces the connection, so an earlier getResponseCode() no longer covers
      // later reads; c.getResponseCode(); c = other; c.getInputStream(); is reported.
      _bResponseCode = false;
    }

    /**
     * Returns the live list, which the checker reads after following completes.
     */
    public List<JtestError> getErrors(){
      return _errors;
    }

    @Override
    public void methodInvocation( String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation )
    {
      super.methodInvocation(sQualifiedNameMethod, xMethodInvocation);

      // Each getInputStream() seen while the flag is false adds its own error, so two reads before
      // the response code give two errors; once the flag is set, reads pass until the next
      // assignment.
      if ( S_RESPONSE_CODE_QUALFIED_NAME.equals( sQualifiedNameMethod ) ){
        _bResponseCode = true;
      } else if ( S_INPUTSTREAM_QUALFIED_NAME.equals( sQualifiedNameMethod ) && !_bResponseCode ) {
        _errors.add( new JtestError( getPosition(xMethodInvocation), getErrorMessage(1) ) );
      }
    }
  }
}
