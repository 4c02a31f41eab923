/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyzer;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IPathElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodEntering;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodExit;
import com.ellelia.xtest.flowanalysis.cfg.location.ISourceLocationTranslator;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.checker.rule.Rule;
import com.ellelia.xtest.flowanalysis.ruleengine.Violation;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.results.api.IFlowAnalysisViolation;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.ResultLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A rule's violation as a result: placed at the violation's point, with the path that leads to it
 * (one element for each source line passed, the cause marked "cause", the point "point", and the
 * elements the rule names as important "important").
 */
public class FlowAnalysisViolation implements IFlowAnalysisViolation {

  private final String _sRuleId;
  private final String _sAnalyzerId;
  private final String _sLanguageId;
  private final String _sMessage;
  private final IResultLocation _location;
  private final com.ellelia.xtest.results.api.IPathElement[] _path;
  private final int _iCauseLine;
  private final Map<String, String> _attributes = new LinkedHashMap<String, String>();

  public FlowAnalysisViolation( Rule rule, Violation violation, IPresentationProvider presentation, ITestableInput input,
                                ISourceLocationTranslator translator, ILanguageDialect dialect ) {
    _sRuleId = rule.getRuleDescription().getRuleId();
    _sAnalyzerId = rule.getAnalyzerId();
    _sLanguageId = dialect == null ? null : dialect.getId();
    _sMessage = violation.getMessage();
    IPathElement cause = presentation == null ? null : presentation.getCauseElement();
    _iCauseLine = line( cause );
    ITestableInput pointInput = input;
    SourceLocation pointLocation = location( violation.getPoint() );
    if( translator != null && pointLocation != null && translator.getTestableInput( pointLocation ) != null ) {
      pointInput = translator.getTestableInput( pointLocation );
    }
    _location = new ResultLocation( pointInput, range( pointLocation ) );
    List<com.ellelia.xtest.results.api.IPathElement> path = new ArrayList<com.ellelia.xtest.results.api.IPathElement>();
    int iLastLine = -1;
    PathElement last = null;
    List<IPathElement> elements = violation.getPathElements();
    Set<Integer> important = presentation == null ? violation.getImportantPoints() : presentation.getImportantPoints();
    for( int i = 0; i < elements.size(); i++ ) {
      IPathElement element = elements.get( i );
      SourceLocation location = location( element );
      if( location == null ) {
        continue;
      }
      if( location.getStartLine() != iLastLine ) {
        last = new PathElement( describe( element ), new ResultLocation( pointInput, range( location ) ) );
        path.add( last );
        iLastLine = location.getStartLine();
      }
      if( element == cause ) {
        last.addAttribute( "cause", "true" );
      }
      if( important.contains( Integer.valueOf( violation.getBeginningNumber() + i ) ) ) {
        last.addAttribute( "important", "true" );
      }
      if( i == elements.size() - 1 ) {
        last.addAttribute( "point", "true" );
      }
      String sComment = violation.getComments().get( violation.getBeginningNumber() + i );
      if( sComment != null ) {
        last.addAttribute( "comment", sComment );
      }
    }
    _path = path.toArray( new com.ellelia.xtest.results.api.IPathElement[path.size()] );
  }

  private static SourceLocation location( IPathElement element ) {
    IControlFlowElement cfgElement = element == null ? null : element.getCfgElement();
    return cfgElement == null ? null : cfgElement.getSourceLocation();
  }

  private static int line( IPathElement element ) {
    SourceLocation location = location( element );
    return location == null ? -1 : location.getStartLine();
  }

  private static SourceRange range( SourceLocation location ) {
    return location == null ? new SourceRange( 0 ) : new SourceRange( location.getStartLine(), location.getStartLineOffset(),
        location.getEndLine(), location.getEndLineOffset() );
  }

  private static String describe( IPathElement element ) {
    if( element instanceof MethodEntering || element instanceof MethodExit ) {
      return String.valueOf( element.getCfgElement() );
    }
    return String.valueOf( element );
  }

  int getCauseLine() {
    return _iCauseLine;
  }

  @Override
  public com.ellelia.xtest.results.api.IPathElement[] getPathElements() {
    return _path.clone();
  }

  @Override
  public String getRuleId() {
    return _sRuleId;
  }

  @Override
  public String getNamespace() {
    return _sAnalyzerId;
  }

  @Override
  public String getAnalyzerId() {
    return _sAnalyzerId;
  }

  @Override
  public String getLanguageId() {
    return _sLanguageId;
  }

  @Override
  public IResultLocation getResultLocation() {
    return _location;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public void addAttribute( String sName, String sValue ) {
    _attributes.put( sName, sValue );
  }

  @Override
  public Set<String> getAttributeNames() {
    return Collections.unmodifiableSet( _attributes.keySet() );
  }

  @Override
  public String getAttribute( String sName ) {
    return _attributes.get( sName );
  }

  @Override
  public String toString() {
    return _sRuleId + " " + _location + " " + _sMessage;
  }

  /**
   * One line of the path.
   */
  private static final class PathElement implements com.ellelia.xtest.results.api.IPathElement {

    private final String _sDescription;
    private final IResultLocation _location;
    private final Map<String, String> _attributes = new LinkedHashMap<String, String>();

    PathElement( String sDescription, IResultLocation location ) {
      _sDescription = sDescription;
      _location = location;
    }

    @Override
    public String getDescription() {
      return _sDescription;
    }

    @Override
    public IResultLocation getLocation() {
      return _location;
    }

    @Override
    public com.ellelia.xtest.results.api.IPathElement[] getChildren() {
      return new com.ellelia.xtest.results.api.IPathElement[0];
    }

    @Override
    public void addAttribute( String sName, String sValue ) {
      _attributes.put( sName, sValue );
    }

    @Override
    public String getAttribute( String sName ) {
      return _attributes.get( sName );
    }

    @Override
    public Set<String> getAttributeNames() {
      return Collections.unmodifiableSet( _attributes.keySet() );
    }

    @Override
    public Map<String, String> getAttributes() {
      return Collections.unmodifiableMap( _attributes );
    }

    @Override
    public String toString() {
      return _location.getSourceRange() + " " + _sDescription;
    }
  }
}
