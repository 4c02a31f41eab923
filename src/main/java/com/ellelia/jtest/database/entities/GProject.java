package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGProject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Entity for the Projects table. Its id is a string given by the caller, not generated.
 */
@Entity
@Table(name="Projects")
public class GProject implements IGProject, IGEntity<String> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GProject;
	}

	@Id
	@Column(name="id", length=4096)
	private String id;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String sId) {
		this.id = sId;
	}

	@Column(length=4096)
	private String projectName;

	@Override
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String sProjectName) {
		this.projectName = sProjectName;
	}

	/**
	 * Hashes and compares by id only. Two projects whose ids are both null compare equal.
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
		GProject other = (GProject) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "GProject [id=" + id + ", projectName=" + projectName + ']';
	}
}
