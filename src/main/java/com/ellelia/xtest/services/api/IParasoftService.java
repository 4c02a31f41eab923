package com.ellelia.xtest.services.api;

/**
 * Marker of the types that are looked up through {@link ServiceUtil}.
 */
public interface IParasoftService
{
}
