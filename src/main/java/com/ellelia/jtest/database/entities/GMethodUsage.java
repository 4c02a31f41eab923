/*
 * Records one method usage as a row of MethodUsages. Each row holds the used method's qualified
 * name, a qualifiedNameOfInstance string, the enclosing method's name, the id of the using type
 * and a lazy link to the enclosing compilation. Unlike the other entities, its id is generated on
 * persist. Equality ignores that id and compares the descriptive fields instead. The named native
 * query selects the usages of one qualified name.
 */
package com.ellelia.jtest.database.entities;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.api.entities.IGMethodUsage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

/**
 * Returns rows with the given qualifiedName whose enclosingMethod is either empty or a different
 * name. For qualifiedName a.B.m(), a row with enclosingMethod a.B.m() is dropped and one with ''
 * is kept. A NULL enclosingMethod makes both LENGTH tests unknown in SQL, so such rows are dropped
 * too.
 */
@NamedNativeQuery(
		name = "MethodUsages.findUsagesWithExcludedType",
		query = "SELECT * FROM MethodUsages AS mu WHERE mu.qualifiedName = :qualifiedName AND " +
				"(((LENGTH(mu.enclosingMethod) > 0) AND mu.qualifiedName != mu.enclosingMethod) OR " +
				"LENGTH(mu.enclosingMethod) = 0)",
		resultClass = GMethodUsage.class
)
@Entity
@Table(name="MethodUsages", indexes = {
		@Index(columnList="QUALIFIEDNAME"),
		@Index(columnList="ENCLOSINGMETHOD")
		} )
public class GMethodUsage implements IGMethodUsage, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GMethodUsage;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long lId) {
		this.id = lId;
	}

	@Column(length = 4096)
	private String qualifiedName;

	@Override
	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String sQualifiedName) {
		this.qualifiedName = sQualifiedName;
	}

	@Column(length = 4096)
	private String qualifiedNameOfInstance;

	public String getQualifiedNameOfInstance() {
		return qualifiedNameOfInstance;
	}

	public void setQualifiedNameOfInstance(String sQualifiedName) {
		this.qualifiedNameOfInstance = sQualifiedName;
	}

	@Column(length = 4096)
	private String enclosingMethod;

	public String getEnclosingMethod() {
		return enclosingMethod;
	}

	public void setEnclosingMethod(String sQualifiedNameEnclosingMethod) {
		this.enclosingMethod = sQualifiedNameEnclosingMethod;
	}

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = GCompilation.class)
	private IGCompilation enclosingCompilation;

	// Dereferences enclosingCompilation, so it fails when no compilation is set; otherwise it
	// returns that compilation's id.
	@Override
	public Long getUsedInCompilation() {
		return enclosingCompilation.getId();
	}

	public IGCompilation getEnclosingCompilation() {
		return enclosingCompilation;
	}

	public void setEnclosingCompilation(IGCompilation compilation) {
		this.enclosingCompilation = compilation;
	}

	// Stored as a plain id column rather than a relation, so no type row is loaded or linked.
	@Column
	private Long usedInType;

	public Long getUsedInType() {
		return usedInType;
	}

	public void setUsedInType(Long lUsedInType) {
		this.usedInType = lUsedInType;
	}

	// Only the compilation's id is printed, or null when no compilation is set.
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("qualifiedName", qualifiedName)
				.add("qualifiedNameOfInstance", qualifiedNameOfInstance)
				.add("usedInType", usedInType)
				.add("enclosingCompilation", enclosingCompilation == null ? null : enclosingCompilation.getId())
				.toString();
	}

	// Hashes a subset of the fields equals compares, leaving out enclosingMethod and id, so equal
	// usages still get equal hashes. The compilation's share comes from GCompilation.hashCode,
	// which uses its id.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((enclosingCompilation == null) ? 0 : enclosingCompilation.hashCode());
		result = prime * result + ((qualifiedName == null) ? 0 : qualifiedName.hashCode());
		result = prime * result + ((qualifiedNameOfInstance == null) ? 0 : qualifiedNameOfInstance.hashCode());
		result = prime * result + ((usedInType == null) ? 0 : usedInType.hashCode());
		return result;
	}

	// Two usages with different generated ids are equal when compilation, both qualified names,
	// enclosingMethod and usedInType all match. Compilations are compared through
	// GCompilation.equals, so by id.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GMethodUsage other = (GMethodUsage) obj;
		if (enclosingCompilation == null) {
			if (other.enclosingCompilation != null)
				return false;
		} else if (!enclosingCompilation.equals(other.enclosingCompilation))
			return false;
		if (qualifiedName == null) {
			if (other.qualifiedName != null)
				return false;
		} else if (!qualifiedName.equals(other.qualifiedName))
			return false;
		if (qualifiedNameOfInstance == null) {
			if (other.qualifiedNameOfInstance != null)
				return false;
		} else if (!qualifiedNameOfInstance.equals(other.qualifiedNameOfInstance))
			return false;
		if (enclosingMethod == null) {
			if (other.enclosingMethod != null)
				return false;
		} else if (!enclosingMethod.equals(other.enclosingMethod))
			return false;
		if (usedInType == null) {
			if (other.usedInType != null)
				return false;
		} else if (!usedInType.equals(other.usedInType))
			return false;
		return true;
	}
}
