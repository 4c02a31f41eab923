/*
 * Lists the metric rule identifiers as strings. Each value is "METRIC." followed by the constant's
 * own name, so CC is "METRIC.CC". The name and the value are separate text, so renaming a constant
 * leaves its ID unchanged and the two stop matching.
 */
package com.ellelia.jtest.controller.api.configuration;

/**
 * Constants for metric rules.
 */
public interface IMetricRulesIds {

  /**
   * Several stems come as three IDs that differ only in the final letter F, T or M. The pattern
   * repeats for the NOCLI, NOLLOCI, NOPLI, NOBLI and NOSLI stems.
   */
  public static final String CLLOCRIF = "METRIC.CLLOCRIF";
  public static final String CLLOCRIT = "METRIC.CLLOCRIT";
  public static final String CLLOCRIM = "METRIC.CLLOCRIM";

  public static final String NOCLIF = "METRIC.NOCLIF";
  public static final String NOCLIT = "METRIC.NOCLIT";
  public static final String NOCLIM = "METRIC.NOCLIM";

  public static final String NOLLOCIF = "METRIC.NOLLOCIF";
  public static final String NOLLOCIT = "METRIC.NOLLOCIT";
  public static final String NOLLOCIM = "METRIC.NOLLOCIM";

  /**
   * Declared in M, T, F order, unlike the groups around it; the order of the fields has no effect
   * on their values.
   */
  public static final String NOPLIM = "METRIC.NOPLIM";
  public static final String NOPLIT = "METRIC.NOPLIT";
  public static final String NOPLIF = "METRIC.NOPLIF";

  public static final String CC = "METRIC.CC";
  public static final String ECC = "METRIC.ECC";
  public static final String SCC = "METRIC.SCC";
  public static final String MCC = "METRIC.MCC";

  public static final String IDOC = "METRIC.IDOC";
  public static final String CBO = "METRIC.CBO";

  public static final String NOF = "METRIC.NOF";
  public static final String NOBLIF = "METRIC.NOBLIF";
  public static final String NOBLIT = "METRIC.NOBLIT";
  public static final String NOBLIM = "METRIC.NOBLIM";
  /**
   * NOMIT is followed by three IDs that insert PRIV, PROT and PUB into the same stem.
   */
  public static final String NOMIT = "METRIC.NOMIT";
  public static final String NOPRIVMIT = "METRIC.NOPRIVMIT";
  public static final String NOPROTMIT = "METRIC.NOPROTMIT";
  public static final String NOPUBMIT = "METRIC.NOPUBMIT";

  public static final String NOT = "METRIC.NOT";
  public static final String NOC = "METRIC.NOC";
  public static final String NBD = "METRIC.NBD";
  public static final String NOSLIF = "METRIC.NOSLIF";
  public static final String NOSLIT = "METRIC.NOSLIT";
  public static final String NOSLIM = "METRIC.NOSLIM";

  public static final String LCOM = "METRIC.LCOM";
  public static final String FO = "METRIC.FO";
  public static final String MI = "METRIC.MI";
  public static final String NOPAR = "METRIC.NOPAR";
  public static final String NORET = "METRIC.NORET";

  public static final String RFC = "METRIC.RFC";
  public static final String WMC = "METRIC.WMC";

  public static final String NOOD = "METRIC.NOOD";
  public static final String NOOP = "METRIC.NOOP";

  /**
   * Each ID in this last group starts with H and ends with M, with no F or T counterpart.
   */
  public static final String HLENM = "METRIC.HLENM";
  public static final String HVOCM = "METRIC.HVOCM";
  public static final String HDIFM = "METRIC.HDIFM";
  public static final String HLEVM = "METRIC.HLEVM";
  public static final String HVOLM = "METRIC.HVOLM";
  public static final String HNOBM = "METRIC.HNOBM";
  public static final String HEFM = "METRIC.HEFM";
  public static final String HTTPM = "METRIC.HTTPM";
  public static final String HICM = "METRIC.HICM";
}
