package com.ellelia.jtest.controller.internal.iterators;

import com.ellelia.jtest.common.ICompleteAnalyzer;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.results.api.IResult;

import java.util.Iterator;
import java.util.List;

/**
 * The results of analyzers that run over more than one scope (the classpath, then the pre-analysis inputs). When
 * the results of the last scope are exhausted, the analyzers that implement {@link ICompleteAnalyzer} are told,
 * once per iterator, that all their inputs were analyzed; the results of an earlier scope (the classpath) tell
 * them nothing, as the same analyzers go on with the next scope.
 */
public class MultiAnalyzersIterable implements Iterable<IResult> {
    private final Iterable<IResult> _iterable;
    private final List<IAnalyzerService> _analyzers;
    private final boolean _bMoreScopesFollow;

    public MultiAnalyzersIterable(Iterable<IResult> iterable, List<IAnalyzerService> analyzers, boolean bMoreScopesFollow) {
        _iterable = iterable;
        _analyzers = analyzers;
        _bMoreScopesFollow = bMoreScopesFollow;
    }

    @Override
    public Iterator<IResult> iterator() {
        final Iterator<IResult> iterator = _iterable.iterator();
        if (_bMoreScopesFollow) {
            return iterator;
        }
        return new Iterator<IResult>() {
            private boolean _bEnded = false;

            @Override
            public boolean hasNext() {
                boolean bHasNext = iterator.hasNext();
                if (!bHasNext && !_bEnded) {
                    _bEnded = true;
                    for (IAnalyzerService analyzer : _analyzers) {
                        if (analyzer instanceof ICompleteAnalyzer) {
                            ((ICompleteAnalyzer)analyzer).endAnalyze();
                        }
                    }
                }
                return bHasNext;
            }

            @Override
            public IResult next() {
                return iterator.next();
            }
        };
    }
}
