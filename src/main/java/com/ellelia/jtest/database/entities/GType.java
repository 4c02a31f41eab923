/*
 * JPA entity for one row of the Types table, holding a type's metadata along with its methods,
 * fields, inheritance links and annotation markers. Its primary key is not generated:
 * setIdentifierEntity copies it from a GIdentifier, so that call must come before persisting,
 * hashing or comparing the entity. The child collections are inverse sides (mappedBy) with cascade
 * ALL, so persisting or removing a type carries over to them. getMethod searches the in-memory
 * methods set, and equality depends only on the id.
 */
package com.ellelia.jtest.database.entities;

import com.ellelia.jtest.database.api.entities.IGAnnotationMarker;
import com.ellelia.jtest.database.api.entities.IGCompilation;
import com.ellelia.jtest.database.api.entities.IGField;
import com.ellelia.jtest.database.api.entities.IGInheritance;
import com.ellelia.jtest.database.api.entities.IGMethod;
import com.ellelia.jtest.database.api.entities.IGType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "Types")
public class GType implements IGType, IGEntity<Long> {

	@Id
	@Column(name = "id")
	private Long id;

	/**
	 * getIdentifier dereferences this field without a null check, so it throws until an identifier
	 * entity is set.
	 */
	@OneToOne(fetch = FetchType.LAZY, targetEntity = GIdentifier.class)
	private GIdentifier identifier;

	@Column
	private boolean isOutside = false;

	@Column(length = 4096)
	private String packageName;

	@Column(length = 4096)
	private String qualifiedName;

	/**
	 * The column holds a single character, so any kind code longer than that cannot be stored.
	 */
	@Column(length = 1)
	private String kind;

	@Column
	private boolean isLocal = false;

	@Column
	private boolean isInterface = false;

	@Column
	private Integer modifiers;

	@Column
	private boolean isNested = false;

	@ManyToOne(fetch = FetchType.LAZY, targetEntity = GCompilation.class)
	private IGCompilation compilation;

	/**
	 * The link column is owned by the type field on the method side, so adding to this set alone
	 * does not link the rows in the database.
	 */
	@OneToMany(fetch = FetchType.LAZY, targetEntity = GMethod.class, mappedBy = "type", cascade = CascadeType.ALL)
	private Set<IGMethod> methods = new HashSet<>();

	@OneToMany(fetch = FetchType.LAZY, targetEntity = GField.class, mappedBy = "type", cascade = CascadeType.ALL)
	private Set<IGField> fields = new HashSet<>();

	/**
	 * These are inheritance rows in which this type is the child, which makes each row's parent a
	 * supertype of this one.
	 */
	@OneToMany(fetch = FetchType.LAZY, targetEntity = GInheritance.class, mappedBy = "child", cascade = CascadeType.ALL)
	private Set<IGInheritance> parents = new HashSet<>();

	/**
	 * These are inheritance rows in which this type is the parent, the mirror of parents.
	 */
	@OneToMany(fetch = FetchType.LAZY, targetEntity = GInheritance.class, mappedBy = "parent", cascade = CascadeType.ALL)
	private Set<IGInheritance> children = new HashSet<>();
	
    @OneToMany(fetch = FetchType.LAZY, targetEntity = GAnnotationMarker.class, mappedBy = "type", cascade = CascadeType.ALL)
    private Set<IGAnnotationMarker> annotationMarkers = new HashSet<>();

	@Override
	public GEntityType getGEntityType() {
		return GEntityType.GType;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getIdentifier() {
		return identifier.getKey();
	}

	/**
	 * Sets the id and the identifier together so the two stay in step. Calling this after the
	 * entity is already in a HashSet changes its hash, and the set can then no longer find it.
	 */
	public void setIdentifierEntity(final GIdentifier gIdentifier) {
		this.id = gIdentifier.getId();
		this.identifier = gIdentifier;
	}

	public GIdentifier getIdentifierEntity() {
		return identifier;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String sPackageName) {
		this.packageName = sPackageName;
	}

	@Override
	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String sQualifiedName) {
		this.qualifiedName = sQualifiedName;
	}

	@Override
	public IGMethod getMethod(String sMethodName) {
		Set<IGMethod> methods = getMethods();

		Iterator<IGMethod> iterator = methods.iterator();
		while (iterator.hasNext()) {
			IGMethod gMethod = iterator.next();
			if (sMethodName.equals(gMethod.getSignature())) {
				return gMethod;
			}
		}

		return null;
	}

	@Override
	public Set<IGMethod> getMethods() {
		return methods;
	}

	/**
	 * Replaces the set reference rather than copying into the current one.
	 */
	public void setMethods(Set<IGMethod> gMethods) {
		this.methods = gMethods;
	}

	/**
	 * Changes only the in-memory set, as noted for the methods mapping.
	 */
	public void addMethod(IGMethod method) {
		methods.add(method);
	}

	@Override
	public IGCompilation getCompilation() {
		return compilation;
	}

	public void setCompilation(IGCompilation gCompilation) {
		this.compilation = gCompilation;
	}

	@Override
	public String getKind() {
		return kind;
	}

	public void setKind(String sKind) {
		this.kind = sKind;
	}

	@Override
	public boolean isOutside() {
		return isOutside;
	}

	public void setOutside(boolean isOutside) {
		this.isOutside = isOutside;
	}

	@Override
	public Set<IGInheritance> getParents() {
		return parents;
	}

	public void setParents(Set<IGInheritance> gParents) {
		this.parents = gParents;
	}

	@Override
	public Set<IGInheritance> getChildren() {
		return children;
	}

	public void setChildren(Set<IGInheritance> gChildren) {
		this.children = gChildren;
	}

	@Override
	public Set<IGField> getFields() {
		return fields;
	}

	public void setFields(Set<IGField> gFields) {
		this.fields = gFields;
	}

    @Override
    public Set<IGAnnotationMarker> getAnnotationMarkers() {
        return annotationMarkers;
    }

    public void setAnnotationMarkers(Set<IGAnnotationMarker> gAnnotationMarkers) {
        this.annotationMarkers = gAnnotationMarkers;
    }
	public void addField(IGField field) {
		fields.add(field);
	}

	@Override
	public boolean isLocal() {
		return isLocal;
	}

	@Override
	public boolean isInterface() {
		return isInterface;
	}

	@Override
	public boolean isNested() {
		return isNested;
	}
	
	@Override
	public Integer getModifiers() {
		return modifiers;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setInterface(boolean isInterface) {
		this.isInterface = isInterface;
	}

	public void setNested(boolean isNested) {
		this.isNested = isNested;
	}

	public void setModifiers(Integer modifiers) {
		this.modifiers = modifiers;
	}

	/**
	 * Uses only the id. With a null id the result is 31*1+0 = 31, so all unsaved instances share
	 * that hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Requires the exact same class and equal ids, so two instances whose ids are both null count
	 * as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GType other = (GType) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GType [id=");
		builder.append(id);
		builder.append(", isOutside=");
		builder.append(isOutside);
		builder.append(", qualifiedName=");
		builder.append(qualifiedName);
		builder.append(", kind=");
		builder.append(kind);
		builder.append(", isLocal=");
		builder.append(isLocal);
		builder.append(", compilation=");
		if (compilation != null) {
			builder.append(compilation.getId());
		} else {
			builder.append("null");
		}
		builder.append(", methods=");
		builder.append(methods);
		builder.append(", parents=");
		builder.append(parents);
		builder.append(", children=");
		builder.append(children);
		builder.append(']');
		return builder.toString();
	}
}
