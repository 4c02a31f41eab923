package com.ellelia.jtest.parser.api.java;

public interface IXJavadocTagName extends IXJavadocTagElement {
  /**
   * Is formal type parameter
   *
   * For example, for the type parameter it's like this:
   *
   * <pre>
   * /** &#x3c;B&#x3e; abc &#x3c;/B&#x3e;
   *
   * {@literal
   *
   * &lt;pre&gt;
   * &lt;pre&gt;
   * @param &#x3c;S extends Runner &#x3e; abc
   * @param &#x3c;T &#x3e; abc
   * @param &#x3c;U &#x3e; abc
   * @param arg which to do
   *
   *
   *&lt;/pre&gt;
   * &lt;/pre&gt;}
   *
   * &lt;pre&gt;@param aHello&lt;/pre&gt; &lt;/pre&gt;
   * <p>
   * each element in @param
   * </p>
   *
   * <p>
   * &lt; S extends Runner &gt;<br>
   * &lt; T &gt;<br>
   * U
   * </p>
   * (&#x3c;S extends Runner &#x3e; abc ) is a formal ParamName<br>
   *
   * @return true or false
   */
  public boolean isTypeParameter();

  /**
   * Javadoc 1.5 new feature formal type parameter<br>
   * For example:
   *
   * <pre>
   * <code>
   *  /**
   *  * &#x3c;B&#x3e; abc &#x3c;/B&#x3e;
   *  *
   *  * &#x3c;S extends Runner &#x3e; abc
   *  * &#x3c;T &#x3e; abc
   *  * &#x3c;U &#x3e; abc
   *  * The generic class has 3 formal type parameters.
   *  * &#x40;param &#x3c;S extends Runner &#x3e; abc
   *  * &#x40;param &#x3c;T &#x3e; abc
   *  * @param &#x3c;U &#x3e; abc
   *  * &#x40;param arg which to do
   *  *&#47;<br>
   * </code>
   * <p>
   * each element in @param
   * </p>
   *
   * <p>
   * &#x3C; S extends Runner &#x3E|<br>
   * &#x3C T &#x3E|<br>
   * U
   * </p>
   * (&#x3C S extends Runner &#x3E abc ) is a formal ParamName
   *
   * @return true if this ParamName is type parameter, false if not.
   */
  public boolean hasTypeParameterBeforeTypeName();

  /**
   * String representing an postfix type parameter
   *
   * @return true if this ParamName is type parameter, false if not.
   */
  public boolean hasTypeParameterAfterTypeName();

  /**
   * The name text as a string; the predicates above tell which form it was written in.
   */
  public String getName();



}
