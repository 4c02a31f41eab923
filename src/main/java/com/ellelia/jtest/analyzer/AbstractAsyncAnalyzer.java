/*
 * Turns a lazily read input sequence into a lazily produced sequence of results. Accepted inputs
 * are pulled in groups, each group's callables run on a fixed thread pool, and the results they
 * yield are queued. attachAnalyzer stores the input iterator and returns a single-use iterable
 * whose hasNext drives fill, which reads only as much input as it needs to make the queue
 * non-empty. Subclasses supply the group size, thread count, filtering, callable creation and
 * result expansion. They also get hooks before the first pull, after each callable, after each
 * executed group and once the results run out.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.common.logging.IJtestLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class AbstractAsyncAnalyzer<T, R, V> implements IJtestLogger {


  /**
   * The input iterator is kept in one field shared by every iterable this method returns, so each
   * call replaces the source that fill reads from.
   */
  public Iterable<R> attachAnalyzer( Iterable<T> input_ )
  {
    _iterator = input_.iterator();
    return new IterableResults();
  }


  protected abstract int getParallelThreadAmount();


  protected abstract int getGroupSize();


  protected abstract boolean accept( T input_ );


  protected abstract Collection<Callable<V>> createGroup( List<T> group_ );


  protected abstract R[] provideIterableResults( V result_ );


  protected abstract void callableProcessed( Callable<V> callable_, V result_, long period_ );


  protected abstract void inputSkipped( T input_ );


  protected abstract void preAnalyze();


  protected abstract void postGroup();


  protected abstract void postAnalyze();


  /**
   * Loops until the queue holds at least one result or the input is exhausted, so a group that
   * yields nothing just leads to the next group.
   */
  private void fill( Queue queue_ )
  {
    while( queue_.isEmpty() && _iterator.hasNext() ) {
      ArrayList<T> cGroup = new ArrayList<T>();

      while( _iterator.hasNext() ) {
        T input = _iterator.next();
        if( !accept( input ) ) {
          inputSkipped( input );
        } else {
          cGroup.add( input );
          // The group size is read after every addition. With size 3 and inputs a, b (rejected),
          // c, d, e, the group is [a, c, d], b goes to inputSkipped, and e waits for the next
          // pass.
          if( cGroup.size() >= getGroupSize() ) {
            break;
          }
        }
      }

      // The group may be empty when every remaining input was rejected; createGroup still receives
      // it.
      Collection<Callable<V>> cCallableGroup = createGroup( cGroup );
      
      // When createGroup returns null or no callables, no pool is created and postGroup is not
      // called for that group.
      if( cCallableGroup != null && cCallableGroup.size() > 0 ) {
        ArrayList<Callable<V>> cToExecute = new ArrayList<Callable<V>>();
        for( Callable<V> callable : cCallableGroup ) {
          cToExecute.add( new CallableWrapper( callable ) );
        }
  
        ExecutorService executor = null;
        try {
          // A new pool is created for each group and shut down in the finally block.
          // newFixedThreadPool throws IllegalArgumentException unless the thread amount is
          // positive.
          executor = Executors.newFixedThreadPool( getParallelThreadAmount() );
          // The timeout is effectively unbounded, so invokeAll waits for every callable. Futures
          // come back in submission order, so results are queued in group order.
          List<Future<V>> cFuture = executor.invokeAll( cToExecute, Long.MAX_VALUE, TimeUnit.NANOSECONDS );
          for( Future<V> future : cFuture ) {
            try {
              // A callable that threw surfaces here as ExecutionException; it is logged, its
              // results are dropped, and the remaining futures still contribute.
              // provideIterableResults must return an array, since the loop iterates it directly.
              for( R result : provideIterableResults( future.get() ) ) {
                queue_.add( result );
              }
            }
            catch( ExecutionException exc ) {
              error( exc );
            }
          }
        }
        catch( InterruptedException exc ) {
          // Interruption logs the exception, restores the thread's interrupt flag and leaves fill
          // with whatever results were already queued; hasNext then finishes if the queue is
          // empty.
          error( exc );
          Thread.currentThread().interrupt();
          break;
        }
        finally {
          if( executor != null ) {
            executor.shutdown();
          }
          // Runs after every group that reached execution, including an interrupted one.
          postGroup();
        }
      }
    }
  }
  
  /**
   * Acts as both the iterable and its own iterator, so iterator() succeeds only once.
   */
  private class IterableResults implements Iterable<R>, Iterator<R>
  {

    @Override
    public Iterator<R> iterator()
    {
      if( _bIteratorUsed ) {
        throw new IllegalStateException( "Iterator is already used!" );
      }
      _bIteratorUsed = true;
      return this;
    }

    /**
     * Synchronized so that only one caller drives fill at a time. preAnalyze runs on the first
     * call that finds the queue empty, and postAnalyze runs once, when fill leaves the queue
     * empty; after that, no more input is read.
     */
    @Override
    public synchronized boolean hasNext()
    {
      if( _bFinished ) {
        return false;
      }
      if( _queue.isEmpty() ) {
        if( !_bStarted ) {
          _bStarted = true;
          preAnalyze();
        }
        fill( _queue );
      }
      boolean bEmpty = _queue.isEmpty();
      if( (!_bFinished) && bEmpty ) {
        _bFinished = true;
        postAnalyze();
      }
      return !bEmpty;
    }

    @Override
    public R next()
    {
      // Returns null instead of throwing NoSuchElementException once the results are exhausted.
      return hasNext() ? _queue.poll() : null;
    }

    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    private boolean          _bIteratorUsed = false;
    private LinkedList<R>    _queue         = new LinkedList<R>();
    private boolean          _bStarted      = false;
    private boolean          _bFinished     = false;

  }
  
  private class CallableWrapper implements Callable<V>
  {
    private CallableWrapper(Callable<V> callable_)
    {
      _callable = callable_;
    }
    
    @Override
    public V call() throws Exception
    {
      // Measures the wrapped call in wall-clock milliseconds on the pool thread. If the call
      // throws, callableProcessed is not reached.
      long beginTime = System.currentTimeMillis();
      V result = _callable.call();
      long period = System.currentTimeMillis() - beginTime;
      callableProcessed( _callable, result, period );
      return result;
    }
    
    private final Callable<V> _callable;
  }


  private Iterator<T> _iterator = null;


}
