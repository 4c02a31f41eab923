package com.ellelia.jtest.context.api;

/**
 * Definition of context object.
 */
public interface IContext {}
