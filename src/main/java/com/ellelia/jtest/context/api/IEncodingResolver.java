/*
 * Maps a resource path to the name of its text encoding.
 */
package com.ellelia.jtest.context.api;

import javax.annotation.Nonnull;

public interface IEncodingResolver {

  public @Nonnull String getEncoding( @Nonnull String resourcePath );

}
