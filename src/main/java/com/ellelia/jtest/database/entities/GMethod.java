/*
 * Maps one row of the Methods table: a method's name, signature, parameter text, modifiers value
 * and flags for outside, generic, constructor and default constructor. Each row links lazily to
 * its declaring type. Like GField, it takes its primary key from a GIdentifier through
 * setIdentifierEntity, which must be called before persisting or reading getIdentifier. Equality
 * and hashing depend on that id alone, so two unsaved methods with null ids compare equal.
 */
package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGMethod;
import com.ellelia.jtest.database.api.entities.IGType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name="Methods")
public class GMethod implements IGMethod, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GMethod;
	}

	@Id
	@Column(name="id")
	private Long id;
	
	@Override
	public Long getId() {
		return id;
	}
	
	@OneToOne(fetch=FetchType.LAZY, targetEntity=GIdentifier.class)
	private GIdentifier identifier;

	@Override
	public String getIdentifier() {
		return identifier.getKey();
	}

	/**
	 * Copies the identifier's id first, so the identifier should already carry its id; otherwise
	 * this entity's id stays null.
	 */
	public void setIdentifierEntity(GIdentifier gIdentifier) {
		this.id = gIdentifier.getId();
		this.identifier = gIdentifier;
	}
	
	private @Column boolean isOutside;

	@Override
	public boolean isOutside() {
		return isOutside; 
	}
	
	public void setOutside(boolean bIsOutside) {
		 this.isOutside = bIsOutside;  
	}
	
	private @Column boolean isGenericMethod;
	
	@Override
	public boolean isGenericMethod() {
		return isGenericMethod;
	}
	
	public void setGenericMethod(boolean bIsGenericMethod) {
		this.isGenericMethod = bIsGenericMethod; 
	}
	
	private @Column boolean isConstructor;
	
	@Override
	public boolean isConstructor() {
		return isConstructor; 
	}
	
	public void setConstructor(boolean bIsConstructor) {
		 this.isConstructor = bIsConstructor; 
	}
	
	private @Column boolean isDefaultConstructor;
	
	@Override
	public boolean isDefaultConstructor() {
		return isDefaultConstructor;
	}
	
	public void setDefaultConstructor(boolean bIsDefaultConstructor) {
		 this.isDefaultConstructor = bIsDefaultConstructor; 
	}
	
	/**
	 * Parameters and signature are free-form strings of up to 4096 characters; nothing here
	 * derives one from the other or from name.
	 */
	private @Column(length=4096) String parameters;

	@Override
	public String getParameters() {
		return parameters; 
	}
	
	public void setParameters(String sParameters) {
		this.parameters = sParameters; 
	}
	
	private @Column(length=4096) String name;

	@Override
	public String getName() {
		return name; 
	}
	
	public void setName(String sName) {
		this.name = sName; 
	}

	private @Column(length=4096) String signature;

	@Override
	public String getSignature() {
		return signature; 
	}
	
	public void setSignature(String sSignature) {
		this.signature = sSignature; 
	}

	/**
	 * Typed as IGType but mapped to GType through targetEntity, and fetched lazily.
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
	
	/**
	 * A boxed Integer, so it stays null when setModifiers is never called, unlike the primitive
	 * boolean flags.
	 */
	private @Column Integer modifiers;

	@Override
	public Integer getModifiers() {
		return modifiers;
	}

	public void setModifiers(Integer modifiers) {
		this.modifiers = modifiers;
	}

	/**
	 * Matches equals by hashing only id: null gives 31, and id 100 gives 131.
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
		GMethod other = (GMethod) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * The methodName label prints signature, not name. Prints type's id, or null when type is
	 * unset.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("GMethod [id=");
		builder.append(id);	
		builder.append(", isOutside=");
		builder.append(isOutside);
		builder.append(", methodName=");
		builder.append(signature);
		builder.append(", type=");
		builder.append(type == null ? null : type.getId());
		builder.append(']');
		return builder.toString();
	}
}
