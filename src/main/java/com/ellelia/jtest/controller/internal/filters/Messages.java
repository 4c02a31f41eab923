package com.ellelia.jtest.controller.internal.filters;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Message constants of the input filters.
 */
final class Messages extends NLS
{
  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {}

  public static String EXCLUDED_ELEMENT;
}
