/*
 * Holds one value per analysis, starting from the value supplied by the constructor.
 */
package com.ellelia.jtest.standards.rules;

import java.util.function.Supplier;

/**
 * 存储每次分析时收集到的资源和信息
 */
public final class RuleContext<T> {
    /**
     * Stays false after construction, so the first init call still replaces the constructor's
     * value; update always replaces it, and init calls after either are ignored.
     */
    private boolean _hasBeenSet = false;

    /**
     * A data holder which will be init or updated in every analysis.
     */
    private T _context;

    public RuleContext(Supplier<T> contextInitializer) {
        this._context = contextInitializer.get();
    }

    public void update(Supplier<T> dataProvider) {
        this._hasBeenSet = true;
        this._context = dataProvider.get();
    }

    public void init(Supplier<T> contextInitializer) {
        if (this._hasBeenSet) {
            return;
        }
        this._hasBeenSet = true;
        this._context = contextInitializer.get();
    }

    public T getContext() {
        return this._context;
    }

    public boolean hasBeenInit() {
        return this._hasBeenSet;
    }
}
