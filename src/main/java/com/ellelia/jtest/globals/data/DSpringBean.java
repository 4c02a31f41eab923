package com.ellelia.jtest.globals.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One bean definition read from a Spring XML file: its id, parent bean id, project, class and the
 * property setter names and constructor argument types it injects.
 */
public class DSpringBean {

	private String _sBeanId;
	private String _sParentId;
	private String _sProjectId;
	private String _sQualifiedName;
	private List<String> _methodNames = new ArrayList<>();
	private List<String> _constructorArgs = new ArrayList<>();

	public String getBeanId() {
		return _sBeanId;
	}

	public void setBeanId(String sBeanId) {
		_sBeanId = sBeanId;
	}

	public String getParentId() {
		return _sParentId;
	}

	public void setParentId(String sParentId) {
		_sParentId = sParentId;
	}

	public String getProjectId() {
		return _sProjectId;
	}

	public void setProjectId(String sProjectId) {
		_sProjectId = sProjectId;
	}

	public String getQualifiedName() {
		return _sQualifiedName;
	}

	public void setQualifiedName(String sQualifiedName) {
		_sQualifiedName = sQualifiedName;
	}

	public List<String> getMethodNames() {
		return _methodNames;
	}

	public void setMethodNames(List<String> methodNames) {
		_methodNames = methodNames;
	}

	/**
	 * Empty (never null) when the definition names no constructor argument types.
	 */
	public List<String> getConstructorArgs() {
		return _constructorArgs;
	}

	public void setConstructorArgs(List<String> constructorArgs) {
		_constructorArgs = constructorArgs;
	}
}
