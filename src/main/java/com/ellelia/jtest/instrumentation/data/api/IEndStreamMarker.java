/*
 * A marker type with no members; an object of this type stands for the end of a data stream.
 */
package com.ellelia.jtest.instrumentation.data.api;

public interface IEndStreamMarker extends ISerializableData
{

}
