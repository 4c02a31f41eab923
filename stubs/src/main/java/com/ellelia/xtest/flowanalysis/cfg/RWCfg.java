/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg;

import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.element.CatchBlock;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.IControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.JumpInFlow;
import com.ellelia.xtest.flowanalysis.cfg.element.ReturnStatement;
import com.ellelia.xtest.flowanalysis.cfg.element.ThrowStatement;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.CatchBlockParameterScope;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.UModelGeneralType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A graph fragment under construction. Besides its leader and its open ends it keeps what is still
 * pending when the fragment is done: the elements that may throw with no handler around them yet,
 * and the returns. A try statement resolves these for its own part; the method's graph sends the
 * rest to its exit. A finally block is copied for each way it is left (normal, exceptional,
 * return, each break or continue that leaves the try statement), so that every path through it
 * leaves the way it came in.
 */
public class RWCfg implements IRWCfg {

  private final CfgBuilder _builder;
  private ControlFlowElement _leader;
  private List<ControlFlowElement> _openEnds = new ArrayList<ControlFlowElement>();
  private final Set<ControlFlowElement> _elements = new LinkedHashSet<ControlFlowElement>();
  private final List<ControlFlowElement> _throwers = new ArrayList<ControlFlowElement>();
  private final List<ControlFlowElement> _returns = new ArrayList<ControlFlowElement>();
  private final Deque<TryBlock> _tryBlocks = new ArrayDeque<TryBlock>();

  public RWCfg( CfgBuilder builder ) {
    _builder = builder;
  }

  /**
   * A fragment of one element.
   */
  public static RWCfg oneElement( CfgBuilder builder, ControlFlowElement element ) {
    RWCfg result = new RWCfg( builder );
    result._leader = element;
    result._elements.add( element );
    if( element.isFallThrough() ) {
      result._openEnds.add( element );
    }
    if( element.mayThrow() ) {
      result._throwers.add( element );
    }
    if( element instanceof ReturnStatement ) {
      result._returns.add( element );
    }
    return result;
  }

  @Override
  public void append( IRWCfg graph ) {
    RWCfg fragment = (RWCfg)graph;
    if( _tryBlocks.isEmpty() ) {
      appendDirect( fragment );
    } else {
      _tryBlocks.peek()._current.appendDirect( fragment );
    }
  }

  @Override
  public void append( ControlFlowElement element ) {
    append( oneElement( _builder, element ) );
  }

  private void appendDirect( RWCfg fragment ) {
    if( fragment._leader != null ) {
      if( _leader == null ) {
        _leader = fragment._leader;
      } else {
        for( ControlFlowElement end : _openEnds ) {
          end.addSuccessor( fragment._leader );
        }
      }
      _openEnds = new ArrayList<ControlFlowElement>( fragment._openEnds );
    }
    _elements.addAll( fragment._elements );
    _throwers.addAll( fragment._throwers );
    _returns.addAll( fragment._returns );
  }

  @Override
  public ControlFlowElement getLeader() {
    return _leader;
  }

  @Override
  public void setLeader( ControlFlowElement element ) {
    _leader = element;
    _elements.add( element );
    _openEnds.clear();
  }

  /**
   * Makes the element (a break) leave this fragment where its open ends do.
   */
  public void addOpenEnd( ControlFlowElement element ) {
    _openEnds.add( element );
  }

  /**
   * Makes the open ends of the fragment (whose leader is reached by explicit edges) the open ends
   * of this one.
   */
  public void replaceOpenEnds( RWCfg fragment ) {
    _openEnds = new ArrayList<ControlFlowElement>( fragment._openEnds );
    _elements.addAll( fragment._elements );
  }

  /**
   * Takes in a fragment whose leader is reached by explicit edges: its elements, and its open ends
   * besides those of this one.
   */
  public void absorb( RWCfg fragment ) {
    _openEnds.addAll( fragment._openEnds );
    _elements.addAll( fragment._elements );
    _throwers.addAll( fragment._throwers );
    _returns.addAll( fragment._returns );
  }

  public List<ControlFlowElement> getOpenEnds() {
    return Collections.unmodifiableList( _openEnds );
  }

  /**
   * The elements that may still throw out of this fragment.
   */
  public List<ControlFlowElement> getPendingThrowers() {
    return Collections.unmodifiableList( _throwers );
  }

  /**
   * The returns (or the ends of finally blocks they pass) that still go to the method's exit.
   */
  public List<ControlFlowElement> getPendingReturns() {
    return Collections.unmodifiableList( _returns );
  }

  @Override
  public boolean isEmpty() {
    return _leader == null;
  }

  @Override
  @SuppressWarnings( { "unchecked", "rawtypes" } )
  public Iterator<IControlFlowElement> iterator() {
    return (Iterator)Collections.unmodifiableSet( _elements ).iterator();
  }

  @Override
  public void enterScopeBlock( IExceptionBlockSourceRangeProvider rangeProvider ) {
    _builder.enterScopeBlock( rangeProvider );
  }

  @Override
  public void leaveScopeBlock() {
    _builder.leaveScopeBlock( this, null );
  }

  @Override
  public void enterTryBlock( IExceptionBlockSourceRangeProvider rangeProvider ) {
    TryBlock tryBlock = new TryBlock( new RWCfg( _builder ) );
    _tryBlocks.push( tryBlock );
    _builder.enterBlock( tryBlock );
  }

  @Override
  public void enterCatchBlock( IModelGeneralType[] aCaughtTypes, IModelGeneralType exceptionType,
                               IExceptionBlockSourceRangeProvider rangeProvider, String sName, boolean bArtificial ) {
    TryBlock tryBlock = _tryBlocks.peek();
    tryBlock.leaveCatchScope( _builder );
    CatchBlockParameterScope scope = new CatchBlockParameterScope( _builder.getMethod(), _builder.getCurrentScope(), sName,
                                                                   exceptionType );
    _builder.enterScope( scope );
    tryBlock._bCatchScope = true;
    SourceLocation location = rangeProvider == null ? null : rangeProvider.getStartLocation();
    CatchBlock catchBlock = new CatchBlock( location, _builder.getFlagsToBeAppended(), aCaughtTypes, scope );
    RWCfg section = oneElement( _builder, catchBlock );
    tryBlock._catchBlocks.add( catchBlock );
    tryBlock._catchSections.add( section );
    tryBlock._current = section;
    _builder.replaceBlock( catchBlock );
  }

  @Override
  public void enterFinallyBlock( IExceptionBlockSourceRangeProvider rangeProvider ) {
    TryBlock tryBlock = _tryBlocks.peek();
    tryBlock.leaveCatchScope( _builder );
    tryBlock._finally = new RWCfg( _builder );
    tryBlock._current = tryBlock._finally;
    _builder.replaceBlock( tryBlock );
  }

  @Override
  public void leaveTryBlock() {
    TryBlock tryBlock = _tryBlocks.pop();
    tryBlock.leaveCatchScope( _builder );
    _builder.leaveBlock();
    append( tryBlock.compose( _builder ) );
  }

  /**
   * A copy of this finished fragment, with copies of its elements.
   */
  private RWCfg copyFragment() {
    Map<IControlFlowElement, ControlFlowElement> copies = new IdentityHashMap<IControlFlowElement, ControlFlowElement>();
    for( ControlFlowElement element : _elements ) {
      copies.put( element, element.copy( copies ) );
    }
    for( ControlFlowElement element : _elements ) {
      copies.get( element ).copyEdges( element, copies );
    }
    RWCfg result = new RWCfg( _builder );
    result._leader = copies.get( _leader );
    for( ControlFlowElement element : _elements ) {
      result._elements.add( copies.get( element ) );
    }
    for( ControlFlowElement element : _openEnds ) {
      result._openEnds.add( copies.get( element ) );
    }
    for( ControlFlowElement element : _throwers ) {
      result._throwers.add( copies.get( element ) );
    }
    for( ControlFlowElement element : _returns ) {
      result._returns.add( copies.get( element ) );
    }
    return result;
  }

  /**
   * A try statement being built: the try part, the catch blocks and the finally block, and the
   * part that appended fragments go to.
   */
  private static final class TryBlock {

    private final RWCfg _try;
    private final List<CatchBlock> _catchBlocks = new ArrayList<CatchBlock>();
    private final List<RWCfg> _catchSections = new ArrayList<RWCfg>();
    private RWCfg _finally;
    private RWCfg _current;
    private boolean _bCatchScope;

    TryBlock( RWCfg tryPart ) {
      _try = tryPart;
      _current = tryPart;
    }

    void leaveCatchScope( CfgBuilder builder ) {
      if( _bCatchScope ) {
        builder.leaveScope();
        _bCatchScope = false;
      }
    }

    RWCfg compose( CfgBuilder builder ) {
      RWCfg result = new RWCfg( builder );
      if( _try._leader == null ) {
        _try.appendDirect( oneElement( builder, builder.createNoOp( null ) ) );
      }
      result._leader = _try._leader;
      result._elements.addAll( _try._elements );
      List<ControlFlowElement> uncaught = new ArrayList<ControlFlowElement>();
      for( ControlFlowElement thrower : _try._throwers ) {
        boolean bCaught = false;
        for( int i = 0; i < _catchBlocks.size() && !bCaught; i++ ) {
          CatchBlock catchBlock = _catchBlocks.get( i );
          int match = match( thrower, catchBlock );
          if( match > 0 ) {
            thrower.addExceptionalSuccessor( catchBlock );
            bCaught = match > 1;
          }
        }
        if( !bCaught ) {
          uncaught.add( thrower );
        }
      }
      List<ControlFlowElement> normalEnds = new ArrayList<ControlFlowElement>( _try._openEnds );
      List<ControlFlowElement> returns = new ArrayList<ControlFlowElement>( _try._returns );
      for( RWCfg section : _catchSections ) {
        result._elements.addAll( section._elements );
        uncaught.addAll( section._throwers );
        normalEnds.addAll( section._openEnds );
        returns.addAll( section._returns );
      }
      if( _finally == null || _finally._leader == null ) {
        result._openEnds = normalEnds;
        result._throwers.addAll( uncaught );
        result._returns.addAll( returns );
        return result;
      }
      // the normal way through the finally block
      for( ControlFlowElement end : normalEnds ) {
        end.addSuccessor( _finally._leader );
      }
      result.takeFinallyCopy( _finally );
      result._openEnds = new ArrayList<ControlFlowElement>( _finally._openEnds );
      // the exceptional way: its end throws on
      if( !uncaught.isEmpty() ) {
        RWCfg copy = _finally.copyFragment();
        for( ControlFlowElement thrower : uncaught ) {
          thrower.addExceptionalSuccessor( copy._leader );
        }
        result.takeFinallyCopy( copy );
        result._throwers.addAll( copy._openEnds );
      }
      // breaks and continues that leave the try statement: through a copy to a jump in their place
      List<ControlFlowElement> jumps = new ArrayList<ControlFlowElement>();
      List<RWCfg> sections = new ArrayList<RWCfg>( _catchSections );
      sections.add( _try );
      for( RWCfg section : sections ) {
        for( ControlFlowElement element : section._elements ) {
          if( element instanceof JumpInFlow ) {
            jumps.add( element );
          }
        }
      }
      for( ControlFlowElement jump : jumps ) {
        JumpInFlow replacement = builder.createJumpInFlow( jump.getSourceLocation() );
        if( builder.getBreakPointDescriptorStack().replacePendingJump( (JumpInFlow)jump, replacement ) ) {
          RWCfg copy = _finally.copyFragment();
          jump.addSuccessor( copy._leader );
          copy.appendDirect( oneElement( builder, replacement ) );
          result.takeFinallyCopy( copy );
        }
      }
      // the way of the returns: its end returns
      if( !returns.isEmpty() ) {
        RWCfg copy = _finally.copyFragment();
        for( ControlFlowElement returnElement : returns ) {
          returnElement.addSuccessor( copy._leader );
        }
        result.takeFinallyCopy( copy );
        result._returns.addAll( copy._openEnds );
      }
      return result;
    }

    /**
     * 0 when the catch block cannot catch what the element throws, 1 when it may, 2 when it
     * surely does.
     */
    private static int match( ControlFlowElement thrower, CatchBlock catchBlock ) {
      IModelGeneralType thrownType = null;
      if( thrower instanceof ThrowStatement && ((ThrowStatement)thrower).getThrownValue() != null ) {
        thrownType = ((ThrowStatement)thrower).getThrownValue().getType();
      }
      int result = 0;
      for( IModelGeneralType caughtType : catchBlock.getCaughtTypes() ) {
        if( caughtType == null ) {
          result = Math.max( result, 1 );
        } else if( "java.lang.Throwable".equals( caughtType.getName() ) ) {
          return 2;
        } else if( thrownType == null ) {
          result = Math.max( result, 1 );
        } else if( UModelGeneralType.isAssignableFrom( caughtType, thrownType ) ) {
          return 2;
        } else if( UModelGeneralType.isAssignableFrom( thrownType, caughtType ) ) {
          result = Math.max( result, 1 );
        }
      }
      return result;
    }
  }

  private void takeFinallyCopy( RWCfg copy ) {
    _elements.addAll( copy._elements );
    _throwers.addAll( copy._throwers );
    _returns.addAll( copy._returns );
  }
}
