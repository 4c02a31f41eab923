/*
 * Maps one JPA row that ties a qualified class name to a path and a local path, each stored as
 * text of up to 4096 characters. Callers fill the three fields through the setters. The id is
 * never set by this class; the persistence provider assigns it when the row is persisted. Hashing
 * and equality use only the three text fields, so they give the same answer before and after the
 * id is assigned.
 */
package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGClasspath;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Entity for the Classpath table: where a class of the given qualified name was found. Its id is
 * generated.
 */
@Entity
@Table(name="Classpath")
public class GClasspath implements IGClasspath, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GClasspath;
	}

	/**
	 * The id has no setter, so its value can come only from the persistence provider.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	@Column(length = 4096)
	private String path;

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String sPath) {
		this.path = sPath;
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
	private String localPath;

	@Override
	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String sLocalPath) {
		this.localPath = sLocalPath;
	}

	// Equality is by content, not by the generated id.
	@Override
	public int hashCode() {
		// Objects.hash accepts nulls, so an entity with all three fields unset still hashes
		// without error.
		return Objects.hash(path, qualifiedName, localPath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		GClasspath other = (GClasspath) obj;
		// Two rows with equal path, name and local path compare equal even when their ids differ.
		return Objects.equals(path, other.path) && Objects.equals(qualifiedName, other.qualifiedName)
				&& Objects.equals(localPath, other.localPath);
	}

	@Override
	public String toString() {
		return "GClasspath [id=" + id + ", path=" + path + ", qualifiedName=" + qualifiedName + ", localPath="
				+ localPath + ']';
	}
}
