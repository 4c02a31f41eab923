/*
 * Record pattern node: a pattern type plus its nested patterns as a list.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXRecordPattern extends IXPattern
{
	List<IXPattern> getPatterns();
	IXType getPatternType();
}
