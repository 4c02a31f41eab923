package com.ellelia.jtest.standards.api;

import com.ellelia.jtest.util.source.IJavadocTags;

/**
 * Extended constants for known Javadoc tags.
 * 
 */
public interface IAdditionalJavadocTags extends IJavadocTags
{

  /** Absolute path to the documentation root. */
  String DOCROOT                   = "@docRoot";
  /** Link like standard {@code @link} but without casting to the @code tag. */
  String LINKPLAIN                 = "@linkplain";
  /** Name of method for which test is generated. */
  String TESTED_METHOD_NAME        = "@tested_method_name";
  /** Signature of method for which test is generated. */
  String TESTED_METHOD_SIGNATURE   = "@tested_method_args";
  /** Identity of the test generator who generates test for this method. */
  String TEST_METHOD_GENERATOR     = "@test_method_generator";

}
