/*
 * Prints "Hello world" through Greeter from package com.acme.a.
 */
package com.acme.b;

import com.acme.a.Greeter;

public class Main {
    public static void main(String[] args) {
        System.out.println(new Greeter().greet("world"));
    }
}
