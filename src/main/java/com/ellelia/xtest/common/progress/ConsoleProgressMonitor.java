package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;

/**
 * The top progress monitor of a run, shown on a console. Task names and details are written as
 * lines; the done part of the whole run is written each time it passes another tenth.
 * <p>
 * Each task counts the part of it that is done (0 to 1). A tick of a task of N units adds 1/N; a
 * sub task worth W units of its task adds W times its own added part to it; ending a task adds what
 * is left. Monitors may be used from several threads.
 */
public class ConsoleProgressMonitor implements IProgressMonitor
{
  private static final int _PERCENT_STEP = 10;

  private final IConsole _console;
  private final Task _root;
  private int _iLastShownPercent = 0;

  public ConsoleProgressMonitor( IConsole console )
  {
    _console = console;
    _root = new Task( null, 0, new ProgressDisplayHints() );
  }

  /**
   * @return the done part of the whole run, 0 to 1
   */
  public double getDone()
  {
    synchronized( this ) {
      return _root._dDone;
    }
  }

  @Override
  public void startTask()
  {
    _root.startTask();
  }

  @Override
  public void startTask( long lTotalWork )
  {
    _root.startTask( lTotalWork );
  }

  @Override
  public void startTask( String sName, long lTotalWork )
  {
    _root.startTask( sName, lTotalWork );
  }

  @Override
  public IProgressMonitor subTask()
  {
    return _root.subTask();
  }

  @Override
  public IProgressMonitor subTask( long lWork )
  {
    return _root.subTask( lWork );
  }

  @Override
  public void tick()
  {
    _root.tick();
  }

  @Override
  public void tick( long lWork )
  {
    _root.tick( lWork );
  }

  @Override
  public void currentDetail( String sDetail, MessageSeverity severity )
  {
    _root.currentDetail( sDetail, severity );
  }

  @Override
  public void endTask()
  {
    _root.endTask();
  }

  @Override
  public void setDisplayHints( ProgressDisplayHints hints )
  {
    _root.setDisplayHints( hints );
  }

  /**
   * Called under the lock when the done part of the run has grown.
   */
  private void rootAdvanced()
  {
    int iPercent = (int)Math.floor( _root._dDone * 100 + 1e-9 );
    if( iPercent >= _iLastShownPercent + _PERCENT_STEP ) {
      _iLastShownPercent = iPercent - iPercent % _PERCENT_STEP;
      if( !_root._hints.bHidden ) {
        _console.writeln( formatPercent( _iLastShownPercent ), _root._hints.severity );
      }
    }
  }

  private static String formatPercent( int iPercent )
  {
    return String.format( "[%3d%%]", Integer.valueOf( iPercent ) ); //$NON-NLS-1$
  }

  /**
   * One task of the tree of tasks.
   */
  private final class Task implements IProgressMonitor
  {
    private final Task _parent;
    private final long _lParentWork;
    private ProgressDisplayHints _hints;
    private String _sName = null;
    private long _lTotal = 0;
    private double _dDone = 0;
    /** The part of _dDone already passed on to the parent. */
    private double _dPropagated = 0;
    private boolean _bEnded = false;
    private long _lLastIntervalShown = System.currentTimeMillis();

    Task( Task parent, long lParentWork, ProgressDisplayHints hints )
    {
      _parent = parent;
      _lParentWork = Math.max( 0, lParentWork );
      _hints = hints;
    }

    @Override
    public void startTask()
    {
      startTask( null, 0 );
    }

    @Override
    public void startTask( long lTotalWork )
    {
      startTask( null, lTotalWork );
    }

    @Override
    public void startTask( String sName, long lTotalWork )
    {
      synchronized( ConsoleProgressMonitor.this ) {
        _sName = sName;
        _lTotal = Math.max( 0, lTotalWork );
        if( sName != null && sName.length() > 0 && !_hints.bHidden ) {
          _console.writeln( sName, _hints.severity );
        }
      }
    }

    @Override
    public IProgressMonitor subTask()
    {
      return subTask( 0 );
    }

    @Override
    public IProgressMonitor subTask( long lWork )
    {
      synchronized( ConsoleProgressMonitor.this ) {
        return new Task( this, lWork, copy( _hints ) );
      }
    }

    @Override
    public void tick()
    {
      tick( 1 );
    }

    @Override
    public void tick( long lWork )
    {
      synchronized( ConsoleProgressMonitor.this ) {
        if( _bEnded || _lTotal <= 0 || lWork <= 0 ) {
          return;
        }
        double dAdded = Math.min( 1 - _dDone, (double)lWork / _lTotal );
        advance( dAdded, !_hints.bSuppressTicks );
        showInterval();
      }
    }

    @Override
    public void currentDetail( String sDetail, MessageSeverity severity )
    {
      synchronized( ConsoleProgressMonitor.this ) {
        if( sDetail != null && !_hints.bHidden && !_hints.bSuppressAttributeChanges ) {
          _console.writeln( sDetail, severity );
        }
      }
    }

    @Override
    public void endTask()
    {
      synchronized( ConsoleProgressMonitor.this ) {
        if( _bEnded ) {
          return;
        }
        _dDone = 1;
        advance( 0, true );
        _bEnded = true;
      }
    }

    @Override
    public void setDisplayHints( ProgressDisplayHints hints )
    {
      synchronized( ConsoleProgressMonitor.this ) {
        if( hints != null ) {
          _hints = hints;
        }
      }
    }

    /**
     * Adds to the done part of this task and, when told, passes on to the parent the part not passed
     * on yet.
     */
    private void advance( double dAdded, boolean bToParent )
    {
      if( dAdded > 0 ) {
        _dDone = Math.min( 1, _dDone + dAdded );
      }
      if( _parent == null ) {
        rootAdvanced();
      } else if( bToParent ) {
        double dShare = _dDone - _dPropagated;
        _dPropagated = _dDone;
        if( dShare > 0 && _lParentWork > 0 ) {
          _parent.childAdvanced( dShare * _lParentWork );
        }
      }
    }

    /**
     * A sub task advanced by the given units of this task.
     */
    private void childAdvanced( double dUnits )
    {
      if( _bEnded || _lTotal <= 0 ) {
        return;
      }
      advance( Math.min( 1 - _dDone, dUnits / _lTotal ), !_hints.bSuppressTicks );
    }

    private void showInterval()
    {
      if( !_hints.bShowTicksInIntervals || _hints.bHidden || _sName == null || _sName.length() == 0 ) {
        return;
      }
      long lNow = System.currentTimeMillis();
      if( lNow - _lLastIntervalShown >= _hints.intervalTimeBase * 1000L ) {
        _lLastIntervalShown = lNow;
        _console.writeln( _sName + ' ' + formatPercent( (int)Math.floor( _dDone * 100 + 1e-9 ) ), _hints.severity );
      }
    }
  }

  private static ProgressDisplayHints copy( ProgressDisplayHints hints )
  {
    ProgressDisplayHints copy = new ProgressDisplayHints();
    copy.severity = hints.severity;
    copy.bHidden = hints.bHidden;
    copy.bSuppressAttributeChanges = hints.bSuppressAttributeChanges;
    copy.bSuppressTicks = hints.bSuppressTicks;
    copy.bShowTicksInIntervals = hints.bShowTicksInIntervals;
    copy.intervalTimeBase = hints.intervalTimeBase;
    return copy;
  }
}
