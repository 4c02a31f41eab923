package com.ellelia.xtest.common.controller;

import com.ellelia.xtest.common.TestableInputUtil;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.results.api.IResult;

/**
 * The progress of one analyzer: its units are the testables given to it, counted as the analyzer
 * is done with them. With a messages provider, each {@link TestableInfo} result passing is shown as
 * a detail, and a summary is shown at the end.
 */
public class AnalyzerProgressManager extends IteratorsProgressManager<IResult>
{
  private final String _sName;
  private final AbstractProgressStats _stats;
  private final boolean _bUpdateMonitor;
  private final MessagesProvider _messages;
  private long _lItems = 0;
  private long _lInfoTestables = 0;

  /**
   * @param lTotalTestables how many testables the analyzer is given; 0 or less when not known
   * @param bUpdateMonitor false when the analyzer advances the monitor itself
   */
  public AnalyzerProgressManager( String sName, long lTotalTestables, AbstractProgressStats stats, IProgressMonitor monitor,
                                  boolean bUpdateMonitor )
  {
    this( sName, lTotalTestables, stats, monitor, bUpdateMonitor, null );
  }

  public AnalyzerProgressManager( String sName, long lTotalTestables, AbstractProgressStats stats, IProgressMonitor monitor,
                                  MessagesProvider messages )
  {
    this( sName, lTotalTestables, stats, monitor, true, messages );
  }

  private AnalyzerProgressManager( String sName, long lTotalTestables, AbstractProgressStats stats, IProgressMonitor monitor,
                                   boolean bUpdateMonitor, MessagesProvider messages )
  {
    super( monitor, lTotalTestables );
    _sName = sName;
    _stats = stats;
    _bUpdateMonitor = bUpdateMonitor;
    _messages = messages;
  }

  @Override
  protected String getTaskName()
  {
    return _sName;
  }

  /**
   * @return the time figures of the analyzer's processing
   */
  public AbstractProgressStats getStats()
  {
    return _stats;
  }

  @Override
  protected void updateMonitor()
  {
    if( _bUpdateMonitor ) {
      super.updateMonitor();
    }
  }

  @Override
  protected void elementPassed( IResult element )
  {
    if( _messages == null || !(element instanceof TestableInfo) ) {
      return;
    }
    TestableInfo info = (TestableInfo)element;
    synchronized( this ) {
      _lItems += info.getCount();
      _lInfoTestables++;
    }
    String sDetail = _messages.getDetail( info.getCount(), TestableInputUtil.getPath( info.getTestableInput() ) );
    if( sDetail != null ) {
      getMonitor().currentDetail( sDetail, MessageSeverity.LOW );
    }
  }

  @Override
  protected void finished()
  {
    if( _messages == null ) {
      return;
    }
    String sSummary;
    synchronized( this ) {
      sSummary = _messages.getSummary( _lItems, _lInfoTestables );
    }
    if( sSummary != null ) {
      getMonitor().currentDetail( sSummary, MessageSeverity.NORMAL );
    }
  }
}
