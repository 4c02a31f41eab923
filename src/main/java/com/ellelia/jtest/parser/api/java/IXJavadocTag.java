package com.ellelia.jtest.parser.api.java;

/**
 * This model is to represent a javadoc tag, for example in case like this:
 * <blockquote>
 * 
 * <pre>
 *  &lt;code&gt;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;/*
 *  &nbsp;* &nbsp;this is the header
 *  &nbsp;* 
 *  &nbsp;* @param args &nbsp;this is the body 
 *  &nbsp;*
 *  &nbsp;* some more example code
 *  &nbsp;*
 *  &nbsp;* @return void
 *  &nbsp;* /&lt;/code&gt;
 * </pre>
 * 
 * </blockquote> Here, '@param args' and '@return void' constitute two individual
 * javadoc tag.
 * 
 * <p>
 * A javadoc tag contains this infomations: type, name, value, only type is
 * mandatory.<br/>
 * In above example, the first tag, type is param, name is args, value is this
 * is the body.
 * <p>
 * return tag has no name, only type return, and the value is void
 * <p>
 * As you can see, how to determine name/value is not easy, so it is recommended
 * to call parser api directly.
 */
public interface IXJavadocTag extends IXJavadocElement {
	
	/**
	 * Get tag type
	 *
	 * @return the tag type
	 */
	public IXJavadocTagType getType();
	
	/** 
	 * Get the tag name of this tag.
	 * 
	 * @return the tag name
	 */
	public IXJavadocTagName getName();
	
	/**
	 * Get the tag value of this tag.
	 *
	 * @return the tag value
	 */
	public IXJavadocTagValue getValue();
	
	/**
	 * Get the string representing the original of this tag.
	 * @return original string
	 */
	public String getOriginalTagString(); 
	
	/**
	 * Get if the tag is inside bracket, such as {@link}, {inheritDoc},
	 * {@inheritDoc "curdir"}<br>
	 * In Javadoc.
	 *
	 * @return true if tag is inside bracket.
	 */
	public boolean isInsideBracket();

}
