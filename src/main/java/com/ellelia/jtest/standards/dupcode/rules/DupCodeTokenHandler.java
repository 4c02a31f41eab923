/*
 * Copies declaration details from parsed Java nodes onto dup-code tokens as they are collected. A
 * type declaration's token gets its resolved modifiers and a type-declaration mark. A method
 * declaration's token gets its modifiers and either a constructor or a method mark. No token is
 * ignored.
 */
package com.ellelia.jtest.standards.dupcode.rules;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeToken;
import com.ellelia.jtest.standards.dupcode.JavaDupCodeUtil;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeTokenHandler;
import com.ellelia.xtest.dupcode.api.ITokenCollector;

class DupCodeTokenHandler implements IDupCodeTokenHandler{

  public boolean isTokenIgnored(IFileTestableInput file,IDupCodeToken lightToken, Object token) {
    return false;
  }

  public void updateTokenAttributes(ITokenCollector collector,IDupCodeToken lightToken, Object token) {
    // Tokens not backed by a parsed node are left unchanged. For the rest, the light token is cast
    // to JavaDupCodeToken, so the collector must supply that type.
    if (!(token instanceof IXASTNode)) return;
    JavaDupCodeToken jnode = (JavaDupCodeToken)lightToken;
    IXASTNode xastnode = (IXASTNode)token;
    if (xastnode.getNodeType() == IXASTNode.TYPE_DECLARATION) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)xastnode;
      IXTypeBinding tb = tdecl.resolveBinding();
      // When the binding cannot be resolved, the token gets neither modifiers nor a declaration
      // mark.
      if (!XASTNodeUtil.isNullBinding(tb)) {
        JavaDupCodeUtil.setModifiers(jnode, tb.getModifiers());
        JavaDupCodeUtil.setTypeDeclaration(jnode);
      }
    }else if (xastnode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration)xastnode;
      IXMethodBinding mb = mdecl.resolveBinding();
      if (!XASTNodeUtil.isNullBinding(mb)) {
        JavaDupCodeUtil.setModifiers(jnode, mb.getModifiers());
        // A constructor arrives here as a method declaration node, and only the binding tells the
        // two apart.
        if (mb.isConstructor()) {
          JavaDupCodeUtil.setConstructorDeclaration(jnode);
        }else {
          JavaDupCodeUtil.setMethodDeclaration(jnode);
        }
      }
    }
  }

}
