/*
 * JPA entity recording that a type, named by its qualified name, is used inside a given
 * compilation and inside the type whose id is stored in usedInType. usedInType is a plain number,
 * not a mapped relation, and only the named native query joins it to Types. Equality and hashing
 * use the compilation, the qualified name and usedInType, and never the generated id.
 */
package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.api.entities.IGTypeUsage;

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
 * The WHERE conditions on t drop rows the LEFT JOIN left without a matching type, because
 * LENGTH(NULL) > 0 is not true. A usage of a.B inside type a.B is excluded, while a usage of a.B
 * inside a.C is kept.
 */
@NamedNativeQuery(name = "TypeUsages.findUsagesWithExcludedType", query = "SELECT * " +
		"FROM TypeUsages AS tu " +
		"LEFT JOIN Types AS t ON tu.usedInType = t.id " +
		"WHERE tu.qualifiedName = :qualifiedName " +
		"AND LENGTH(t.qualifiedName) > 0 " +
		"AND t.qualifiedName != tu.qualifiedName",
		resultClass = GTypeUsage.class)
@Entity
@Table(name = "TypeUsages", indexes = { @Index(columnList = "QUALIFIEDNAME") })
public class GTypeUsage implements IGTypeUsage, IGEntity<Long> {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Column(length = 4096)
	private String qualifiedName;

	// Holds the id of a Types row and is matched against t.id in the named query.
	@Column
	private Long usedInType;

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = GCompilation.class)
	private IGCompilation enclosingCompilation;

	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GTypeUsage;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long lId) {
		this.id = lId;
	}

	@Override
	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String sQualifiedName) {
		this.qualifiedName = sQualifiedName;
	}

	// Throws if no enclosing compilation has been set.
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

	public Long getUsedInType() {
		return usedInType;
	}

	public void setUsedInType(Long lUsedInType) {
		this.usedInType = lUsedInType;
	}

	// Leaves out id, so an instance hashes the same before and after it is saved.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((enclosingCompilation == null) ? 0 : enclosingCompilation.hashCode());
		result = prime * result + ((qualifiedName == null) ? 0 : qualifiedName.hashCode());
		result = prime * result + ((usedInType == null) ? 0 : usedInType.hashCode());
		return result;
	}

	// Compares the same three fields as hashCode, so two usages of one name in the same
	// compilation and type are equal even when their ids differ.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GTypeUsage other = (GTypeUsage) obj;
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
		if (usedInType == null) {
			if (other.usedInType != null)
				return false;
		} else if (!usedInType.equals(other.usedInType))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GTypeUsage [id=");
		builder.append(id);
		builder.append(", qualifiedName=");
		builder.append(qualifiedName);
		builder.append(", usedInType=");
		builder.append(usedInType);
		builder.append(", enclosingCompilation=");
		builder.append(enclosingCompilation);
		builder.append("]");
		return builder.toString();
	}
}
