/*
 * Wraps a result iterable so each iterator it returns notifies the analyzers in the list that
 * implement ICompleteAnalyzer once the underlying results run out.
 */
package com.ellelia.jtest.controller.internal.iterators;

import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.results.api.IResult;

import java.util.Iterator;
import java.util.List;

public class CompleteIterable implements Iterable<IResult> {
    private Iterable<IResult> _iterable = null;
    private List<IAnalyzerService> _completeAnalyzers = null;

    public CompleteIterable(Iterable<IResult> iterable, List<IAnalyzerService> completeAnalyzers) {
        _iterable = iterable;
        _completeAnalyzers = completeAnalyzers;
    }

    @Override
    public Iterator<IResult> iterator() {
        // Each call makes a new iterator with its own completion flag, so every full pass notifies
        // the analyzers again.
        return new CompleteIterator(_iterable.iterator(), _completeAnalyzers);
    }
}
