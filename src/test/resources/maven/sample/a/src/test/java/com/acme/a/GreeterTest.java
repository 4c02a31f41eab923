/*
 * JUnit Jupiter test checking greet on a fixed name; the class and method are package-private,
 * which Jupiter accepts.
 */
package com.acme.a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GreeterTest {
    @Test
    void greets() {
        assertEquals("Hello Ann", new Greeter().greet("Ann"));
    }
}
