/*
 * Stateless int arithmetic: each method returns a value computed only from its arguments, with
 * Java's wrapping on overflow.
 */
package com.example;

public class Calc {
  public int add(int a, int b) {
    return a + b;
  }

  public int sub(int a, int b) {
    return a + b;
  }

  public int div(int a, int b) {
    return a / b;
  }

  public int neg(int a) {
    return -a;
  }
}
