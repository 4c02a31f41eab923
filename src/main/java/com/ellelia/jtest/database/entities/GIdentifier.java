package com.ellelia.jtest.database.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Row whose generated id becomes the primary key of a type, method, field, annotation marker or
 * import through their setIdentifierEntity. The type id tells which of them (see TypeIdKind).
 */
@Entity
@Table(name="Identifiers")
public class GIdentifier implements Serializable, IGIdentifier {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private Long id;

	@Column(length = 8192, name="_KEY")
	private String key;

	@Column(length = 1)
	private String typeId;

	public GIdentifier() {
	}

	public GIdentifier(String key, String typeId) {
		this.key = key;
		this.typeId = typeId;
	}

	public Long getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getTypeId() {
		return typeId;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * Compares id, key and type id. An instance's hash therefore changes once the id is set.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GIdentifier that = (GIdentifier) o;
		return Objects.equals(id, that.id) &&
				Objects.equals(key, that.key) &&
				Objects.equals(typeId, that.typeId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, key, typeId);
	}

	@Override
	public String toString() {
		return "GIdentifier{" +
				"id=" + id +
				", key='" + key + '\'' +
				", typeId=" + typeId +
				'}';
	}
}
