package com.ellelia.xtest.common.api;

/**
 * An input holding compiled code (a class file).
 */
public interface IBinaryTestableInput extends ITestableInput
{
}
