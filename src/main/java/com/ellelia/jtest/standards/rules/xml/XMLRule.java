package com.ellelia.jtest.standards.rules.xml;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.globals.api.GlobalsAPI;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorData;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.INodeLookup;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.exception.GlobalRuleException;
import com.ellelia.jtest.standards.rules.xml.framework.XMLCollectorData;
import com.ellelia.jtest.standards.rules.xml.framework.XMLNodeLookup;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.results.api.IResult;

/** 
 * XMLRule, superclass of all xml rules.
 */

public abstract class XMLRule extends JtestRule<IXMLNode, IXMLDocument>
{
  /*
   * These constructors are protected because this class is supposed to be extended but not instantiated by it's own. 
   */

  /**
   * The collector data, shared by all XML rules (constant).  
   */

  private static final ICollectorData<IXMLNode, IXMLDocument> XML_COLLECTOR_DATA = new XMLCollectorData();

  /**
   * The node lookup data, shared by all XML rules (constant).
   */

  private static final INodeLookup<IXMLNode, IXMLDocument> XML_NODE_LOOKUP = new XMLNodeLookup();

  /**
   * Shared among all XML rules, created on first use.
   */

  private static GlobalsAPI GLOBALS_API = null;

  /**
   * Constructor that gets as a parameter the rule template.
   * 
   * @param source The rule template.
   */
  protected XMLRule( JtestRuleTemplate source )
  {
    super( source );
  }

  /**
   * Simple wrapper to get an absolute position of a node in the current XML document.
   * 
   * @param node The XML node for which the position is calculated.
   * @return The position on the XML document.
   */

  public final ErrorPosition getPosition( INode node )
  {
    // Only XML nodes carry the start and end line and column used here. Any other INode type, or
    // null, is rejected instead of getting a position.
    if( node instanceof IXMLNode ) {
      IXMLNode xmlnode = (IXMLNode) node;
      return new ErrorPosition( xmlnode.getStartLine(), xmlnode.getStartColumn(), xmlnode.getEndLine(), xmlnode.getEndColumn() );
    }
    // Checked after instanceof because instanceof is false for null. This gives null its own
    // message instead of a NullPointerException from node.getClass().
    if( node == null ) {
      throw new IllegalArgumentException( "Argument is null" );
    }
    throw new IllegalArgumentException( "Argument is not XMLNode : " + node.getClass().getName() );
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.framework.java.JtestRule#getCollectorData()
   */
  @Override
  protected final ICollectorData<IXMLNode, IXMLDocument> getCollectorData()
  {
    // Every XML rule returns this same instance, so the collector data is not kept per rule.
    return XML_COLLECTOR_DATA;
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.framework.java.JtestRule#getNodeLookup()
   */
  @Override
  protected INodeLookup<IXMLNode, IXMLDocument> getNodeLookup()
  {
    return XML_NODE_LOOKUP;
  }

  /**
   * The getParsedUnit returns internal object that parse the checked resource. 
   * 
   * @return A parsed IXMLNode. 
   */
  @Override
  protected final IXMLNode getParsedUnit()
  {
    return _nodeWrapper.getParsedUnit();
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.framework.java.JtestRule#toJtestStandardsCheckerError(java.lang.String, com.ellelia.jtest.context.api.IFile, com.ellelia.jtest.standards.rules.framework.java.IJtestError, com.ellelia.xtest.analyzers.api.IAnalyzerInfo)
   */
  @Override
  protected IResult toJtestStandardsCheckerError( String sRuleId, IFile resource, IJtestError error, IAnalyzerInfo analyzer )
  {
    // Errors that are not JtestError produce no result, and the caller gets null.
    if( !(error instanceof JtestError) ) {
      return null;
    }

    // Only the start offset is shifted down by one; the end offset is passed unchanged. For
    // example, offsets 5 and 12 become 4 and 12.
    ResultLocation resultLocation = new ResultLocation( resource, error.getStartLine(), error.getStartLineOffset() - 1, error.getEndLine(),
        error.getEndLineOffset() );

    // The violation is tagged "xml", and the analyzer id comes from the caller.
    return new JtestCodingStandardsViolation( error.getErrorMessage(), resultLocation, resource.getNamespace(), error.getExtraMarkerAttributes(),
        sRuleId, "xml", analyzer.getId() );
  }

  /* (non-Javadoc)
   * @see com.ellelia.jtest.standards.rules.framework.java.JtestRule#toDupCodeCheckerError(java.lang.String, com.ellelia.jtest.context.api.IFile, com.ellelia.jtest.standards.rules.framework.java.IJtestError, com.ellelia.xtest.analyzers.api.IAnalyzerInfo)
   */
  @Override
  protected IResult toDupCodeCheckerError( String sRuleId, IFile resource, IJtestError error, IAnalyzerInfo analyzer )
  {
    // XML rules never produce duplicate-code results.
    return null;
  }

  /**
   * Returns the GlobalsAPI shared by all XML rules. Only rules implementing IGlobalRule may use it.
   * 
   * @return the shared GlobalsAPI
   */
  public GlobalsAPI getGlobalAPI()
  {
    // This is checked on every call, so a rule without IGlobalRule fails even after another rule
    // has created the shared instance.
    if( !(this instanceof IGlobalRule) ) {
      throw new GlobalRuleException( "No global rule trying to use GlobalsAPI. IGlobalRule interface should be add to rule declaration" );
    }
    // Created on the first call from a global rule, then reused by all XML rules.
    if( GLOBALS_API == null ) {
      GLOBALS_API = new GlobalsAPI();
    }
    return GLOBALS_API;
  }

}
