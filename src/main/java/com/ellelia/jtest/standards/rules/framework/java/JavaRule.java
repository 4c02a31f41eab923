/*
 * Specializes the generic rule base to Java XAST nodes. It supplies one collector-data object and
 * one node lookup that every Java rule shares, and it converts reported errors into
 * coding-standards or duplicate-code results. It also resolves error positions, reading the source
 * file when a node lacks column data. Rules get lazily created, class-wide access to a globals API
 * and a parser service, plus IOC helpers. The globals and IOC helpers work only for rules that
 * implement IGlobalRule or IIOCRule respectively; any other rule gets a GlobalRuleException. Each
 * instance also holds a list of setup problems, which cleanupProblems empties.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.globals.api.GlobalsAPI;
import com.ellelia.jtest.globals.api.IGlobalsAPI;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.LineInfo;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.IIOCRule;
import com.ellelia.jtest.standards.rules.framework.java.exception.GlobalRuleException;
import com.ellelia.jtest.standards.utils.ioc.IOCRulesUtil;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.jtest.xtest.results.violations.DupCodeViolation;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all Java rules.
 */

public abstract class JavaRule extends JtestRule<IXASTNode, IXCompilationUnit> 
                               implements IXNodeType, IJtestLogger  {

  /**
   * An array of key words' node type in java compilation unit
   */  
  final protected static int[] KEYWORD_NODES = new int[] { 
      -113, 
      -114, 
      -116, 
      -129,
      -130, 
      83
      };

  
  /**
   * An array of javadoc node types in java compilation unit
   */
  final protected static int[] JAVADOC_NODES = new int[] {
      29, 
      -117,  
      -118, 
      -132, 
      -131, 
      -133
      };

  // /////////////////////////////////////////////
  /**
   * An array of symbol node types in java compilation unit.
   */
  final protected static int[] SYMBOL_NODES = new int[] {
      -110, -109, 
      -108, 
      -112, 
      -111,      
      -104, -106, 
      -105, 
      -107,      
      -127
      };

  /**
   * An array of white space node types in java compilation unit.
   */ 
  final protected static int[] WHITESPACES = new int[] {
      -100,
      -101, 
      -102
      };

  /**
   * An array of white space and line node types in java compilation unit.
   */  
  final protected static int[] WHITESPACES_AND_LINE = new int[] {
      -100,
      -101, 
      -102,

      -121,
      -135      
      };

  /**
   * An array of comment node types in java compilation unit.
   */
  final protected static int[] COMMENT = new int[] {
      -120,
      -119, 
      -135,
      
      29, 
      -117,  
      -118, 
      -132, 
      -131, 
      -133     
      };

  /**
   * An array of comment node types (including line nodes) in java compilation unit.
   */ 
  final protected static int[] COMMENT_AND_LINE = new int[] {
      -121,
      
      -120,
      -119,
      -135,
      
      29, 
      -117,  
      -118, 
      -132, 
      -131, 
      -133
      };
  
  
  /**
   * Constructor for this class.
   */
  protected JavaRule(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Static, so one collector-data instance is shared by every Java rule; it keeps no per-rule
   * state.
   */
  private static final ICollectorData<IXASTNode, IXCompilationUnit> _JAVA_COLLECTOR_DATA = new JavaCollectorData();
  /**
   * Likewise, one node lookup serves all Java rules; getNodeLookup returns it and may be
   * overridden.
   */
  private static final INodeLookup<IXASTNode, IXCompilationUnit> _JAVA_NODE_LOOKUP       = new JavaNodeLookup();

  /**
   * Per-rule list. getSetupProblems returns this same list rather than a copy, so cleanupProblems
   * also empties what callers already hold.
   */
  private final List<IResult> _processProblems         = new ArrayList<IResult>();
  /**
   * Class-wide: the first global rule to call getGlobalAPI creates it, and every later global rule
   * reuses the same instance.
   */
  private static IGlobalsAPI   GLOBALS_API              = null;
  /**
   * Looked up with the context of the first rule that calls getParser, and later rules reuse it
   * whatever their own context is.
   */
  private static IParserService _PARSER_SERVICE         = null;

  public void cleanupProblems() {
    _processProblems.clear();
  }
  
  @Override
  public ErrorPosition getPosition(final INode node) {
    // A null node is logged and yields null rather than throwing.
    if (node == null) {
      error("Given node is null, cannot get position");
      return null;
    }
    IFile file = node.getResource();
    
    // Columns are recomputed from the file content only when both start and end columns are below
    // 1. If either is known, the node's own line and real-column values are used.
    if (node.getStartColumn() < 1 && node.getEndColumn() < 1) {
      ErrorPosition result = null;
      // columns are unknown, compute them from the file content
      String content = null;
      try {
        // If reading fails, the error is logged and content stays null, so control falls through
        // to the node-based position below.
        content = FileUtil.readFile(file.getFileLocation());
      }
      catch (IOException e) {
        error("Cannot get content from: " + file.getName() + " file");
      }
      if (content != null) {
        // The length includes the end position: start 10 and end 14 give a length of 5.
        final int[] position = PositionUtil.computeLinesOffsets(new LineInfo.FileInfo(file.getName(),
                                                                               content), 
                                                         node.getStartPosition(),
                                                         node.getEndPosition() - node.getStartPosition() + 1);
        // A null result from the offset computation is logged, and the method then returns null.
        if (position != null) {
          result = new ErrorPosition(position);
        } else { 
          error("Cannot compute line offset");
        }
        return result;
      } 
    } 
    // Uses the real-column accessors rather than the start and end columns tested above.
    return new ErrorPosition(node.getStartLine(),
                             node.getStartRealColumn(),
                             node.getEndLine(),
                             node.getEndRealColumn());
  }  
  
  public final List<IResult> getSetupProblems() {
    return _processProblems;
  }

  @Override
  protected final ICollectorData<IXASTNode, IXCompilationUnit> getCollectorData() {
    return _JAVA_COLLECTOR_DATA;
  }

  /**
   * @return compilation unit object for currently processed (checked) rule
   */
  protected final IXCompilationUnit getCompilationUnit() {
    // Reads the parsed unit from the inherited node wrapper, so the result reflects whichever file
    // that wrapper currently holds.
    return _nodeWrapper.getParsedUnit();
  }

  @Override
  protected INodeLookup<IXASTNode, IXCompilationUnit> getNodeLookup() {
    return _JAVA_NODE_LOOKUP;
  }

  @Override
  protected final IXASTNode getParsedUnit() {
    // Returns the same object as getCompilationUnit, cast to IXASTNode. This relies on the parsed
    // unit also being an IXASTNode; otherwise the cast throws ClassCastException.
    return (IXASTNode) _nodeWrapper.getParsedUnit();
  }
  
  /**
   * Is the given error acceptable by our converter
   */
  protected boolean isAcceptableError(IJtestError error) {
    // Subclasses may override this to accept other IJtestError types; by default only JtestError
    // instances are converted.
    return error instanceof JtestError;
  } 

  @Override
  protected final IResult toJtestStandardsCheckerError(String sRuleId, IFile resource, IJtestError error, IAnalyzerInfo analyzer) {
    // Errors that are already results are returned unchanged before the acceptability test runs,
    // so they are never dropped.
    if ( error instanceof IResult) {
      return (IResult) error;
    }

    // An unacceptable error yields null instead of a result.
    if (!isAcceptableError(error)) {
      return null;
    }

    // Only the start offset is shifted down by one, and the end offset is passed as is. For
    // example, start offset 5 and end offset 9 become 4 and 9.
    final ResultLocation resultLocation = new ResultLocation(resource,
                                                             error.getStartLine(),
                                                             error.getStartLineOffset() - 1,
                                                             error.getEndLine(),
                                                             error.getEndLineOffset());

    // Builds the violation with language id java, the resource's namespace and the error's extra
    // marker attributes.
    return new JtestCodingStandardsViolation(error.getErrorMessage(),
                                             resultLocation, resource.getNamespace(),
                                             error.getExtraMarkerAttributes(),
                                             sRuleId, "java", analyzer.getId()); //NON-NLS-1
  }
  
  @Override
  protected IResult toDupCodeCheckerError(String sRuleId, IFile resource, IJtestError error, IAnalyzerInfo analyzer) {
    // Duplicate-code conversion has no acceptability test, so any error that is not already a
    // result is converted.
    if (error instanceof IResult) {
      return (IResult) error;
    }

    // Applies the same one-off shift to the start offset as toJtestStandardsCheckerError.
    final ResultLocation resultLocation = new ResultLocation(resource,
                                                             error.getStartLine(),
                                                             error.getStartLineOffset() - 1,
                                                             error.getEndLine(),
                                                             error.getEndLineOffset());
    // Carries the error's path elements into the violation; extra marker attributes are not used
    // here.
    return new DupCodeViolation(sRuleId, analyzer.getId(), resultLocation,
                                error.getErrorMessage(), 
                                "java", error.getPathElements());   //NON-NLS-1
  }

  public static ErrorPosition makeErrorPosition(final int startLine, final int startLineOffset,
                                                final int endLine, final int endLineOffset) {
    // Static helper, so callers can build an ErrorPosition without a rule instance.
    return new ErrorPosition(startLine, startLineOffset, endLine, endLineOffset);
  }

  // ///////////////////////////////////////////////////////////////////////////
  //
  // Global variables API
  //
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns the shared globals API, created lazily.
   */
  public IGlobalsAPI getGlobalAPI() {
    // The test is on the runtime class, so only rules declared with IGlobalRule receive the API.
    if (this instanceof IGlobalRule) {
      // Created on first use and kept in the static field for every later call.
      if ( GLOBALS_API == null ) {
        GLOBALS_API = new GlobalsAPI();
      }
      return GLOBALS_API;
    }
    throw new GlobalRuleException("No global rule trying to use GlobalsAPI. IGlobalRule interface should be add to rule declaration");
  }

  /**
   * Returns the parser service, created lazily.
   */
  protected IParserService getParser() {
    if ( _PARSER_SERVICE == null ) {
      // Fetches the service through ServiceUtil using this rule's context. A null result is not
      // cached, so the next call looks it up again.
      _PARSER_SERVICE = ServiceUtil.getService( IParserService.class, getContext() );
    }
    return _PARSER_SERVICE;
  }

  /**
   * Test if given field or declaration is injected by framework.
   * 
   * @param xFragmentDeclaration the declaration to test
   * @return true when the given was injected by framework
   */
  public boolean isFieldInjectedByFramework(IXVariableDeclarationFragment xFragmentDeclaration) {
    // Only rules implementing IIOCRule may ask; the check itself is delegated to IOCRulesUtil
    // together with this rule's context.
    if (this instanceof IIOCRule) {
      return IOCRulesUtil.isFieldInjectedByFramework(getContext(), xFragmentDeclaration);
    }
    throw new GlobalRuleException("No IOC rule trying to use IOC API. IIOCRule interface should be add to rule declaration");
  }
  
  /**
   * Return qualified name of bean launched by getBean() methods call: getBean(beanName)
   * 
   * @param xMethodInvocation method invocation node
   * @return qualified name of the bean
   */
  public String getBeanQualifiedName(IXMethodInvocation xMethodInvocation) {
    // Uses the same IIOCRule guard as isFieldInjectedByFramework, but this lookup needs only the
    // invocation node, not the context.
    if (this instanceof IIOCRule) {
      return IOCRulesUtil.getBeanQualifiedName(xMethodInvocation);
    }
    throw new GlobalRuleException("No IOC rule trying to use IOC API. IIOCRule interface should be add to rule declaration");
  }
}
