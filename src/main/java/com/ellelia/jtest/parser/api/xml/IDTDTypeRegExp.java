/*
 * Occurrence marker for a DTD type, as one of four int codes with three predicates and a printable
 * sign; unlike the node types it extends nothing.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDTypeRegExp {

  public final static int NONE = 0;
  public final static int ZERO_OR_MORE = 1;
  public final static int ONE_OR_MORE = 2;
  public final static int ONE_OR_NONE = 3;

  public boolean isZeroOrMore();

  public boolean isOneOrMore();

  public boolean isOneOrNone();

  public String getSignName();

}
