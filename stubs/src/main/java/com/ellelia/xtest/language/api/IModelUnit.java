/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * The unit (source file or class file) that holds a member.
 */
public interface IModelUnit {
}
