/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.api;

/**
 * An archive of stored elements.
 */
public interface IArchivist {
}
