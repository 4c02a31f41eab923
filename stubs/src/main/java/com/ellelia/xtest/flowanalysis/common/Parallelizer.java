/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.common;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Iterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a worker over the jobs of an iterable on as many threads as there are processors; each
 * thread takes the next job until none is left. run() returns when all jobs are done.
 */
public class Parallelizer {

  /**
   * Does one job; sWorkerId names the thread that does it.
   */
  public interface IWorker {
    void doJob( Object job, String sWorkerId );
  }

  private final Iterator<?> _jobs;
  private final IWorker _worker;

  public Parallelizer( Iterable<?> jobs, IWorker worker, IParasoftServiceContext context ) {
    _jobs = jobs.iterator();
    _worker = worker;
  }

  public void run() {
    List<Thread> threads = new ArrayList<Thread>();
    final List<RuntimeException> failures = new ArrayList<RuntimeException>();
    int iThreads = Math.max( 1, Runtime.getRuntime().availableProcessors() );
    for( int i = 0; i < iThreads; i++ ) {
      final String sWorkerId = "worker-" + i;
      Thread thread = new Thread( () -> {
        try {
          Object job;
          while( ( job = next() ) != null ) {
            _worker.doJob( job, sWorkerId );
          }
        } catch( RuntimeException e ) {
          synchronized( failures ) {
            failures.add( e );
          }
        }
      }, sWorkerId );
      threads.add( thread );
      thread.start();
    }
    for( Thread thread : threads ) {
      try {
        thread.join();
      } catch( InterruptedException e ) {
        Thread.currentThread().interrupt();
        return;
      }
    }
    if( !failures.isEmpty() ) {
      throw failures.get( 0 );
    }
  }

  private synchronized Object next() {
    return _jobs.hasNext() ? _jobs.next() : null;
  }
}
