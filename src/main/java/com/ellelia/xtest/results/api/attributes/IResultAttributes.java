package com.ellelia.xtest.results.api.attributes;

/**
 * Names of the attributes that results carry.
 */
public interface IResultAttributes {
}
