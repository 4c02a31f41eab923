/*
 * Holds one test's location together with its javadoc tags and the tag data built from its
 * annotations, as filled by ParserOutcomeFinder or by the suite-location fallback in
 * OutcomeFinder.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.parser.api.java.IXJavadocTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test data found by parsing the source: the test location, the
 * {@link IXJavadocTag}s and the tags created from the annotations.
 */
public class ParserResult implements ITestData {

	private final TestLocation _testLocation;
	private final List<IXJavadocTag> xTags = new ArrayList<>();
	private final List<TagData> annotations = new ArrayList<>();

	public ParserResult(TestLocation testLocation) {
		this(testLocation, Collections.emptyList(), Collections.emptyList());
	}

	/**
	 * Both lists are copied into this object's own lists, so later changes to the caller's lists
	 * don't show here; a null list throws on addAll.
	 */
	public ParserResult(TestLocation testLocation, List<IXJavadocTag> xTags, List<TagData> annotationTags) {
		_testLocation = testLocation;
		this.xTags.addAll(xTags);
		this.annotations.addAll(annotationTags);
	}

	@Override
	public TestLocation getTestLocation() {
		return _testLocation;
	}

	@Override
	public List<IXJavadocTag> getJavadocTags() {
		return xTags;
	}

	@Override
	public List<TagData> getAnnotations() {
		return annotations;
	}

}
