package com.ellelia.jtest.controller.api.configuration;

/**
 * Temporary access to Jtest application context used
 * for injecting services.
 */
public interface ITemporaryParasoftServiceContext {

}
