package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.common.basic.util.UJGlob;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticRulesAnalyzerPreferences;
import com.ellelia.jtest.standards.api.rules.IJtestRule;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.filter.TokensMismatchAffectedRules;
import com.ellelia.jtest.standards.rules.framework.java.exception.JtestRuleCompilationErrorException;
import com.ellelia.jtest.standards.rules.framework.java.exception.JtestRuleException;
import com.ellelia.jtest.standards.rules.framework.java.util.RegExpValidator;
import com.ellelia.jtest.util.ExecutionException;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;
import com.ellelia.xtest.results.api.IResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Abstract rule class.<br>
 * This class supplies rule framework.
 *
 * @param <T> Basic type
 * @param <U> Unit type
 */
public abstract class JtestRule<T extends INode, U extends IParsedUnit>
    implements IJtestRule<T, U>, IJtestLogger
{

  protected static final Profiler RULE_STATS_PROFILER = Profiler.getProfiler( "staticanalysis.profiler.id" );
  private static final int[] EMPTY_INT_ARR = new int[] {};
  protected static final int
                             ALL_TYPES = -99999,
                             ALL_AST_TYPES = -99998,
                             ALL_XAST_TYPES = -99997;
  /**
   * Immutable: adding to NO_ERROR throws UnsupportedOperationException.
   */
  @SuppressWarnings("unchecked")
  protected static final List<IJtestError> NO_ERROR = Collections.EMPTY_LIST;
  /**
   * Shared immutable empty result. Callers cannot add to it.
   */
  private static final List<IResult> EMPTY_ERROR = Collections.emptyList();


  /**
   * Filled during one run. It is cleared both before and after each run.
   */
  private final List<IJtestError> _errors = new ArrayList<>();

  /**
   * Holds a map only while a run is in progress. Outside a run, the cross-rule get and set do
   * nothing.
   */
  private Map<String, Object> _globalAttributes;

  protected IFile _file; // file currently under analysis

  private IStaticRulesAnalyzerPreferences _rp = null;

  protected IParsedUnitWrapper<U> _nodeWrapper;
  private final JtestRuleTemplate _ruleTemplate;
  private IJtestApplicationContext _context = null;
  private boolean _bTestModeOn = false;


  /**
   * Construct rule with template.<br>
   * For internal use only.
   * 
   * @param ruleTemplate rule template.
   */
  protected JtestRule( final JtestRuleTemplate ruleTemplate ) {
    _ruleTemplate = ruleTemplate;
  }


  public String getCategoryId() {
    return _ruleTemplate.getCategory();
  }


  /**
   * Get attribute for cross-rule mapping.<br>
   * Attribute was stored by {@link #setCrossRuleAttribute(String, Object)}
   * 
   * @param key Key
   * @return Stored value for key. If the key doesn't exist returns <code>null</code>
   */
  public final Object getCrossRuleAttribute( final String key ) {
    // Returns null outside a run or for a null key.
    if( ( _globalAttributes == null ) || ( key == null ) ) {
      return null;
    }
    return _globalAttributes.get( key );
  }


  /**
   * Get rule violation message.<br>
   * Get message of rule violation by index.
   * 
   * @param index message index.
   * @return message.
   */
  public String getErrorMessage( @Nonnegative final int index ) {
    return getErrorMessage( index, JtestRuleTemplate.EMPTY_OBJECT_ARRAY );
  }


  /**
   * Get rule violation message with parameters.<br>
   * Get message of rule violation by index and set parameters.<br>
   * If the message contains parameters writing {{@literal <n>}}, parameters would be replaced with
   * corresponding item in argument list.
   * 
   * @param indexParam message index.
   * @param args message parameters.
   * @return message.
   */
  public String getErrorMessage( @Nonnegative final int indexParam, @Nonnull final Object... args ) {
    // Indices start at 1. Zero or a negative index is treated as 1, so getErrorMessage(0) equals
    // getErrorMessage(1).
    int index = indexParam <= 0 ? 1 : indexParam;
    final String sMessage = _ruleTemplate.getMessage( index, args );
    // A missing message index throws instead of yielding an empty message.
    if( sMessage == null ) {
      throw new IllegalArgumentException( new StringBuilder( "Cannot find message index for rule:" )
                                                .append( getInternalId() ).toString() );
    }

    return trimmLastDot( sMessage );
  }


  private static String trimmLastDot( final String sMessage ) {
    // Drops one trailing period but keeps an ellipsis. "Avoid x." becomes "Avoid x", "Wait..." is
    // unchanged, "a.." becomes "a.".
    if( sMessage.endsWith( "." ) && !sMessage.endsWith( "..." ) ) {
      return sMessage.substring( 0, sMessage.length() - 1 );
    }
    return sMessage;
  }


  /**
   * Get File being analyzed by the rule.
   * 
   * @return The file.
   */
  public IFile getFile() {
    return _file;
  }


  /**
   * Get the name of the file being analyzed by the rule.
   * 
   * @return File name.
   */
  final public String getFileName() {
    // Throws NullPointerException before the first run has set _file.
    return _file.getName();
  }


  /**
   * Get formatter settings.
   * 
   * @return IFormattingPreferences.
   */
  public IFormattingPreferences getFormatterSettings() {
    // _rp stays null until setPreference is called.
    return _rp.getFormattingSettings();
  }


  /**
   * Get id of the rule.
   * 
   * @return id
   */
  public String getId() {
    return _ruleTemplate.getCompleteId();
  }


  /**
   * This method was renamed to {@link #getId()}<br>
   * declared to be compatible with previous version only
   * 
   * @return rule id
   * @see #getId()
   */
  @Deprecated
  public String getInternalId() {
    return getId();
  }


  public String getParameterKey( final String sParamKey ) {
    // The key is the rule id, a dot, then the parameter: id "R" and "max" give "R.max". A null id
    // becomes "null".
    return new StringBuilder( String.valueOf( this.getId() ) ).append( "." ).append( sParamKey ).toString();
  }


  /**
   * Get position of node in Node parsed by the rule.
   * 
   * @param node Node to get position
   */
  abstract public ErrorPosition getPosition( INode node );


  @Override
  final public IStaticRulesAnalyzerPreferences getPreference() {
    return _rp;
  }


  public final T getPreviousNode( final int[] types, final int[] ignore_types, final int sp ) {
    return getPreviousOrNextNode( types, ignore_types, sp, true );
  }


  public final T getPreviousNode( final int[] types, final int[] ignore_types, final T node ) {
    return getPreviousOrNextNode( types, ignore_types, node, true );
  }


  public JtestRuleTemplate getRuleTemplate() {
    return _ruleTemplate;
  }


  /**
   * Get severity of the rule.
   * 
   * @return Rule severity.
   */
  public int getSeverity() {
    return _ruleTemplate.getRuleSeverity();
  }


  /**
   * Searches the nodes thats starts at a specified position.<br>
   * Use for searching node that starts in a specified node.
   * 
   * @param types Types for searching.
   * @param ignore_types Types will be ignored.
   * @param sp Search position.
   * @return Nodes that starts at a specified position.
   */
  public Collection<T> getSubNodes( final int[] types, final int[] ignore_types, final int sp, final int len ) {
    // Searches the whole parsed unit by position. Returns an empty list when there is no parsed
    // unit.
    final T node_page = getParsedUnit();
    if( node_page != null ) {
      return getNodeLookup().getSubNodes( types, ignore_types, node_page, sp, len );
    }

    return Collections.emptyList();
  }


  /**
   * Get sub nodes of a specified node.<br>
   * Searching sub nodes of a node.
   * 
   * @param types Types for searching.
   * @param ignore_types Types will be ignored.
   * @param node Specify a node.
   * @return Sub nodes.
   */
  public final Collection<T> getSubNodes( final int[] types, final int[] ignore_types, final T node ) {
    // A null lookup is logged and gives an empty result instead of an exception.
    INodeLookup<T, U> lookup = getNodeLookup();
    if( lookup == null ) {
      error( new StringBuilder( "INodeLookup cannot be null in rule: " ).append( getId() ).toString() );
      return Collections.emptyList();
    }
    return lookup.getSubNodes( types, ignore_types, node );
  }


  /**
   * Get title of the rule.
   * 
   * @return Title.
   */
  public String getTitle() {
    return _ruleTemplate.getHeader();
  }


  /**
   * Initialize the rule.
   */
  public void init() {}


  /**
   * Run the rule.
   * 
   * @param file Target file.
   * @param rp Preference.
   * @param global_attributes Global attributes
   * @param node Target Node.
   * @return Reported error.
   * @throws Exception Execution error.
   */
  public List<IResult> run( final IFile file,
                            final IStaticAnalyzerPreferences rp,
                            final Map<String, Object> global_attributes,
                            final IParsedUnitWrapper<U> node,
                            final IAnalyzerInfo analyzer ) throws Exception {
    // Must be stored before startRun so that cross-rule attributes work during build and run0.
    // startRun clears it again in finally.
    _globalAttributes = global_attributes;
    return startRun( file, global_attributes, node, analyzer );
  }


  /**
   * Set attribute for storing data between rules.<br>
   * If the attributes already exists then replace existing value.
   * 
   * @param key Key
   * @param value Value
   */
  public final void setCrossRuleAttribute( final String key, final Object value ) {
    // Null keys and values are ignored, so storing null cannot remove an entry.
    if( ( _globalAttributes == null ) || ( key == null ) || ( value == null ) ) {
      return;
    }
    _globalAttributes.put( key, value );
  }


  /**
   * The method called to set properties for running.
   * 
   * @param rp Property.
   */
  public void setPreference( final IStaticRulesAnalyzerPreferences rp ) {
    _rp = rp;
  }


  /**
   * Package-private: only classes in this package add errors.
   */
  final void addError( final IJtestError error ) {
    _errors.add( error );
  }


  /**
   * Build node.<br>
   * This method is called from <code>startRun()</code>
   * 
   * @param head_node head node of the tree.
   */
  abstract protected void build( final Node<T, U> head_node );


  /**
   * Cleanup the rule.
   */
  protected void cleanup() {}


  public final Object getNextNode( final int[] types,
                                   final int[] ignore_types,
                                   final int sp ){
    return getPreviousOrNextNode( types, ignore_types, sp, false );
  }


  public final T getNextNode( final int[] types,
                              final int[] ignore_types,
                              final T node ) {
    return getPreviousOrNextNode( types, ignore_types, node, false );
  }


  public final Collection<T> getNodes( final int[] types, final int[] ignore_types, final int sp, final int len ) {
    T node_page = getParsedUnit();
    if( node_page != null ) {
      return getNodeLookup().getNodes( types, ignore_types, node_page, sp, len );
    }
    return Collections.emptyList();
  }


  public final Collection<T> getNodes( final int[] types, final int[] ignore_types, final T node ) {
    INodeLookup<T, U> lookup = getNodeLookup();
    if( lookup == null ) {
      error( new StringBuilder( "INodeLookup cannot be null in rule: " ).append( getId() ).toString() );
      return Collections.emptyList();
    }
    return lookup.getNodes( types, ignore_types, node );
  }


  abstract protected ICollectorData<T, U> getCollectorData();


  /**
   * Get a first type of node.<br>
   * When run the rule, run method finds first type of node from root node using this method.<br>
   * If run cannot find first type of node from root node then there is no searching.
   * 
   * @return A first type of node.
   */
  abstract protected int[] getHeadNodeTypes();


  /**
   * Get node lookup
   * 
   * @return node lookup
   */
  abstract protected INodeLookup<T, U> getNodeLookup();


  /**
   * Get a node parsed by the rule.
   * 
   * @return Target to place warning
   */
  abstract protected T getParsedUnit();


  /**
   * Main process of rule.
   * 
   * @param global_attributes Global attributes
   * @param head_node Head node of tree that contains CompilationUnit.
   */
  protected void run0( final Map<String, Object> global_attributes, final Node<T, U> head_node ) throws Exception {
    // The default processes the whole parsed unit from the head node.
    head_node.run( (T)_nodeWrapper.getParsedUnit() );
  }


  @SuppressWarnings("unused")
  abstract protected IResult toJtestStandardsCheckerError( String ruleId,
                                                           IFile file,
                                                           IJtestError errTemplate,
                                                           IAnalyzerInfo analyzer );


  @SuppressWarnings("unused")
  abstract protected IResult toDupCodeCheckerError( String ruleId,
                                                    IFile file,
                                                    IJtestError errTemplate,
                                                    IAnalyzerInfo analyzer );


  @SuppressWarnings("unchecked")
  private T getPreviousOrNextNode( final int[] types, final int[] ignore_types, final int sp, final boolean previous ) {
    T node_page = getParsedUnit();
    if( node_page == null ) {
      return null;
    }
    if( previous ) {
      return getNodeLookup().getPreviousNode( node_page, sp, types, ignore_types );
    }
    return getNodeLookup().getNextNode( node_page, sp, types, ignore_types );
  }


  /**
   * "Previous" searches from the node's start and "next" from its end. A negative position,
   * meaning no source position, gives null.
   */
  public final T getPreviousOrNextNode( final int[] types, final int[] ignore_types, final T node, final boolean previous ) {
    if( node == null ) {
      return null;
    }
    INodeLookup<T, U> lookup = getNodeLookup();
    if( lookup == null ) {
      error( new StringBuilder( "INodeLookup cannot be null in rule: " ).append( getId() ).toString() );
      return null;
    }
    if( previous ) {
      final int sp = node.getStartPosition();
      if( sp > -1 ) {
        return lookup.getPreviousNode( node, sp, types, ignore_types );
      }
    }
    else {
      final int ep = node.getEndPosition();
      if( ep > -1 ) {
        return lookup.getNextNode( node, ep, types, ignore_types );
      }
    }
    return null;
  }


  private List<IResult> getRuleErrors( final String sRuleId,
                                       final List<IJtestError> errors,
                                       final IAnalyzerInfo analyzer,
                                       final boolean isTokensMismatch ) {
    // LinkedHashSet keeps report order. A result equal to one already present is not added; the
    // first one stays.
    final Set<IResult> jerrors = new LinkedHashSet<>();
    // With no current file, nothing is reported.
    if( _file != null ) {
      for( IJtestError vioTemplate : errors ) {
        // A file carried by an error is used for that error only. Errors that carry no file use
        // _file.
        final IFile errFile = vioTemplate.getFile() != null ? vioTemplate.getFile() : _file;
        IResult error = null;
        if(vioTemplate.isDupCodeError()) {
          error = this.toDupCodeCheckerError(sRuleId, errFile, vioTemplate, analyzer);
        } else {
          error = this.toJtestStandardsCheckerError( sRuleId, errFile, vioTemplate, analyzer );
        }
        if( error != null ) {
          debug( new StringBuilder( String.valueOf( sRuleId ) ).append( " violation on line: " )
                                                               .append( vioTemplate.getStartLine() ).toString() );
          // The marker is added before the set insertion because attributes take part in equals
          // and hashCode. Other IResult types get no marker.
          if( isTokensMismatch && error instanceof JtestCodingStandardsViolation ) {
            ( (JtestCodingStandardsViolation)error ).addAttribute( "tokensMismatch", Boolean.TRUE.toString() );
          }
          if( !jerrors.add( error ) ) {
            debug( new StringBuilder( "Violation already added, overwriting existing one: " ).append( error ).toString() );
          }
        }
      }
    }
    final int size = jerrors.size();
    // Returns the shared empty list instead of allocating a new one.
    if( size == 0 ) {
      return EMPTY_ERROR;
    }
    return new ArrayList<>( jerrors );
  }


  @SuppressWarnings("deprecation")
  private boolean isTokensMismatchAffected() {
    // Only Java compilation units can flag a token mismatch, and only for rules listed as
    // affected.
    if( _nodeWrapper.getParsedUnit() instanceof IXCompilationUnit ) {
      if( ( (IXCompilationUnit)_nodeWrapper.getParsedUnit() ).isTokensMismatch()
          && TokensMismatchAffectedRules.isAffected( getId() ) ) {
        return true;
      }
      return false;
    }
    return false;
  }


  private void resetErrors() {
    _errors.clear();
  }


  private List<IResult> startRun( final IFile ifile,
                                  final Map<String, Object> global_attributes,
                                  final IParsedUnitWrapper<U> parsedUnit,
                                  final IAnalyzerInfo analyzer ) throws Exception {
    // Built outside the try. A failure here propagates without the cleanup in finally.
    final Node<T, U> head_node = new Node<>( getHeadNodeTypes(), this, ifile.getFileLocation().getPath() );

    PerformanceMeter meter = RULE_STATS_PROFILER.getMeter( "startRun", getInternalId() );
    try {
      resetErrors();
      meter.start();
      // build, run0 and subclasses read _file and _nodeWrapper, so both are set first.
      _file = ifile;
      _nodeWrapper = parsedUnit;
      build( head_node );
      run0( global_attributes, head_node );

      // Must run inside the try. The finally block clears _errors, so collecting afterwards would
      // return nothing.
      return getRuleErrors( getInternalId(), _errors, analyzer, isTokensMismatchAffected() );
    }
    catch( JtestRuleCompilationErrorException e ) { // compilation error
      // Compilation errors reach the caller. Other rule errors are only logged, and the run
      // returns an empty result.
      throw e;
    }
    catch( JtestRuleException e ) { // rule error
      debug( e );
    }
    catch( NoClassDefFoundError ncdfe ) { // missing classes
      warn( ncdfe.getMessage() );
    }
    catch( Throwable e ) {
      if( _file != null ) {
        error( new StringBuilder( "Unexpected error at: " ).append( ifile.getFileLocation().getPath() ).append( " file" )
                                                                                                        .toString(),
               e );
      }
      else {
        error( e );
      }
      if( _bTestModeOn ) { // only in test mode
        throw new ExecutionException( e );
      }
    }
    finally {
      // _file is left set after a run. Node.clearCollectorTable and Node.resetAllAttributes are
      // static calls on Node.
      _globalAttributes = null;
      Node.clearCollectorTable();
      Node.resetAllAttributes();
      resetErrors();
      cleanup();
      meter.stop();
    }
    // Reached only after a caught exception.
    return EMPTY_ERROR;
  }


  /**
   * Turn on test mode.<br>
   * Use for test only.
   */
  public void setTestModeOn() {
    _bTestModeOn = true;
  }


  /**
   * get test mode status
   * 
   * @return test mode status
   */
  protected boolean isTestModeOn() {
    return _bTestModeOn;
  }


  /**
   * Compatible with previous version only.
   * 
   * @return "ecl".
   */
  public static String getImplDesc() {
    return "ecl";
  }


  /**
   * Return true if binding is null.
   * 
   * @param binding binding
   * @return true or false
   */
  public static final boolean isNullBinding( final IXBinding binding ) {
    return XASTNodeUtil.isNullBinding( binding );
  }


  /**
   * Validates Glob expression.<br>
   * Converts the wildcard expression to a regular expression and validates it with {@link RegExpValidator}.
   * 
   * @param reg_exp wildcard expression
   * @param name name of rule parameter
   * @param ignore_case ignore case flag
   * @return true if expression is valid, false otherwise.
   */
  public static boolean isValidGlobExp( final String reg_exp, final String name, final boolean ignore_case ) {
    // Converts the glob to a Perl5 regex, then validates it. A null expression throws
    // NullPointerException.
    final String regExp = UJGlob.globToPerl5( reg_exp.toCharArray() );
    return isValidRegExp( regExp, name, ignore_case );
  }


  /**
   * Compatible with previous version only.
   * 
   * @return regular expression is valid or not.
   * @see RegExpValidator#isValidRegExp(String, String, boolean)
   */
  public final static boolean isValidRegExp( final String reg_exp, final String name, final boolean ignore_case ) {
    return RegExpValidator.isValidRegExp( reg_exp, name, ignore_case );
  }


  /**
   * Make array of {@link IJtestError}
   * 
   * @param error error to make error array
   * @return An array of error.
   */
  public static List<IJtestError> toJtestErrorArray( final IJtestError error ) {
    // Null gives an empty list. Otherwise the result is an immutable one-element list.
    if( error == null ) {
      return Collections.<IJtestError> emptyList();
    }
    return Collections.<IJtestError> singletonList( error );
  }


  /**
   * Make array of {@link IJtestError}
   * 
   * @param errors errors to make error array
   * @return An array of error.
   */
  public static List<IJtestError> toJtestErrorArray( final List<? extends IJtestError> errors ) {
    // Null gives an empty list. Otherwise a new list holds the same elements.
    if( errors == null ) {
      return Collections.<IJtestError> emptyList();
    }
    return new ArrayList<IJtestError>( errors );
  }


  /**
   * Get authorized context
   * 
   * @return context
   */
  public IJtestApplicationContext getContext() {
    return _context;
  }


  /**
   * Set authorized context
   * 
   * @param context context
   */
  public void setContext( final IJtestApplicationContext context ) {
    _context = context;
  }


  /**
   * Merge two array of java ASTNode types.
   * 
   * @param node1 Array of java ASTNode types.
   * @param node2 java ASTNode type.
   * @return Array of java ASTNode type.
   */
  protected static int[] mergeNodeArray( final int[] node1, final int node2 ) {
    return mergeNodeArray( node1, new int[] { node2 } );
  }


  /**
   * Merge two array of java ASTNode types.
   * 
   * @param node1 Array of java ASTNode types.
   * @param node2 Array of java ASTNode types.
   * @return Array of java ASTNode type.
   */
  protected static int[] mergeNodeArray( final int[] node1, final int[] node2 ) {
    // Null arrays count as empty, and the result is always a new array. Example: {1,2} and 3 give
    // {1,2,3}.
    return mergeNodeArray2( node1 == null ? EMPTY_INT_ARR : node1,
                            node2 == null ? EMPTY_INT_ARR : node2 );
  }


  private static int[] mergeNodeArray2( final int[] node1, final int[] node2 ) {
    // argument node1 and node2 can't be null
    final int[] merge = new int[node1.length + node2.length];
    System.arraycopy( node1, 0, merge, 0, node1.length );
    System.arraycopy( node2, 0, merge, node1.length, node2.length );
    return merge;
  }

  /**
   * <p>
   * <b>System:</b> Static Analysis
   * </p>
   * <p>
   * <b>Description:</b> Get boolean value for the specified parameter's key.
   * </p>
   * 
   * @param sKey parameter's key.
   * @return boolean value.
   */
  protected boolean getBooleanStoreValue( String sKey ) {
    // Needs preferences to be set. The key comes from getParameterKey, e.g. "R.sKey".
    return this.getPreference().getTestConfiguration().getBoolean( this.getParameterKey( sKey ) );
  }

  /**
   * <p>
   * <b>System:</b> Static Analysis
   * </p>
   * <p>
   * <b>Description:</b> Get integer value for the specified parameter's key.
   * </p>
   * 
   * @param sKey parameter's key.
   * @return integer value.
   */
  protected int getIntStoreValue( String sKey ) {
    return this.getPreference().getTestConfiguration().getInt( this.getParameterKey( sKey ) );
  }

  /**
   * <p>
   * <b>System:</b> Static Analysis
   * </p>
   * <p>
   * <b>Description:</b> Get string value for the specified parameter's key.
   * </p>
   * 
   * @param sKey parameter's key.
   * @return string value.
   */
  protected String getStringStoreValue( String sKey ) {
    return this.getPreference().getTestConfiguration().getString( this.getParameterKey( sKey ) );
  }
}
