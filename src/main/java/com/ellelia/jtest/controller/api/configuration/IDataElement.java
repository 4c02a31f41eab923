package com.ellelia.jtest.controller.api.configuration;

/**
 * The data element is a general abstraction of any application element like a
 * class file, java project or console record. It can be used for retrieving any
 * application data like for example a java classes from ide project. Use
 * {@link #getType()}, {@link #getLocation()} for
 * element analyze and use {@link #getModel(Class)} for getting specific type of
 * information about the element. Models are the content of the element.
 */
public interface IDataElement {

  /**
   * Element location, actual unique identifier.
   * 
   * @return element location, actually uri
   */
  public String getLocation();

  /**
   * Element type id.
   * 
   * @return element type id
   */
  public abstract String getType();

  /**
   * Node model of type T. Can throw runtime exception if an element has
   * incorrect type or illegal location or couldn't return data.
   * 
   * @param modelType the class of model data
   * @return the model of requested type
   */
  public abstract <T> T getModel( Class<T> modelType );

}
