/*
 * Empty marker interface holding no constants.
 */
package com.ellelia.jtest.standards.configuration;

public interface IStaticRulesAnalyzerPreferencesConstants {

}
