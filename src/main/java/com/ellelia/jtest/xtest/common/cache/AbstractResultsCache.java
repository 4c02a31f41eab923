package com.ellelia.jtest.xtest.common.cache;

import com.ellelia.jtest.xtest.Logger;
import com.ellelia.xtest.common.UArrays;
import com.ellelia.jtest.xtest.common.USystem;
import com.ellelia.xtest.common.collections.MaxSizeMap;

import java.util.Arrays;
import java.util.Map;

/**
 * Caches results and keeps information about the state of the cache.
 */
public abstract class AbstractResultsCache {

  /**
   * Passing this as the timeout disables the expiry check.
   */
  public static final int NO_TIMEOUT = -1;
  
  /**
   * Constructor
   * @param maxsize max number of elements that may be stored in cache
   * @param timeout max time of keeping results in cache (in seconds or NO_TIMEOUT when must not expire)
   *        The time is counted from the value's creation to now
   */
  protected AbstractResultsCache( int maxsize, int timeout ) {
    _timeout = timeout;
    // The cache is off only when the property or environment value is exactly "OFF". Every method
    // then treats a null _results as an empty cache.
    if (!CACHE_OFF.equals(USystem.getPropOrEnv(CACHE_OFF_PROPERTY))) {
      _results = new MaxSizeMap( maxsize );
      Logger.getLogger().debug("Result cache - initialized with size: " + maxsize); //$NON-NLS-1$
    }
    else {
      _results = null;
      Logger.getLogger().debug("Result cache - off");
    }
  }

  /**
   * Placeholders are dropped too. A thread waiting on such a key then finds no entry and starts
   * its own computation.
   */
  public final void clear() {
    if (_results != null) {
      synchronized(_results) {
        _results.clear();
      }
    }
  }

  /**
   * Checks if a result is already computed for the key.
   * @param key the key to look up
   * @return true if a result is already computed for the key
   */
  public boolean containsKey(final String key) {
    if (_results == null) {
      return false;
    }
    synchronized(_results) {
      return _results.containsKey(key);
    }
  }
  /**
   * Computes or retrieves through the cache results computed from this component's input.  Equality or hash codes must not change after return.
   * 
   * @param args arguments necessary to compute the scalar result.
   * @return result computed using supplied arguments.
   * @exception InterruptedException if another thread interrupted this thread while waiting.
   * @exception IllegalStateException Recursive call in cache state.
   */
  public final Object getResult( final Object[] args ) throws Exception {
    // With the cache off, every call computes directly, with no locking and no key.
    if (_results == null || !on()) {
      return computeResult(args);
    }

    final Object key = getKey(args);
    // A null key bypasses the cache entirely.
    if (key == null) {
      return computeResult(args);
    }
    
    Object upToDateCriteria = NOT_COMPUTED;
    
    ResultInfo info;

    String sComputeReason = null;

    synchronized ( _results ) {
      // first look to see if this result has already been cached
      Object lookup = _results.get(key);

      // A placeholder owned by this thread means computeResult re-entered getResult for the same
      // key. Waiting here would block forever, so the call fails at once.
      if (lookup == Thread.currentThread()){
        throw new IllegalStateException("Recursive call to compute cache result for key: " + key); //$NON-NLS-1$
      }
      
      // wait releases the monitor while another thread computes this key. The loop re-reads the
      // entry because notifyAll wakes waiters of every key, not just this one.
      while (lookup instanceof Thread) {
        _results.wait();
        lookup = _results.get(key);
      }

      info = (ResultInfo) lookup;

      // not previously computed or not up to date
      if (info == null) {
        info = new ResultInfo();
        sComputeReason = "not cached"; //$NON-NLS-1$
      }
      else {
        // OUT_OF_DATE is the default, so an exception from upToDateCriteria forces recomputation.
        // A null criteria skips the comparison and counts as up to date.
        upToDateCriteria = OUT_OF_DATE;
        try {
          upToDateCriteria = upToDateCriteria(args);
        } catch(Exception e){
          Logger.getLogger().error(e);
        }
        if (upToDateCriteria == OUT_OF_DATE) {
          sComputeReason = "out of date"; //$NON-NLS-1$
        }
        else if (upToDateCriteria != null && !upToDateCriteria.equals(info._upToDateCriteria)) {
          sComputeReason = "out of date"; //$NON-NLS-1$
        }
      }

      if (sComputeReason == null && _timeout != NO_TIMEOUT) {
        long lCurrentTime = System.currentTimeMillis();
        // Elapsed milliseconds are converted to seconds. For example, 2500 ms * 0.001 = 2.5 s,
        // which is expired when _timeout is 2.
        float timeFromCache = (lCurrentTime - info._time) * SECONDS_IN_MILLISECOND_FLOAT;
        if (timeFromCache > _timeout) {
          sComputeReason = "expired";      //$NON-NLS-1$
        }
      }      

      if (sComputeReason == null) {
        // Same rule as for the argument criteria: an exception forces recomputation and null
        // counts as up to date.
        Object upToDateResultCriteria = OUT_OF_DATE;
        try {
          upToDateResultCriteria = upToDateCriteriaForResult(info._result);
        } catch (Exception e){
            Logger.getLogger().error(e);
        }
        if (upToDateResultCriteria == OUT_OF_DATE) {
          sComputeReason = "result is out of date"; //$NON-NLS-1$
        }
        else if (upToDateResultCriteria != null && !upToDateResultCriteria.equals(info._upToDateCriteriaForResult)) {
          sComputeReason = "result is out of date"; //$NON-NLS-1$
        }
      }

      if (sComputeReason == null) {
        return info._result;
      }
      
      // The current thread is stored as a placeholder, marking the key as being computed. Other
      // threads asking for this key wait on _results until the finally block replaces the
      // placeholder.
      _results.put(key, Thread.currentThread());
    }

    try {

      // The `finally' clause of the following block guarantees that the
      // placeholder thread entry is always replaced and waiting threads are notified.
    
      // set up the data needed to check later if the result is still valid
      if (upToDateCriteria == NOT_COMPUTED) {
        try {          
          upToDateCriteria = upToDateCriteria(args);
        } catch(Exception ex){
            Logger.getLogger().error(ex);
        }
      }
      info._result = computeResult(args);
      info._upToDateCriteria = upToDateCriteria;
      info._time = System.currentTimeMillis();
      try { 
        info._upToDateCriteriaForResult = upToDateCriteriaForResult(info._result);
      }  catch (Exception ex) {
          Logger.getLogger().error(ex);
      }
    } 
    finally {
      // Runs even if computeResult throws, so waiters are never left blocked on a placeholder. If
      // computeResult threw, the stored ResultInfo keeps the values it had before this call, and a
      // key that had no entry is removed so the next call computes it again.
      synchronized (_results) {
        if (info._time == 0L) {
          _results.remove(key);
        }
        else {
          _results.put(key, info );
        }
        _results.notifyAll();
      }
    }
    return info._result;
  }

  /** 
   * Convenience method which calls {@link #getResult} and rethrows an
   * <code>InterruptedException</code> wrapped in a <code>RuntimeException</code>.
   */
  public final Object getResultNoExceptions( final Object[] args ) {
    try {
      return getResult( args );
    }
    catch ( RuntimeException exc ) {
      throw exc;
    }
    catch ( Exception exc ) {
      throw new RuntimeException( exc );
    }
  }

  /**
   * Returns size of value cache.
   *
   * @return size of value cache.
   */
  public int getSize() {
    // Keys currently being computed are counted as well, since their placeholders are map entries.
    return _results == null ? 0 : _results.size();
  }

  //
  // template methods
  //
  
  /**
   * Computes the result from the supplied arguments.
   * 
   * @param args result arguments.
   * @return computed result.
   */
  protected abstract Object computeResult( Object[] args ) throws Exception;
  
  protected Object getKey(Object[] args){
    // A single argument is used directly as the key. Several arguments are wrapped so that keys
    // compare element by element.
    return (args.length == 1)? args[ 0 ] : new ArgsWrapper( args );
  }
  
  protected boolean on(){
    return true;
  }
  
  /**
   * Returns criteria for staleness checking of the supplied result.
   *  <p><b>NOTE: If possible implement this as a read-only operation and not as 
   * some add-up process.</b></p>
   * 
  * @param result Value to which cache-specific out-of-date criteria should be applied.
   * @return Criteria for staleness checking.  If it is not equal to the stored criteria
   * the result will be recalculated
   * 
   * @see #upToDateCriteria
   */
  protected abstract Object upToDateCriteriaForResult( Object result ) throws Exception;
  
  /**
   * Returns criteria for staleness checking of the arguments supplied to {@link #getResult}.
   *  <p><b>NOTE: If possible implement this as a read-only operation and not as 
   * some add-up process.</b></p>
  * 
   * @param args Arguments passed to get value method.
   * @return Criteria for staleness checking.  If it is not equal to the stored criteria
   * the result will be recalculated.  
   * 
   * @see #upToDateCriteriaForResult
   */
  protected abstract Object upToDateCriteria( Object[] args ) throws Exception;

  protected void remove(Object key){
    if (_results == null) {
      return;
    }
    synchronized(_results) {
      _results.remove(key);
    }
  }
  
  /**
   * Compared by identity. Subclass criteria methods return it to force recomputation.
   */
  protected static final Object OUT_OF_DATE = new Object();
  private static final String CACHE_OFF_PROPERTY = "PARASOFT_CACHE"; //$NON-NLS-1$
  private static final String CACHE_OFF = "OFF";    //$NON-NLS-1$
  private static final Object NOT_COMPUTED = new Object();

  /** Timeout for keeped results in seconds - used with timeout policy */    
  private final int _timeout;
  
  /** Storing computed values for arguments */
  private final Map<Object, Object> _results;
  
  private static final float SECONDS_IN_MILLISECOND_FLOAT = 0.001f;

  //
  // inner classes
  //

  /** <code>ResultInfo</code> .
   * Information about results stored in cache
   */
  private static final class ResultInfo 
  {

    /** Constructor
     */
    private ResultInfo() {
      _result = null;
      _time = 0L;
      _upToDateCriteria = null;
      _upToDateCriteriaForResult = null;
    }

    /** Value assosiated with arguments */
    private Object _result;

    /** Time of saving the result in cache used with timeout policy (in milliseconds) 
      outdated value - 0. <code>long</code>
      */
    private long _time;
    
    private Object _upToDateCriteria;

    private Object _upToDateCriteriaForResult;
  } // class ResultInfo

  /**
   * Argument wrapper intended for key in the results map
   */
  private static final class ArgsWrapper {

    /**
     * Constructor
     * @param args arguments wrapped to this object
     */
    private ArgsWrapper( final Object[] args ) {
      // The array is kept as given, not copied. Changing its elements after it is used as a key
      // changes the stored key's equals and hashCode.
      _args = args;
    }

    /**
     * Uses <code>Arrays.equals</code>
     * @param o another <code>ArgsWrapper</code> to be compared
     * @return <code>true</code> if <code>ArgsWrapper</code>
     * <code>o</code> holds the same arguments as this <code>ArgsWrapper</code>
     */
    @Override
    public boolean equals( final Object o ) {
      if (!(o instanceof ArgsWrapper)) {
        return false;
      }
      return Arrays.equals(_args, ((ArgsWrapper) o)._args );
    }

    /**
     * Uses hashCode of all arguments
     * @return the hash code computed from all arguments held by this <code>ArgsWrapper</code>
     */
    @Override
    public int hashCode() {
      return UArrays.hashCode(_args);
    }

    /** Wrapped arguments. <code>Object[]</code> */
    private final Object[] _args;
  } // class ArgsWrapper
} // class AbstractResultsCache
