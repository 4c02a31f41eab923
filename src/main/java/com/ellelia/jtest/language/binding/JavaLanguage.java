/*
 * Describes the Java language as one shared instance: a table of the nine primitive types keyed by
 * keyword, fixed answers such as the this-reference name, byte size and id, and a rule for
 * comparing parameterized types. The constructor fills the table once, and findPrimitive and
 * getPrimitiveBoolean only read it.
 */
package com.ellelia.jtest.language.binding;

import com.ellelia.jtest.language.model.JavaModelPrimitiveType;
import com.ellelia.xtest.language.api.AbstractLanguage;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.UMethods;

import java.util.LinkedHashMap;

public final class JavaLanguage extends AbstractLanguage {

  /**
   * _primitives is declared further down, but instance field initializers run right after super(),
   * so the map already exists when initPrimitiveTypes fills it.
   */
  private JavaLanguage() {
    super();
    initPrimitiveTypes();
  }

  private void initPrimitiveTypes() {
    // Each entry pairs the keyword with its JVM descriptor letter and a size, keyed by the new
    // type's getName(); the LinkedHashMap keeps this insertion order.
    addPrimitiveType( _primitives, "void", "V", 0 );
    addPrimitiveType( _primitives, "boolean", "Z", 1 );
    addPrimitiveType( _primitives, "int", "I", 4 );
    addPrimitiveType( _primitives, "short", "S", 2 );
    addPrimitiveType( _primitives, "byte", "B", 1 );
    addPrimitiveType( _primitives, "float", "F", 4 );
    addPrimitiveType( _primitives, "double", "D", 8 );
    addPrimitiveType( _primitives, "long", "J", 8 );
    addPrimitiveType( _primitives, "char", "C", 2 );
  }

  public static final String LANGUAGE_ID = "java";

  private static final JavaLanguage _INSTANCE = new JavaLanguage();

  public static ILanguageDialect get() {
    return _INSTANCE;
  }

  @Override
  public IModelGeneralType findPrimitive( String name ) {
    // Exact lookup: "int" yields the int type, while "Integer" or any unknown name yields null.
    return _primitives.get( name );
  }

  @Override
  public IModelGeneralType getPrimitiveBoolean() {
    return _primitives.get( "boolean" );
  }

  @Override
  public IModelGeneralType getStringType() {
    return null;
  }

  @Override
  public IModelGeneralType[] getPrimitives() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getThisReferenceName() {
    return "this";
  }

  @Override
  public int getSizeOfByte() {

    return 8;
  }

  @Override
  public String getId() {

    return LANGUAGE_ID;
  }

  private final LinkedHashMap<String, IModelGeneralType> _primitives = new LinkedHashMap<String, IModelGeneralType>();

  private static void addPrimitiveType( final LinkedHashMap<String, IModelGeneralType> primitives,
      String sName,
      String sSignature,
      int size ) {
    IModelGeneralType type = new JavaModelPrimitiveType( sName, sSignature, size );
    primitives.put( type.getName(), type );
  }


  /**
   * Applies its own rule only when both type-argument arrays are non-null, of equal length and
   * nonempty; every other case goes to the inherited check. Example: List<?> against List<?>
   * passes the single wildcard pair, so the answer is whether both getSimpleType() values are
   * equal.
   */
  @Override
  public boolean areTypesEquivalent( IModelGeneralType self, IModelGeneralType other ) {
    IModelGeneralType[] aSelfTypeArguments = self.getTypeArguments();
    IModelGeneralType[] aOtherTypeArguments = other.getTypeArguments();

    if( aSelfTypeArguments == null || aOtherTypeArguments == null ) {
      return super.areTypesEquivalent( self, other );
    }

    if( aSelfTypeArguments.length != aOtherTypeArguments.length ) {
      return super.areTypesEquivalent( self, other );
    }

    if( aSelfTypeArguments.length > 0 ) { // for parametrized types
      for( int i = 0; i < aSelfTypeArguments.length; i++ ) {
        // Two wildcard arguments are treated as matching.
        if( !(aSelfTypeArguments[i].isWildcard() && aOtherTypeArguments[i].isWildcard())
            && !UMethods.sameParameters( aSelfTypeArguments[i], aOtherTypeArguments[i] ) ) {
          return false;
        }
      }
    }
    else {

      return super.areTypesEquivalent( self, other );
    }

    return self.getSimpleType().equals( other.getSimpleType() );
  }
}
