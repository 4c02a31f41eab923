package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.xtest.common.api.ai.recommendations.AIRecommendation;
import com.ellelia.xtest.common.api.ai.recommendations.IRecommendationListener;

/**
 * This implementation simply aggregates the message into a single string.
 */
public class AggregatedRecommendationListener implements IRecommendationListener
{
	private EState _eState = EState.NOT_COMPLETED;
	private final Object _lock = new Object();
	private StringBuilder _sbResponse = new StringBuilder("");
	private String _sFailReason = null;

	public EState getState()
	{
		return _eState;
	}

	/**
	 * Waits with no practical time limit.
	 */
	public EState waitForCompletion() throws InterruptedException
	{
		return waitForCompletion(Long.MAX_VALUE);			
	}
	
	public EState waitForCompletion(long timeMillis) throws InterruptedException
	{
		// The state is checked again under the lock, so a completion that comes before the wait is
		// not missed.
		if (this._eState == EState.NOT_COMPLETED)
		{
			synchronized (this._lock)
			{
				// The loop also absorbs spurious wakeups. It waits only for the time that remains, so it
				// returns once the state has left NOT_COMPLETED or the given time has passed.
				long lStart = System.currentTimeMillis();
				long lRemaining = timeMillis;
				while (this._eState == EState.NOT_COMPLETED && lRemaining > 0)
				{
					this._lock.wait(lRemaining);
					lRemaining = timeMillis - (System.currentTimeMillis() - lStart);
				}
			}
		}
		return this._eState;
	}
	
	/**
	 * Collect all chunks/recommendations and create one at the end
	 */
	public AIRecommendation createAIRecommendation()
	{
		switch (this._eState)
		{
			case COMPLETED:
				return AIRecommendation.ok(this._sbResponse.toString());
			case FAILED:
				return AIRecommendation.fail(this._sFailReason);
			default:
				//Not completed
				return null;
		}
	}

	@Override
	public void completed()
	{
		_eState = EState.COMPLETED;
		synchronized (_lock)
		{
			_lock.notifyAll();
		}
	}

	@Override
	public void nextChunk(String chunk)
	{
		// Chunks are joined in the order they arrive, with no separator.
		_sbResponse.append(chunk);
	}

	@Override
	public void failed(String chunk)
	{
		_sFailReason = chunk;
		_eState = EState.FAILED;
		synchronized (_lock)
		{
			_lock.notifyAll();
		}
	}
	
	public enum EState
	{
		COMPLETED,
		FAILED,
		NOT_COMPLETED
	}
}
