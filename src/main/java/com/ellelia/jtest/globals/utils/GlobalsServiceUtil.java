/*
 * Fetches the parser service from a caller-supplied service context through ServiceUtil, using a
 * static holder class that cannot be instantiated.
 */
package com.ellelia.jtest.globals.utils;

import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import javax.annotation.Nonnull;

/**
 * Utility class to obtain services
 */
public final class GlobalsServiceUtil {
  private GlobalsServiceUtil() {
    // not allowed
  }

  public static IParserService getParser(@Nonnull IParasoftServiceContext serviceContext) {
    // The lookup is keyed by the IParserService interface class.
    return ServiceUtil.getService(IParserService.class, serviceContext);
  }
}
