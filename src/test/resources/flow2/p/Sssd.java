/*
 * Writes objects to an ObjectOutputStream in several forms: a Secret directly, strings from
 * password, the caller or the HOME environment variable, a SignedObject around a Secret, and a
 * SealedObject that encrypts such a signed object.
 */
package p;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignedObject;
import javax.crypto.Cipher;
import javax.crypto.SealedObject;

class Secret implements Serializable {
  /**
   * A fixed serialVersionUID stops Java serialization from deriving one from the class's shape.
   */
  private static final long serialVersionUID = 1L;
}

public class Sssd {

  static String password() {
    return "x";
  }

  void writeSecret( ObjectOutputStream out, Secret s ) throws Exception {
    out.writeObject( s );
  }

  void writePassword( ObjectOutputStream out ) throws Exception {
    String p = password();
    out.writeObject( p );
  }

  void writeSigned( ObjectOutputStream out, Secret s, PrivateKey key, Signature signature ) throws Exception {
    // SignedObject serializes s at once and signs those bytes with key, so later changes to s
    // don't reach the written copy.
    SignedObject signed = new SignedObject( s, key, signature );
    out.writeObject( signed );
  }

  void writeSignedAndSealed( ObjectOutputStream out, Secret s, PrivateKey key, Signature signature, Cipher cipher )
      throws Exception {
    SignedObject signed = new SignedObject( s, key, signature );
    // SealedObject serializes signed and encrypts it with cipher, which must already be
    // initialised for encryption.
    SealedObject sealed = new SealedObject( signed, cipher );
    out.writeObject( sealed );
  }

  void writeName( ObjectOutputStream out, String name ) throws Exception {
    out.writeObject( name );
  }

  void writeHome( ObjectOutputStream out ) throws Exception {
    // getenv returns null when HOME is unset, and writeObject then writes a null reference.
    String home = System.getenv( "HOME" );
    out.writeObject( home );
  }
}
