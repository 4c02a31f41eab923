package com.ellelia.xtest.common.iterators;

import com.ellelia.xtest.common.filters.ITypedFilter;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Processes the groups of a grouping iterator in batches: up to the given number of groups are
 * taken at once, the groups that the filter accepts are processed as parallel jobs, the others in
 * the calling thread. The results keep the order of the groups.
 */
public abstract class ParallelGroupProcessingIterator<S, T> extends AbstractIterator<T>
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( ParallelGroupProcessingIterator.class );

  private final Iterator<List<S>> _groups;
  private final int _iMaxJobs;
  private final ITypedFilter<List<S>> _parallelFilter;
  private Iterator<T> _current = Collections.<T> emptyList().iterator();

  /**
   * @param iMaxJobs how many groups make a batch; less than 1 counts as 1
   * @param parallelFilter which groups are processed in parallel; null for all
   */
  protected ParallelGroupProcessingIterator( Iterator<List<S>> groups, int iMaxJobs, ITypedFilter<List<S>> parallelFilter )
  {
    _groups = groups;
    _iMaxJobs = Math.max( 1, iMaxJobs );
    _parallelFilter = parallelFilter;
  }

  /**
   * Processes one group; may run in any thread.
   */
  protected abstract List<T> process( List<S> group );

  /**
   * Runs the jobs and returns when all of them have ended. By default each job gets a thread.
   */
  protected void runAndWait( Runnable[] aJobs ) throws InterruptedException
  {
    Thread[] aThreads = new Thread[aJobs.length];
    for( int i = 0; i < aJobs.length; i++ ) {
      aThreads[i] = new Thread( aJobs[i], getClass().getSimpleName() + "-" + i ); //$NON-NLS-1$
      aThreads[i].start();
    }
    for( Thread thread : aThreads ) {
      thread.join();
    }
  }

  @Override
  protected T fetchNext()
  {
    while( true ) {
      while( _current.hasNext() ) {
        T next = _current.next();
        if( next != null ) {
          return next;
        }
      }
      if( !_groups.hasNext() ) {
        return null;
      }
      _current = processBatch().iterator();
    }
  }

  private List<T> processBatch()
  {
    List<List<S>> batch = new ArrayList<List<S>>( _iMaxJobs );
    while( batch.size() < _iMaxJobs && _groups.hasNext() ) {
      batch.add( _groups.next() );
    }
    final List<List<T>> results = new ArrayList<List<T>>( Collections.<List<T>> nCopies( batch.size(), null ) );
    final Throwable[] aFailures = new Throwable[batch.size()];
    List<Runnable> jobs = new ArrayList<Runnable>();
    for( int i = 0; i < batch.size(); i++ ) {
      final int iIndex = i;
      final List<S> group = batch.get( i );
      if( _parallelFilter == null || _parallelFilter.accepts( group ) ) {
        jobs.add( new Runnable() {

          @Override
          public void run()
          {
            try {
              List<T> groupResults = process( group );
              synchronized( results ) {
                results.set( iIndex, groupResults );
              }
            } catch( Throwable thr ) {
              aFailures[iIndex] = thr;
            }
          }
        } );
      } else {
        try {
          results.set( iIndex, process( group ) );
        } catch( RuntimeException e ) {
          aFailures[iIndex] = e;
        }
      }
    }
    if( !jobs.isEmpty() ) {
      try {
        runAndWait( jobs.toArray( new Runnable[jobs.size()] ) );
      } catch( InterruptedException e ) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException( "Interrupted while processing groups", e ); //$NON-NLS-1$
      }
    }
    List<T> all = new ArrayList<T>();
    synchronized( results ) {
      for( int i = 0; i < results.size(); i++ ) {
        if( aFailures[i] != null ) {
          handleFailure( aFailures[i] );
        } else if( results.get( i ) != null ) {
          all.addAll( results.get( i ) );
        }
      }
    }
    return all;
  }

  /**
   * In safe mode the results of the failed group are left out; otherwise the failure ends the
   * iteration.
   */
  private void handleFailure( Throwable thr )
  {
    if( isSafeMode() ) {
      _LOGGER.error( "Group skipped after an error in " + getClass().getName(), thr ); //$NON-NLS-1$
      return;
    }
    if( thr instanceof RuntimeException ) {
      throw (RuntimeException)thr;
    }
    if( thr instanceof Error ) {
      throw (Error)thr;
    }
    throw new IllegalStateException( thr );
  }
}
