/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

/**
 * How the violations of one rule found on several paths of a method are told apart: PATH keeps one
 * for each cause and point, POINT one for each point whatever its cause.
 */
public enum DuplicateHandler {
  PATH, POINT
}
