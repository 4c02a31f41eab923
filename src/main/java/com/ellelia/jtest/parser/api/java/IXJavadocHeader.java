package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * <p>
 * JavadocHeader is to model the header section of javadoc.
 * <p>
 * Header is the first part of javadoc, 'The first sentence is the one that will
 * appear in the constructor detail section of the API docs.'
 * Here is a example
 * of header when you write in javadoc format <b>/** <br/>
 * * This is the header
 * <p>
 * In addition, some additional rules: 1. If the first sentence is a template
 * class javadoc, it can be across multiple lines, for example
 *
 * <pre>
 * /**
 ** &lt;pre&gt;
 *
 ** && i0, && i1., ..., && in: Defined attributes used in this constrain pool.
 ** &#47;
 *public class Dummy &lt;i0,i1..,in&gt;
 * {
 *
 * }
 * </pre>
 * 
 * 2. If the header already has an '.', after it, we will ignore anything simply
 * because if we assume there are only two phrases allowed in one header this
 * rule is used to guarantee common use, for example
 * 
 * <pre>
 * /**
 ** Utility methods and constants for Swing. Contains methods and
 ** constants needed for the GUI.&nbsp;&nbsp; The framework starts by
 ** initialiazing with &lt;code&gt;main()&lt;/code&gt;.
 ** Most of the classes are modified from Parc Place's VisualWorks GUI Framework.
 ** &#47;   
 * </pre>
 * 
 * "The sentence is considered complete when it reaches a period (.) followed by a space, a tab, an
 * asterisk or a new line.". But to avoid unrecognized sentence like this:
 * 
 * <pre>
 * E.g.a working object 
 * E.g.b
 * E.g.c
 * </pre>
 * 
 * this 'period (.)' restriction is not applied. <br/>
 *
 */

public interface IXJavadocHeader extends IXJavadocElement {
	
	/**
	 * Get the header string
	 * @return header
	 */
	public String getHeader();
	
	/**
	 * Get the original header string that is not trimmed.
	 *
	 * @return header string
	 */
	public String getOriginalHeaderString();

	/**
	 * Return all tags which type name is typeName
	 *
	 * @param typeName String
	 * @return ArrayList
	 */
	public List getTags(String typeName);

	/**
	 * Takes several type names in one call, mirroring IXJavadoc.getTags(String[]).
	 */
	public List getTags(String[] typeNames);

	/**
	 * All tags regardless of type, as a raw list.
	 */
	public List getTags();

	/**
	 * This accessor and the two below return raw lists of reference nodes, so check each element's
	 * type before casting it.
	 */
	public List getMemberRef();

	public List getMethodRef();

	public List getAllRef();

}
