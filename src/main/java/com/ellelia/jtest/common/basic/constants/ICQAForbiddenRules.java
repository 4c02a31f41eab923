/*
 * Holds a fixed list of dotted rule identifiers, each made of a category prefix and a short code,
 * exposed as one constant string array.
 */
package com.ellelia.jtest.common.basic.constants;

public interface ICQAForbiddenRules {
    
    /**
     * Thirty-three entries; the trailing comma after the last one is legal in Java array
     * initializers and adds no element.
     */
    public static final String[] IDS = {
        "GLOBAL.NIE",
        "NAMING.UTIL",
        "GLOBAL.ACD",
        "GLOBAL.ASI",
        "GLOBAL.AUT",
        "MOBILE.J2ME.CSOO",
        "GLOBAL.DPPC",
        "GLOBAL.DPPF",
        "GLOBAL.DPPM",
        "GLOBAL.DPAC",
        "GLOBAL.DPAF",
        "GLOBAL.DPAM",
        "EJB.EJB3.ISB",
        "XML.IVCC",
        "PB.API.ONS",
        "GLOBAL.SF",
        "GLOBAL.SPPC",
        "GLOBAL.SPPM",
        "GLOBAL.SPAC",
        "GLOBAL.SPAM",
        "GLOBAL.UCC",
        "GLOBAL.UEC",
        "GLOBAL.UPPC",
        "GLOBAL.UPPF",
        "GLOBAL.UPPM",
        "GLOBAL.UPAC",
        "GLOBAL.UPAF",
        "GLOBAL.UPAM",
        "INIT.ADI",
        "INIT.CSI",
        "INIT.DI",
        "PB.UCS.FCBS",
        "INIT.UIRC",
    };
}
