/*
 * Base for Java members that turns the int modifiers reported by a subclass's getModifiers into a
 * long flag word. It also treats the declaring type as the member's parent, both for navigation
 * and for hashing.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.xtest.language.api.IModelElement;
import com.ellelia.xtest.language.api.IModelMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;

import org.eclipse.jdt.core.dom.Modifier;

/**
 * The representation of a member of Java.
 */
public abstract class JavaModelMember extends JavaModelElement implements IModelMember {

  private static final long serialVersionUID = 320976479776255644L;

  /**
   * Creates an instance of <code>JavaModelMember</code>.
   */
  protected JavaModelMember( IModelProject project, String sName ) {
    super( project, sName );
  }

  /**
   * Each modifier found sets one fixed bit. For example, a public static final member yields 0x1 |
   * 0x8 | 0x10 = 0x19. Subclasses may add other bits on top of this result.
   */
  public long getFlags() {
    int m = getModifiers();
    long flags = 0;
    if( Modifier.isAbstract( m ) ) {
      flags |= 0x40L;
    }
    if( Modifier.isFinal( m ) ) {
      flags |= 0x10L;
    }
    if( Modifier.isNative( m ) ) {
      flags |= 0x1000L;
    }
    if( Modifier.isPrivate( m ) ) {
      flags |= 0x2L;
    }
    if( Modifier.isProtected( m ) ) {
      flags |= 0x4L;
    }
    if( Modifier.isPublic( m ) ) {
      flags |= 0x1L;
    }
    if( Modifier.isStatic( m ) ) {
      flags |= 0x8L;
    }
    return flags;
  }

  /**
   * Returns the Java modifiers.
   */
  protected abstract int getModifiers();

  public abstract IModelType getDeclaringType();

  @Override
  public IModelElement getParent() {
    return getDeclaringType();
  }

  /**
   * Mixing in the declaring type's hash makes same-keyed members of different types hash apart in
   * most cases. A null declaring type leaves the inherited hash as is.
   */
  @Override
  public int hashCode() {
    int superHash = super.hashCode();
    IModelType declaringType = getDeclaringType();
    if( declaringType != null ) {
      return superHash ^ declaringType.hashCode();
    }
    return superHash;
  }

}
