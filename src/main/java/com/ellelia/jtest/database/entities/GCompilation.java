/*
 * Maps one row of the Compilations table, holding a compiled unit's package name, file name,
 * timestamp and class hash. Each row links lazily to its identifier row, its project and the types
 * declared in it. The primary key is not generated here: setIdentifierEntity copies the id of an
 * already stored GCompilationIdentifier. That call must therefore come before persisting and
 * before getIdentifier or getIdentifierId, both of which dereference the identifier. Equality and
 * hashing rest on that id alone.
 */
package com.ellelia.jtest.database.entities;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.api.entities.IGProject;
import com.ellelia.jtest.database.api.entities.IGType;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "Compilations")
public class GCompilation implements IGCompilation, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GCompilation;
	}

	@Id
	@Column(name="id")
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	@OneToOne(fetch=FetchType.LAZY, targetEntity=GCompilationIdentifier.class)
	private GCompilationIdentifier identifier;

	@Override
	public String getIdentifier() {
		return identifier.getKey();
	}

	/**
	 * Returns a primitive long, so a null identifier id fails on unboxing instead of being
	 * returned as null.
	 */
	public long getIdentifierId() {
		return identifier.getId();
	}

	public void setIdentifierEntity(GCompilationIdentifier gIdentifier) {
		this.id = gIdentifier.getId();
		this.identifier = gIdentifier;
	}

	@Column(length=4096)
	private String packageName;

	@Override
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String sPackageName) {
		this.packageName = sPackageName;
	}

	@Column(length=4096)
	private String fileName;

	@Override
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String sFileName) {
		this.fileName = sFileName;
	}

	@Column(nullable=false)
	private long timestamp;

	@Override
	public long getTimeStamp() {
		return timestamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timestamp = timeStamp;
	}

	@Column(nullable=false)
	private long classHash;

	public void setClassHash(long classHash) {
		this.classHash = classHash;
	}

	@Override
	public long getClassHash() {
		return classHash;
	}

	/**
	 * This is the inverse side of the mapping owned by GType's compilation property, and JPA
	 * writes the link from that side, so addType or setTypes alone does not store it.
	 */
	@OneToMany(fetch=FetchType.LAZY, targetEntity=GType.class, mappedBy="compilation")
	private Set<IGType> types;

	/**
	 * Starts with an empty set so addType works on a new instance before any set is supplied.
	 */
	public GCompilation() {
		types = new HashSet<>();
	}

	@Override
	public Set<IGType> getTypes() {
		return types;
	}

	public void setTypes(Set<IGType> gTypes) {
		this.types = gTypes;
	}

	public void addType(IGType type) {
		types.add(type);
	}

	@ManyToOne(fetch=FetchType.LAZY, targetEntity=GProject.class)
	private IGProject project;

	@Override
	public IGProject getProject() {
		return project;
	}

	public void setProject(IGProject gProject) {
		this.project = gProject;
	}

	/**
	 * Uses only id, matching equals: a null id hashes to 31, and id 7 gives 31 + 7 = 38.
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
		GCompilation other = (GCompilation) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Prints the whole project and types set, not just their ids as the other entities' toString
	 * methods do.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("packageName", packageName)
			.add("fileName", fileName)
			.add("timestamp", timestamp)
			.add("classHash", classHash)
			.add("project", project)
			.add("types", types)
			.toString();
	}
}
