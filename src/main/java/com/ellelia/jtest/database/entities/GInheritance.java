package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGInheritance;
import com.ellelia.jtest.database.api.entities.IGType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Entity for the Inheritance table: one child-to-parent link between two types. Its id is
 * generated. GType.parents and GType.children are the inverse sides of child and parent.
 */
@Entity
@Table(name="Inheritance")
public class GInheritance implements IGInheritance, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GInheritance;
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

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = GType.class)
	private IGType parent;

	@Override
	public IGType getParent() {
		return parent;
	}

	public void setParent(IGType gParent) {
		this.parent = gParent;
	}

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = GType.class)
	private IGType child;

	@Override
	public IGType getChild() {
		return child;
	}

	public void setChild(IGType gChild) {
		this.child = gChild;
	}

	/**
	 * A TypeInheritance code, one character.
	 */
	@Column(length = 1)
	private String typeInheritance;

	@Override
	public String getTypeInheritance() {
		return typeInheritance;
	}

	public void setTypeInheritance(String sTypeInheritance) {
		this.typeInheritance = sTypeInheritance;
	}

	// Equality is by content, not by the generated id, like the other link rows.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((child == null) ? 0 : child.hashCode());
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result + ((typeInheritance == null) ? 0 : typeInheritance.hashCode());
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
		GInheritance other = (GInheritance) obj;
		if (child == null) {
			if (other.child != null)
				return false;
		} else if (!child.equals(other.child))
			return false;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		if (typeInheritance == null) {
			if (other.typeInheritance != null)
				return false;
		} else if (!typeInheritance.equals(other.typeInheritance))
			return false;
		return true;
	}

	// Prints the ids of both ends only, so printing a type does not recurse through its links.
	@Override
	public String toString() {
		return "GInheritance [id=" + id + ", typeInheritance=" + typeInheritance
				+ ", parent=" + (parent == null ? null : parent.getId())
				+ ", child=" + (child == null ? null : child.getId()) + ']';
	}
}
