/*
 * Builds a greeting by putting "Hello " before the name; a null name yields "Hello null".
 */
package com.acme;

public class Names
{
    public String greet(String name)
    {
        return "Hello " + name;
    }
}
