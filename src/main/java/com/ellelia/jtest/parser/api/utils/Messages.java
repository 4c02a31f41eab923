/*
 * Message string fields under ImmutabilityUtil keys; the static block hands this class to
 * NLS.initMessages when the class first loads.
 */
package com.ellelia.jtest.parser.api.utils;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {
  //ImmutabilityUtil
  public static String ImmutabilityUtil_FieldCauses_type_to_be_mutable_;
  public static String ImmutabilityUtil_Has_setter_method_;

  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {
    // prevent instantiation
  }
}
