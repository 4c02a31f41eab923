/*
 * Holds an ordered run of extended modifiers, keywords and annotations alike, under one node with
 * a fixed modifier type. Each added modifier is reparented to this holder. A separate list
 * collects suppression annotations; visitors never walk that list, and it is handed out as an
 * array. Parsing consumes nothing and returns the position unchanged.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a modifier Keyword holder.
 * It can hold modifiers and possibly annotations.
 */
public class XExtendedModifierKeyword extends XKeyword implements IXExtendedModifierKeyword {

	private final int      _modifierType;
	/**
	 * Untyped list of IXExtendedModifier in insertion order; the getters cast its elements.
	 */
	private final List _modifiers              = new ArrayList();

  // suppression annotations added to this holder
	private final List<IXSingleMemberAnnotation>  _suppressionAnnotations = new ArrayList<IXSingleMemberAnnotation>();
  	/**
  	 * Shared, so each call with no suppression annotations returns this one instance, not a new
  	 * array.
  	 */
  	private static final XSingleMemberAnnotation[]                 EMPTY_ANNOTATION_ARRAY    = new XSingleMemberAnnotation[0];
	/**
	 * Creates an empty holder with a modifier-type. The type is set only here
	 * and cannot be changed afterwards.
	 * @param xast 
	 * @param parent
	 * @param location
	 * @param modifier_type	the type of modifiers the holder can hold
	 */
	public XExtendedModifierKeyword(IXAST xast, XASTNode parent, XNodeLocation location, int modifier_type) {
		super(xast, parent, location, true, false );
		_modifierType = modifier_type;
	}


	/**
	 * Builds a new list on each call, keeping only the entries whose isAnnotation is true; the
	 * result is empty when there are none.
	 */
	public final List getAnnotations() {
		List annotations = new ArrayList();

		Iterator iter = getModifiers().iterator();

		while(iter.hasNext()) {
			IXExtendedModifier xe = (IXExtendedModifier)iter.next();
			if (xe.isAnnotation()) 
				annotations.add(xe);
		}

		return annotations;

	}

	/**
	 * Returns null on an empty holder, as getLastExtendedModifier does.
	 */
	public IXExtendedModifier getFirstExtendedModifier() {
		if (_modifiers.size() == 0)
			return null;
		else 
			return (IXExtendedModifier)_modifiers.get(0);
	}

	public IXExtendedModifier getLastExtendedModifier() {
		if (_modifiers.size() == 0)
			return null;
		else 
			return (IXExtendedModifier)_modifiers.get(_modifiers.size() - 1);
	}

	/**
	 * Returns the backing list itself, so entries added through it bypass addExtendedModifier and
	 * keep their old parent.
	 */
	public final List getModifiers() {
		return _modifiers;
	}

	public final int getModifierType() {
		return _modifierType;
	}

	@Override
	public int getNodeType() {		
		return -146;
	}

	/**
	 * The modifier must be an XASTNode, or the cast throws after it has already been added to the
	 * list.
	 */
	public final void addExtendedModifier(IXExtendedModifier modifier) {
		_modifiers.add(modifier);
		((XASTNode)modifier).setParent(this);
	}

	/**
	 * Null annotations are ignored, so the list never holds null.
	 */
	public final void addSuppressionAnnotation(IXSingleMemberAnnotation ann) {
	  if(ann != null) {
	    _suppressionAnnotations.add(ann);
	  }
	}
	/**
	 * With two annotations stored, a new two-element array is returned, so callers cannot change
	 * the list through it.
	 */
	final XSingleMemberAnnotation[] getSuppressionAnnotations() {
	  if(_suppressionAnnotations.size()==0) {
	    return EMPTY_ANNOTATION_ARRAY;
	  } else {
	    return (_suppressionAnnotations.toArray(new XSingleMemberAnnotation[_suppressionAnnotations.size()]));
	  }
	}

	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			// Only the modifier list is visited; suppression annotations are not.
			acceptChildren(visitor, getModifiers(), visit_type);
		}
		visitor.endVisit(this);
	}
	

	@Override
	protected RecordPosition parse0(XJavaResolver resolver,
			RecordPosition current_position) {
		// The holder has no tokens of its own, so the position passes through unchanged.
		traceAccessToRemovedMethod();
		return current_position;
	}
}
