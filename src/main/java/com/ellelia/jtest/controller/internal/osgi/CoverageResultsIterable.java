/*
 * Wraps an iterable of results so that each iterator returns other results at once but holds
 * dynamic coverage results in a first-in, first-out queue. Once the queue grows past its limit,
 * the oldest held item is released, and any items still queued are drained after the source is
 * used up. The limit comes from an application preference, with QUEUE_LIMIT as the fallback. Each
 * iterator() call builds a fresh SortedIterator over the same source, tagged with a numbered id.
 */
package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.common.iterators.AbstractIterator;
import com.ellelia.xtest.coverage.api.results.IDynamicCoverageInfo;
import com.ellelia.xtest.results.api.IResult;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Iterates over results, passing non-dynamic coverage results through directly and delaying
 * dynamic coverage results in a bounded queue
 */
public class CoverageResultsIterable implements Iterable<IResult>, IJtestLogger {
  /**
   * The queue iterator which does not have all processed items inside every time. It's dependent on
   * the queue limit.
   */
  public static class SortedIterator extends AbstractIterator<IResult> implements IJtestLogger {

    private final String _sInstanceId;
    private final Iterator<IResult> _original;
    private final Queue<IResult> _queue = new LinkedList<IResult>();
    private final int _queueLimit;

    private int _dynamicItemsCounter = 0;
    private boolean _limitReported = false;

    /**
     * @param queueLimit maximum number of queue items
     */
    private SortedIterator(String sInstanceId, Iterable<IResult> original, int queueLimit) {
      _sInstanceId = sInstanceId;
      _original = original.iterator();
      _queueLimit = queueLimit;
    }

    @Override
    protected IResult fetchNext() {
      // Reads source items until one can be returned; a dynamic coverage item is held unless
      // holding it overflows the queue.
      while (_original.hasNext()) {
        IResult returnable = addToQueue(_original.next());
        if (returnable != null) {
          return returnable;
        }
      }
      // Once the source is used up, queued items come out in arrival order, one per call, so null
      // is returned only when both the source and the queue are empty.
      if (!_queue.isEmpty()) {
        return _queue.poll();
      }
      logInfo(MessageFormat.format("SortedIterator total number of processed dynamic items: {0}",
        Integer.valueOf(_dynamicItemsCounter)));
      return null;
    }

    private IResult addToQueue(IResult next) {
      if (next instanceof IDynamicCoverageInfo) {
        _queue.add(next);
        _dynamicItemsCounter += 1;
        // With a limit of 2 and dynamic items a, b and c, adding c makes the size 3, so a is
        // returned and at most 2 items stay held; the warning is logged once per iterator.
        if (_queue.size() > _queueLimit) {
          if (!_limitReported) {
            logWarn("SortedIterator queue limit (" + _queueLimit + ") reached");
            _limitReported = true;
          }
          return _queue.poll();
        }
      }
      else {
        return next;
      }
      // A dynamic item held without overflow yields null, which keeps fetchNext reading.
      return null;
    }
    
    protected void logWarn (String msg) {
      warn(msg);
    }
    
    protected void logInfo (String msg) { 
      info(msg);
    }
    
    protected int getQueueLimit () { 
      return _queueLimit;
    }
    

  }

  /**
   * Default queue limit
   */
  public static final int QUEUE_LIMIT = 10000;

  public static final String QUEUE_LIMIT_KEY = "jtest.sorted.iterator.queue.limit";

  private final Iterable<IResult> _iterable;
  private int _iIteratorNumber = 1;
  private final String _sId;
  private final int _queueLimit;

  public CoverageResultsIterable(Iterable<IResult> it, String sId, IJtestApplicationContext applicationContext) {
    this (it, sId, getQueueLimit(applicationContext));
  }

  private static int getQueueLimit(IJtestApplicationContext applicationContext) {
    String preference = applicationContext.getPreference(QUEUE_LIMIT_KEY);
    // A non-numeric value falls back to the default with a warning, but any parsed number is used
    // as is; with 0, every dynamic item is released immediately.
    if (UString.isEmptyString(preference)) {
      return QUEUE_LIMIT;
    }
    try {
      return Integer.parseInt(preference);
    }
    catch (NumberFormatException e) {
      StaticLogger.warn(MessageFormat.format("Got invalid: {0} preference: {1}", QUEUE_LIMIT_KEY, e.getMessage()));
      return QUEUE_LIMIT;
    }
  }
  
  public CoverageResultsIterable(Iterable<IResult> it, String sId, int queueLimit) {
    _iterable = it;
    _sId = sId;
    _queueLimit = queueLimit;
  }

  @Override
  public synchronized Iterator<IResult> iterator() {
    // Synchronized so concurrent calls get distinct ids; the post-increment makes the first id
    // sId-1.
    return new SortedIterator(_sId + "-" + _iIteratorNumber++, _iterable, _queueLimit);
  }

}
