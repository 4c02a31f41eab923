/*
 * Upper-cases a string using the default locale's rules; a null argument throws
 * NullPointerException.
 */
package com.acme;

public class Names
{
    public String upper( String s )
    {
        return s.toUpperCase();
    }
}
