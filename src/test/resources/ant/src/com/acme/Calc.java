/*
 * Stateless int addition and subtraction over the two arguments, wrapping on overflow as Java int
 * arithmetic does.
 */
package com.acme;

public class Calc
{
    public int add(int a, int b)
    {
        return a + b;
    }

    public int sub(int a, int b)
    {
        return a - b;
    }
}
