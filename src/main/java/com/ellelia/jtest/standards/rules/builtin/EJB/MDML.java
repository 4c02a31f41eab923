/*
 * Reports a message-driven bean that does not supply one of the configured message listener types.
 * The accepted listener names come from the MESSAGE_LISTENERS store value, split on ";" when build
 * runs. For each type declaration the checker tries three sources in order: the
 * messageListenerInterface member of a @javax.ejb.MessageDriven annotation, the interfaces the
 * class implements, and the messaging type given in ejb-jar.xml. If any of these names a type
 * whose hierarchy contains a configured listener, the class is cleared. A class that has neither
 * the annotation nor a descriptor entry, or that the descriptor marks as not message-driven, is
 * never reported.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.BeanData;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.List;

/**
 * Message-driven beans should have MessageListener interface as their
 * @MessageDriven annotation declares they have.
 */
public class MDML extends AbstractDescriptorRule {

  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION };

  private static final String MESSAGE_LISTENER_INTERFACE = "messageListenerInterface";
  public static final String MESSAGE_LISTENERS = "MESSAGE_LISTENERS";
  public static final String DEFAULT_MESSAGE_LISTENERS = "javax.jms.MessageListener";
  public static final String SEPARATOR = ";";

  /**
   * Set in build and read by every check. With no entries, the binding form of isMessageListener
   * always returns false, and only unresolved or unfound types can clear a class.
   */
  private List<String> _messageListeners = null;

  public MDML (JtestRuleTemplate template) {
    super(template);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    super.build(head_node);
    head_node.setNodeChecker(new MessageListenerChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    _messageListeners = new ListModel(SEPARATOR)
      .load(getStringStoreValue(MESSAGE_LISTENERS)).getList();
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private final class MessageListenerChecker implements IJavaNodeChecker {

    @SuppressWarnings("null")
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
      IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      if (isNullBinding(typeBinding)) return FALSE;
      if (StandardsUtil.isJdk14OrPrevious(typeDeclaration)) return FALSE;

      IXAnnotation A_messageDriven = RulesUtil.getAnnotation(typeDeclaration, "javax.ejb.MessageDriven");
      // For an annotated class, only the normal form with member-value pairs is searched for
      // messageListenerInterface. The marker and single-value forms go straight to the
      // implemented-interfaces test.
      if (A_messageDriven != null) {
        if (A_messageDriven.getNodeType() == IXASTNode.NORMAL_ANNOTATION) {
          if (hasMessageListener((IXNormalAnnotation) A_messageDriven, _messageListeners)) return FALSE;
        }
        if (implementsMessageListener(typeBinding, _messageListeners)) return FALSE;
      }

      // Reached by annotated classes that failed both tests above, and by every unannotated class.
      BeanData bd = getMatchingBeanData(typeDeclaration, "ejb-jar.xml", MDML.this);
      if (bd != null) {
        // A descriptor entry that is not message-driven clears the class even when it is
        // annotated.
        if (!bd.isMessageDriven()) return FALSE;
        // If the bean is declared as message driven in the deployment descriptor,
        // we should check that it's specifying a valid listener interface
        String type = bd.getMessagingType();

        // A messaging type that cannot be found or resolved counts as valid here, while a null
        // messaging type from the descriptor does not.
        if (isMessageListener(type, _messageListeners, MDML.this.getFile().getProject())) return FALSE;
        // Now as a fall-back method, if we detected an implements MessageListener
        if (A_messageDriven == null && implementsMessageListener(typeBinding, _messageListeners)) return FALSE;
      } else {
        // We don't have a descriptor file
        if (A_messageDriven == null) return FALSE;
      }

      // For example, a @MessageDriven class Q with no messageListenerInterface member, no listener
      // interface and no descriptor entry reaches this point and is reported with the name "Q".
      IXSimpleName simpleName = typeDeclaration.getName();
      String className = simpleName.getIdentifier();
      JtestError error = new JtestError(getPosition(simpleName),
                                        getErrorMessage(1, className));
      node.setAttribute("ERROR", error);
      return TRUE;
    }

    /**
     * Only pairs named messageListenerInterface whose value is a class literal are considered, and
     * every other pair or value form is skipped. A literal whose type cannot be resolved counts as
     * a listener, so the class is not reported.
     */
    private boolean hasMessageListener(IXNormalAnnotation A_messageDriven, List<String> messageListeners) {
      List<IXMemberValuePair> pairs = A_messageDriven.values();
      for (IXMemberValuePair pair : pairs) {
        IXSimpleName name = pair.getName();
        String id = name.getIdentifier();

        if (!MESSAGE_LISTENER_INTERFACE.equals(id)) continue;

        IXExpression expr = pair.getValue();
        if (expr == null || expr.getNodeType() != IXASTNode.TYPE_LITERAL) continue;

        IXTypeLiteral typeLiteral = (IXTypeLiteral) expr;
        IXType type = typeLiteral.getType();
        IXTypeBinding typeBinding = type.resolveBinding();

        if (isNullBinding(typeBinding) || isMessageListener(typeBinding, messageListeners)) return true;
      }

      return false;
    }

    private boolean isMessageListener(String listenerType, List<String> messageListeners,
                                      IJtestProject jtestProject) {
      // A descriptor entry without a messaging type fails this test.
      if (listenerType == null) return false;

      // The descriptor's type name is looked up in the checked file's project. If no declaration
      // is found, the method answers true and no error follows.
      IXAbstractTypeDeclaration type = TypeUtil.findTypeDeclaration(jtestProject, listenerType,
                                                                    getContext());

      if (type != null) {
        IXTypeBinding typeBinding = type.resolveBinding();
        // A found declaration whose binding is null is also accepted.
        return (typeBinding == null || isMessageListener(typeBinding, messageListeners));
      } else {
        // Unable to resolve type - don't report an error
        return true;
      }
    }

    /**
     * Returns false when the binding reports no interfaces at all.
     */
    private boolean implementsMessageListener(IXTypeBinding typeBinding, List<String> messageListeners) {
      // Interfaces are accepted together with their supertypes
      IXTypeBinding[] interfaceBindings = typeBinding.getInterfaces();
      for (int idx = 0; idx < interfaceBindings.length; idx++) {
        if (isMessageListener(interfaceBindings[idx], messageListeners)) {
          return true;
        }
      }
      return false;

    }

    /**
     * The hierarchy list is computed once and then searched for each configured name in turn, and
     * the first hit returns true.
     */
    private boolean isMessageListener(IXTypeBinding typeBinding, List<String> messageListeners) {
      List<IXTypeBinding> typeHierarchy = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, false);
      for (String messagelistener : messageListeners) {
        if (typeBinding.isHierarchyContain(typeHierarchy, messagelistener)) return true;
      }
      return false;
    }
  }
}
