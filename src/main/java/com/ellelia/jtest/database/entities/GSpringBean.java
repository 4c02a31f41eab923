/*
 * Maps one Spring bean as a JPA row with its bean id, parent id, project id and class name. The
 * method names and constructor argument types arrive as lists and are flattened into comma-joined
 * text. Each list setter replaces the whole stored string, and the matching getter returns that
 * joined string, not a list. Hashing and equality cover every column except the generated id.
 */
package com.ellelia.jtest.database.entities;

import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Entity for the SpringBean table: one bean of a Spring XML file. Its id is generated. The setter
 * names and constructor argument types are stored as comma-separated text.
 */
@Entity
@Table(name="SpringBean")
public class GSpringBean implements IGEntity<Long> {

	/**
	 * Elements are joined with no escaping and no spaces, so the list ["setA", "setB"] is stored
	 * as "setA,setB".
	 */
	private static final String _SEPARATOR = ","; //$NON-NLS-1$

	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GSpringBean;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	@Column(length = 4096)
	private String beanId;

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String sBeanId) {
		this.beanId = sBeanId;
	}

	@Column(length = 4096)
	private String parentId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String sParentId) {
		this.parentId = sParentId;
	}

	/**
	 * A plain string column, not a mapped relation to a project entity.
	 */
	@Column(length = 4096)
	private String projectId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String sProjectId) {
		this.projectId = sProjectId;
	}

	@Column(length = 4096)
	private String qualifiedName;

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String sQualifiedName) {
		this.qualifiedName = sQualifiedName;
	}

	/**
	 * Empty rather than null when unset, so the insert's duplicate check can match it.
	 */
	@Column(length = 8192)
	private String methodNames = ""; //$NON-NLS-1$

	public String getMethodNamesAsString() {
		return methodNames;
	}

	public void setMethodNames(List<String> cMethodNames) {
		// An empty list yields "", the same value as the unset default. A null list makes
		// String.join throw a NullPointerException.
		this.methodNames = String.join(_SEPARATOR, cMethodNames);
	}

	@Column(length = 8192)
	private String constructorArgs = ""; //$NON-NLS-1$

	public String getConstructorArgsAsString() {
		return constructorArgs;
	}

	public void setConstructorArgs(List<String> cConstructorArgs) {
		// Joins the same way as setMethodNames, so ["int", "java.lang.String"] becomes
		// "int,java.lang.String".
		this.constructorArgs = String.join(_SEPARATOR, cConstructorArgs);
	}

	// Equality is by content, not by the generated id.
	@Override
	public int hashCode() {
		// The joined strings are hashed as stored, so two beans with the same method names in a
		// different order hash and compare as different.
		return Objects.hash(beanId, parentId, projectId, qualifiedName, methodNames, constructorArgs);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		GSpringBean other = (GSpringBean) obj;
		return Objects.equals(beanId, other.beanId) && Objects.equals(parentId, other.parentId)
				&& Objects.equals(projectId, other.projectId) && Objects.equals(qualifiedName, other.qualifiedName)
				&& Objects.equals(methodNames, other.methodNames) && Objects.equals(constructorArgs, other.constructorArgs);
	}

	@Override
	public String toString() {
		return "GSpringBean [id=" + id + ", beanId=" + beanId + ", parentId=" + parentId + ", projectId=" + projectId
				+ ", qualifiedName=" + qualifiedName + ", methodNames=" + methodNames + ", constructorArgs="
				+ constructorArgs + ']';
	}
}
