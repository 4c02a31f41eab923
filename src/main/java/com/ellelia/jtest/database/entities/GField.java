/*
 * Maps one row of the Fields table: a field's name, qualified name, kind and outside flag, with a
 * lazy link to the type that holds it. Its primary key is borrowed from a GIdentifier.
 * setIdentifierEntity must run before persisting or calling getIdentifier, which dereferences the
 * identifier. Equality and hashing use only that id.
 */
package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGField;
import com.ellelia.jtest.database.api.entities.IGType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name="Fields")
public class GField implements IGField, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GField;
	}

	@Id
	@Column(name="id")
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * GMethod also takes its key from this same GIdentifier entity class, so field and method ids
	 * both come from GIdentifier rows.
	 */
	@OneToOne(fetch=FetchType.LAZY, targetEntity=GIdentifier.class)
	private GIdentifier identifier;

	@Override
	public String getIdentifier() {
		return identifier.getKey();
	}

	public void setIdentifierEntity(GIdentifier gIdentifier) {
		this.id = gIdentifier.getId();
		this.identifier = gIdentifier;
	}

	/**
	 * Declared as the IGType interface but mapped to the GType entity class through targetEntity.
	 */
	@ManyToOne(fetch=FetchType.LAZY, targetEntity=GType.class)
	private IGType type;

	@Override
	public IGType getType() {
		return type;
	}

	public void setType(IGType gType) {
		this.type = gType;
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

	@Column()
	private boolean isOutside;

	@Override
	public boolean isOutside() {
		return isOutside;
	}

	public void setOutside(boolean bIsOutside) {
		this.isOutside = bIsOutside;
	}

	@Column(length=4096)
	private String name;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String sName) {
		this.name = sName;
	}

	/**
	 * Limited to 50 characters, far shorter than the 4096 allowed for names.
	 */
	@Column(length=50)
	private String kind;

	@Override
	public String getKind() {
		return kind;
	}

	public void setKind(String sKind) {
		this.kind = sKind;
	}

	/**
	 * A null id hashes to 31; id 12 gives 31 + 12 = 43.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Two fields whose ids are both null compare equal, so unsaved instances collapse into one
	 * element of a hash set.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GField other = (GField) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Prints type's id, or null when type is unset.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("GField [id=");
		builder.append(id);
		builder.append(", isOutside=");
		builder.append(isOutside);
		builder.append(", name=");
		builder.append(name);
		builder.append(", qualifiedName=");
		builder.append(qualifiedName);
		builder.append(", type=");
		builder.append(type == null ? null : type.getId());
		builder.append(']');
		return builder.toString();
	}
}
