/*
 * The common serializable base for the records that writers save and readers return.
 */
package com.ellelia.jtest.instrumentation.data.api;

import java.io.Serializable;

public interface ISerializableData extends Serializable
{
}
