/*
 * Stores a compilation key string in the CompilationIdentifiers table under a generated id, which
 * GCompilation then reuses as its own primary key.
 */
package com.ellelia.jtest.database.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="CompilationIdentifiers")
public class GCompilationIdentifier implements Serializable, IGIdentifier {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private Long id;

	@Column(length = 8192, name="_KEY")
	private String key;

	/**
	 * The column is not nullable, and the key-only constructor leaves it null, so setKeyhash must
	 * be called before the row is persisted.
	 */
	@Column(nullable=false)
	private Long keyhash;


	public GCompilationIdentifier() {
	}

	public GCompilationIdentifier(String key) {
		this.key = key;
	}

	public Long getId() {
		return id;
	}

	public String getKey() {
		return this.key;
	}

	public Long getKeyhash() {
		return this.keyhash;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setKeyhash(Long keyhash) {
		this.keyhash = keyhash;
	}

	/**
	 * Compares id as well as key and keyhash, so an unsaved instance with a null id never equals
	 * its persisted copy; hashCode follows the same three fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GCompilationIdentifier that = (GCompilationIdentifier) o;
		return Objects.equals(id, that.id) &&
				Objects.equals(key, that.key) &&
				Objects.equals(keyhash, that.keyhash);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, key, keyhash);
	}

	@Override
	public String toString() {
		return "GCompilationIdentifier{" +
				"id=" + id +
				", key='" + key + '\'' +
				", keyhash=" + keyhash +
				'}';
	}
}
