package com.ellelia.jtest.controller;

import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;

import java.util.Properties;

/**
 * Runs one analysis flow over the given argument properties.
 */
public interface IFlowControler {

  void executeFlow( Properties argsProperties ) throws ExitCodeException;
}
