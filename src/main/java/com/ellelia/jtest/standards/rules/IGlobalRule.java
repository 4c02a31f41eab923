package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.globals.api.IGlobalsAPI;

/**
 * Interface, which may be implemented by rules that on call
 * Global library for information
 *
 */
public interface IGlobalRule
{
   /**
    * Returns global API for check global information
    * @return global API
    */
   IGlobalsAPI getGlobalAPI();
}
