package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.xtest.common.SafeThrowingFunction;
import com.ellelia.xtest.common.api.ai.AIAuthorizationException;

import java.io.IOException;

/**
 * Cache for sending prompts
 */
public interface IPromptsCache
{
	/**
	 * Gets a prompt based on the cache key and loading it if necessary
	 * @param key the cached key of the prompt to find or put
	 * @param load the loading function
	 * @return the found prompt or the loaded result
	 */
	String get(String key, SafeThrowingFunction<String, String, AIAuthorizationException> load) throws IOException, AIAuthorizationException;
}
