package com.ellelia.xtest.common.api;

/**
 * A location of code that coverage is known for; its attributes identify it (for example
 * "covId", "symHash", "sym").
 */
public interface ILocationInfo extends ILocationDescriptor
{
}
