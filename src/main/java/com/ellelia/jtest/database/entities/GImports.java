package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGImports;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Entity for the Imports table: one import declaration of a compilation. Its id is copied from
 * the linked GIdentifier rather than generated. qualifiedName names the importing compilation and
 * IMPORT the imported name; ImportsJpaDAO filters on the property name "IMPORT".
 */
@Entity
@Table(name="Imports")
public class GImports implements IGImports, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GImports;
	}

	@Id
	@Column(name="id")
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * Lazy one-to-one link. getIdentifier throws if it is unset.
	 */
	@OneToOne(fetch=FetchType.LAZY, targetEntity=GIdentifier.class)
	private GIdentifier identifier;

	@Override
	public String getIdentifier() {
		return identifier.getKey();
	}

	/**
	 * Call this only after the identifier has its id. Otherwise this import's id stays null.
	 */
	public void setIdentifierEntity(GIdentifier gIdentifier) {
		this.id = gIdentifier.getId();
		this.identifier = gIdentifier;
	}

	@Column(length=4096)
	private String qualifiedName;

	@Override
	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String sQualifiedName) {
		this.qualifiedName = sQualifiedName;
	}

	@Column(name="IMPORT", length=4096)
	private String IMPORT;

	@Override
	public String getImport() {
		return IMPORT;
	}

	public void setImport(String sImport) {
		this.IMPORT = sImport;
	}

	/**
	 * Hashes and compares by id only. Two imports whose ids are both null compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GImports other = (GImports) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "GImports [id=" + id + ", qualifiedName=" + qualifiedName + ", import=" + IMPORT + ']';
	}
}
