package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

/**
 *
 * <p>
 * JavadocElement represent the concept below, it could be header/tag/body <blockquote>
 * 
 * <pre>
 * <code>
 * &#47;**
 * * this is the header
 * * this is a tag
 * * @param args 
 * * this is the body 
 * * some more example code
 * *&#47;
 * </code>
 * </pre>
 * 
 * </blockquote>
 *
 */
public interface IXJavadocElement extends IXASTNode {

	/**
	 * get all the lines of the element
	 * 
	 * @return list of ILine @see ILine
	 */
	public List getLines();

	/**
	 * get the line where the element starts(which contain "/**") no matter
	 * there is white leading, like <blockquote>
	 * 
	 * <pre>
	 * &lt;code&gt;  /**
	 * 
	 * &#42;
	 * 
	 * &#42;/
	 * 
	 * &lt;/code&gt;
	 * </pre>
	 * 
	 * </blockquote> the line ' &lt;code&gt; &#42;&#47;<br/>' is returned
	 * 
	 * @return the first line
	 */
	public IXCommentLine getStartCommentline();

	/**
	 * get the line where the element ends(which contain "*&#47;") no matter
	 * there is white leading, like <blockquote>
	 * 
	 * <pre>
	 * &lt;code&gt;  /**
	 * 
	 * &#42;
	 * 
	 * &#42;/
	 * 
	 * &lt;/code&gt;
	 * </pre>
	 * 
	 * </blockquote> the line '&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
	 * &lt;code&gt; &#42;
	 * &#42;/&lt;/code&gt;<br/>' is returned
	 * 
	 * @return the last line
	 */
	public IXCommentLine getEndCommentLine();

}
