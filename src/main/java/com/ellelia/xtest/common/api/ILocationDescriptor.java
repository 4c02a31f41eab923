package com.ellelia.xtest.common.api;

/**
 * Describes a location of code (for example a class of a file) by named attributes.
 */
public interface ILocationDescriptor
{
  /**
   * @return the value of the attribute, or null when the location has none
   */
  String getAttribute( String sName );
}
