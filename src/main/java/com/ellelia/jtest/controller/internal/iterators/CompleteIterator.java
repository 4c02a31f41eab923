package com.ellelia.jtest.controller.internal.iterators;

import com.ellelia.jtest.common.ICompleteAnalyzer;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.results.api.IResult;

import java.util.Iterator;
import java.util.List;

/**
 * Analyzers are only finished when a caller sees hasNext return false.
 */
public class CompleteIterator implements Iterator<IResult> {
    private Iterator<IResult> _iterator = null;
    private List<IAnalyzerService> _completeAnalyzers = null;
    private boolean _completed = false;

    public CompleteIterator(Iterator<IResult> iterator, List<IAnalyzerService> completeAnalyzers) {
        _iterator = iterator;
        _completeAnalyzers = completeAnalyzers;
    }

    @Override
    public boolean hasNext() {
        boolean hasNext = _iterator.hasNext();
        // Only the first call returning false notifies the analyzers; asking hasNext again after
        // the end does not repeat endCompleteAnalyze.
        if (!hasNext && !_completed) {
            _completed = true;
            // results are exhausted: let complete analyzers finish their analysis
            for (IAnalyzerService as : _completeAnalyzers) {
                // Services that do not implement ICompleteAnalyzer are skipped.
                if (as instanceof ICompleteAnalyzer) {
                    ((ICompleteAnalyzer)as).endCompleteAnalyze();
                }
            }
        }
        return hasNext;
    }

    @Override
    public IResult next() {
        return _iterator.next();
    }

    @Override
    public void remove() {
        _iterator.remove();
    }
}
