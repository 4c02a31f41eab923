/*
 * Records one access to a field as a row in FieldUsages. The row holds the field's qualified id
 * string, the type number it occurs in, a lazy link to its compilation, the instance name, and
 * markers for where the access sits: a static initializer, an instance initializer, or a
 * constructor named by a string. Callers fill each column through a setter; the id comes from the
 * persistence provider unless setId supplies one. Two usages are equal, and hash alike, when every
 * column except id matches.
 */
package com.ellelia.jtest.database.entities;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.api.entities.IGFieldUsage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Entity for the FieldUsages table, with an index on FIELDQID for lookups by field id. Its id is
 * generated.
 */
@Entity
@Table(name="FieldUsages", indexes = {@Index(columnList="FIELDQID")} )
public class GFieldUsage implements IGFieldUsage, IGEntity<Long> {
	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GFieldUsage;
	}

	// The provider fills this on persist when it is still null, so a new usage has a null id until
	// it is saved.
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long lId) {
		id = lId;
	}

	// This is the column behind the FIELDQID index, so lookups by field go through it; values may
	// be up to 4096 characters.
	@Column(length = 4096)
	private String fieldQId;

	@Override
	public String getFieldQId() {
		return fieldQId;
	}

	public void setFieldQId(String sFieldQId) {
		this.fieldQId = sFieldQId;
	}

	// A bare number rather than a mapped relation, so loading a usage fetches nothing for it, and
	// equals compares the numbers with Long.equals.
	@Column
	private Long usedInType;

	@Override
	public Long getUsedInType() {
		return usedInType;
	}

	public void setUsedInType(Long sUsedInType) {
		this.usedInType = sUsedInType;
	}

	// Lazy, so the compilation is loaded only when first touched. hashCode and equals call the
	// compilation's own hashCode and equals, so whatever GCompilation compares also decides
	// equality here.
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = GCompilation.class)
	private IGCompilation enclosingCompilation;

	// Dereferences the compilation, so this throws while enclosingCompilation is null.
	public Long getUsedInCompilation() {
		return enclosingCompilation.getId();
	}

	public void setEnclosingCompilation(IGCompilation compilation) {
		this.enclosingCompilation = compilation;
	}
	
	public IGCompilation getEnclosingCompilation() {
		return this.enclosingCompilation;
	}

	@Column(length = 4096)
	private String qualifiedNameOfInstance;

	@Override
	public String getQualifiedNameOfInstance() {
		return qualifiedNameOfInstance;
	}

	public void setQualifiedNameOfInstance(String sQualifiedName) {
		this.qualifiedNameOfInstance = sQualifiedName;
	}

	// A primitive flag, so it reads false until set. If this and isEnclosedByInitializer are both
	// false, the row is marked as inside neither kind of initializer.
	@Column
	private boolean isEnclosedByStaticInitializer;

	@Override
	public boolean isEnclosedByStaticInitializer() {
		return isEnclosedByStaticInitializer;
	}

	// Despite the is prefix, this is the setter for the flag. The same applies to the other two
	// boolean setters below.
	public void isEnclosedByStaticInitializer(boolean bIsEnclosedByStaticInitializer) {
		this.isEnclosedByStaticInitializer = bIsEnclosedByStaticInitializer;
	}

	@Column
	private boolean isEnclosedByInitializer;

	@Override
	public boolean isEnclosedByInitializer() {
		return isEnclosedByInitializer;
	}

	public void isEnclosedByInitializer(boolean bIsEnclosedByInitializer) {
		this.isEnclosedByInitializer = bIsEnclosedByInitializer;
	}

	// Unlike the two initializer columns, the constructor is kept as a string of up to 4096
	// characters rather than as a flag.
	@Column(length = 4096)
	private String enclosedByConstructor;	

	@Override
	public String getEnclosedByConstructor() {
		return enclosedByConstructor;
	}

	public void setEnclosedByConstructor(String sEnclosedByConstructor) {
		this.enclosedByConstructor = sEnclosedByConstructor;
	}

	// Also primitive, so an unset usage reads as false here.
	@Column
	private boolean isReadAccess;

	@Override
	public boolean isReadAccess() {
		return isReadAccess;
	}

	public void isReadAccess(boolean bIsReadAccess) {
		this.isReadAccess = bIsReadAccess;
	}

	// Prints only the compilation's id, or null when no compilation is set. The
	// isEnclosedByConstructor label shows the enclosedByConstructor string.
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("fieldQId", fieldQId)
			.add("usedInType", usedInType)
			.add("enclosingCompilation", enclosingCompilation == null ? null : enclosingCompilation.getId())
			.add("qualifiedNameOfInstance", qualifiedNameOfInstance)
			.add("isReadAccess", isReadAccess)
			.add("isEnclosedByConstructor", enclosedByConstructor)
			.add("isEnclosedByStaticInitializer", isEnclosedByStaticInitializer)
			.add("isEnclosedByInitializer", isEnclosedByInitializer)
			.toString();
	}

	// Covers every column except id, which matches equals. The values 1231 and 1237 are what
	// Boolean.hashCode returns for true and false.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Trace with every reference null and every flag false: 31*1+0 gives 31, then 961, then
		// 29791 after fieldQId, and each false flag then multiplies by 31 and adds 1237.
		result = prime * result + ((enclosedByConstructor == null) ? 0 : enclosedByConstructor.hashCode());
		result = prime * result + ((enclosingCompilation == null) ? 0 : enclosingCompilation.hashCode());
		result = prime * result + ((fieldQId == null) ? 0 : fieldQId.hashCode());
		result = prime * result + (isEnclosedByInitializer ? 1231 : 1237);
		result = prime * result + (isEnclosedByStaticInitializer ? 1231 : 1237);
		result = prime * result + (isReadAccess ? 1231 : 1237);
		result = prime * result + ((qualifiedNameOfInstance == null) ? 0 : qualifiedNameOfInstance.hashCode());
		result = prime * result + ((usedInType == null) ? 0 : usedInType.hashCode());
		return result;
	}

	// Equality is by content, not by id. Two usages with identical columns but different generated
	// ids compare equal. The compilation is compared through its own equals.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GFieldUsage other = (GFieldUsage) obj;
		if (enclosedByConstructor == null) {
			if (other.enclosedByConstructor != null)
				return false;
		} else if (!enclosedByConstructor.equals(other.enclosedByConstructor))
			return false;
		if (enclosingCompilation == null) {
			if (other.enclosingCompilation != null)
				return false;
		} else if (!enclosingCompilation.equals(other.enclosingCompilation))
			return false;
		if (fieldQId == null) {
			if (other.fieldQId != null)
				return false;
		} else if (!fieldQId.equals(other.fieldQId))
			return false;
		// The flags are primitives with no null case, so a plain != is enough.
		if (isEnclosedByInitializer != other.isEnclosedByInitializer)
			return false;
		if (isEnclosedByStaticInitializer != other.isEnclosedByStaticInitializer)
			return false;
		if (isReadAccess != other.isReadAccess)
			return false;
		if (qualifiedNameOfInstance == null) {
			if (other.qualifiedNameOfInstance != null)
				return false;
		} else if (!qualifiedNameOfInstance.equals(other.qualifiedNameOfInstance))
			return false;
		// usedInType is boxed, so a null on one side and a number on the other makes the usages
		// unequal.
		if (usedInType == null) {
			if (other.usedInType != null)
				return false;
		} else if (!usedInType.equals(other.usedInType))
			return false;
		return true;
	}
}
