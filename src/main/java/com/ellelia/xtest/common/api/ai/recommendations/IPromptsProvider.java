package com.ellelia.xtest.common.api.ai.recommendations;

import com.ellelia.xtest.common.api.ai.AIAuthorizationException;

import java.io.IOException;

/**
 * Gives the prompt texts that recommendation requests are built from.
 */
public interface IPromptsProvider
{
  /**
   * @param sPromptName the name of the prompt
   * @return the text of the prompt
   */
  String getPrompt( String sPromptName ) throws IOException, AIAuthorizationException;
}
