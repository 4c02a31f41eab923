package com.ellelia.jtest.parser.api.internal;

import javax.annotation.Nonnull;

/**
 * Implementations hold the searched key; BinarySearch passes only list elements and acts on the
 * sign of the result.
 */
public interface IBinaryComparator<T> {
    /**
     * Compares the given list element against the element you are searching for.
     * 
     * @param key The list element supplied by binarySearch.
     * 
     * @return &gt; 0, if the searched element lies to the right <br>
     * &lt; 0, if the searched element lies to the left <br>
     * == 0, if the element is found <br>
     */
    public int compare(@Nonnull T key);
}
