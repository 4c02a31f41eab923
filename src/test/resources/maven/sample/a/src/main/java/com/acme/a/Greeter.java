/*
 * Puts "Hello " before a name; a null name becomes "Hello null".
 */
package com.acme.a;

public class Greeter {
    public String greet(String name) {
        return "Hello " + name;
    }
}
