package com.ellelia.xtest.configuration.api;

import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.services.api.IParasoftService;

import java.util.Properties;

/**
 * Processes the merged settings of a run before the run's context is made.
 */
public interface IPreferencesService extends IParasoftService {

  Properties processPreferences( Properties preferences, IConsole console );
}
