package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.xtest.common.api.ai.AIAuthorizationException;
import com.ellelia.xtest.common.api.ai.recommendations.IPromptsProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.IOException;

/**
 * Gives the prompts of the rule violation fix requests: from the cache, else the built-in prompt of that name (which
 * the cache then keeps).
 */
public class RulePromptsProvider implements IPromptsProvider, IJtestLogger
{
	private final IPromptsCache _cache;

	private final BuiltinPromptsProvider _builtin = new BuiltinPromptsProvider();

	/**
	 * @param context the context of the run; the prompts do not depend on it here
	 */
	public RulePromptsProvider(IPromptsCache cache, IParasoftServiceContext context)
	{
		_cache = cache;
	}

	/**
	 * @throws IOException with {@link Messages#RulePromptsProvider_UNABLE_TO_GET_PROMPT} when there is no such prompt
	 */
	@Override
	public String getPrompt(String sPromptName) throws IOException, AIAuthorizationException
	{
		String sPrompt = _cache.get(sPromptName, this::loadBuiltin);
		if (sPrompt == null)
		{
			throw new IOException(String.format(Messages.RulePromptsProvider_UNABLE_TO_GET_PROMPT, sPromptName));
		}
		return sPrompt;
	}

	private String loadBuiltin(String sPromptName)
	{
		try
		{
			return _builtin.getPrompt(sPromptName);
		}
		catch (IOException exc)
		{
			warn("No built-in prompt " + sPromptName, exc); //$NON-NLS-1$
			return null;
		}
	}
}
