package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class HCNA extends AbstractParameterizedRule
{

  /**
   * Option keys for the store. The _DEFAULT constants give each option a default of true.
   */
  public final static String IP = "IP";
  public final static String PORT = "PORT";

  public static final boolean IP_DEFAULT = true;
  public static final boolean PORT_DEFAULT = true;

  /**
   * Both flags stay false until build reads the options, and while false both checks return null.
   */
  private boolean _isIpEnabled = false;
  private boolean _isPortEnabled =false;

  public HCNA(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
protected void build(Node headNode)
  {
      _isIpEnabled = getBooleanStoreValue(IP);
      _isPortEnabled = getBooleanStoreValue(PORT);
      headNode.setErrorDisplay(new HardcodedNetError());
  }

  @Override
protected int[] getHeadNodeTypes()
  {
     return new int[] {IXASTNode.METHOD_INVOCATION , IXASTNode.CLASS_INSTANCE_CREATION };
  }

  private final class HardcodedNetError implements IJavaErrorDisplay
  {
    @Override
	public List<IJtestError> getErrors(
      List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
      throws Exception
    {
      List<JtestError> errors = new ArrayList<JtestError>();
      // The current Java node is used rather than the javanodes list, and its node type decides
      // which binding path applies.
      IXASTNode xastnode = node.getCurrentJavaNode();
      JtestError hardcodedIPError = null;
      JtestError hardcodePortError = null;
      if(xastnode.getNodeType() == IXASTNode.METHOD_INVOCATION)
      {
          IXMethodInvocation mv = (IXMethodInvocation)xastnode;
          IXMethodBinding mb = mv.resolveMethodBinding();
          if(!isNullBinding(mb))
          {
              // For invocations the class examined is the method's declaring class, e.g.
              // InetAddress for InetAddress.getByName(host).
              IXTypeBinding tb = mb.getDeclaringClass();
              if(!isNullBinding(tb))
              {
                  hardcodedIPError = getHardcodedIPError(tb, mb, mv.arguments());
                  hardcodePortError = getHardcodedPortError(tb, mb, mv.arguments());
              }
          }
      }
      else if (xastnode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
      {
          IXClassInstanceCreation cic = (IXClassInstanceCreation)xastnode;
          // For creations the class examined is the type of the created object. The constructor
          // binding lets the checks tell constructors from methods.
          IXTypeBinding tb = cic.resolveTypeBinding();
          IXMethodBinding mb = cic.resolveConstructorBinding();
          if(!isNullBinding(tb) && !isNullBinding(mb))
          {
              hardcodedIPError = getHardcodedIPError(tb, mb, cic.arguments());
              hardcodePortError = getHardcodedPortError(tb, mb, cic.arguments());
          }
      }
      // Only non-null results are added, so the list holds zero, one or two errors.
      if(hardcodedIPError != null)
      {
          errors.add(hardcodedIPError);
      }
      if(hardcodePortError != null)
      {
          errors.add(hardcodePortError);
      }
      return toJtestErrorArray(errors);
    }

    /*
     * If the IXExpression exp is a constant string made of four numeric parts separated by dots,
     * this method will return that IP address. Otherwise, it returns null
     */
    private String getHardcodedIPAddress(IXExpression exp)
    {
        if(exp == null)
        {
            return null;
        }
        // Only a value that resolves to a String is examined; anything else returns null.
        Object value = exp.resolveConstantExpressionValue();
        if(value instanceof String)
        {
            StringTokenizer tokenizer = new StringTokenizer(value.toString(), "\\.");
            if(tokenizer.countTokens() != 4)
            {
                return null;
            }
            while(tokenizer.hasMoreTokens())
            {
                try
                {
                    // Each token only has to parse as an int, so a name like "a.b.c.d" fails here
                    // and returns null.
                    Integer.parseInt(tokenizer.nextToken());
                }
                catch(NumberFormatException nfe)
                {
                    return null;
                }
            }
            return value.toString();
        }
        return null;
    }

    /*
     * This method applies the rule to the IP address argument of known java.net calls
     */
    private JtestError getHardcodedIPError(IXTypeBinding typeBinding, IXMethodBinding methodBinding, List<IXExpression> args)
    {
        if(!_isIpEnabled)
        {
            return null;
        }
        int argSize = args.size();
        IXExpression checkArg = null;
        String qn = typeBinding.getQualifiedName();
        String methodName = methodBinding.getName();
        // Only the lookups getAllByName(host), getByName(host) and the two-argument
        // getByAddress(host, addr) are checked, each on argument 0.
        if("java.net.InetAddress".equals(qn))
        {
            if(!methodBinding.isConstructor())
            {
                if("getAllByName".equals(methodName) && argSize == 1)
                {
                    checkArg = args.get(0);
                }
                else if("getByAddress".equals(methodName) && argSize == 2)
                {
                    checkArg = args.get(0);
                }
                else if("getByName".equals(methodName) && argSize == 1)
                {
                    checkArg = args.get(0);
                }
            }
        }
        else if(("java.net.InetSocketAddress".equals(qn) ||
                 "java.net.SocketPermission".equals(qn) ||
                 "java.net.Socket".equals(qn)) &&
                 methodBinding.isConstructor())
        {
            if(argSize == 2)
            {
                checkArg = args.get(0);
            }
        }
        // When no API matched, checkArg is still null, getHardcodedIPAddress returns null and no
        // error is built.
        String hcv = getHardcodedIPAddress(checkArg);
        if(hcv != null)
        {
            return new JtestError(getPosition(checkArg), getErrorMessage(1, hcv));
        }
        return null;
    }

    /*
     * This method applies the rule to the Port
     */
    private JtestError getHardcodedPortError(IXTypeBinding typeBinding, IXMethodBinding methodBinding, List<IXExpression> args)
    {
        if(!_isPortEnabled)
        {
            return null;
        }
        int argSize = args.size();
        IXExpression checkArg = null;
        String qn = typeBinding.getQualifiedName();
        String methodName = methodBinding.getName();
        if("java.net.DatagramPacket".equals(qn))
        {
            if(methodBinding.isConstructor())
            {
                // In the 4- and 5-argument DatagramPacket constructors the port is the last
                // argument, at index 3 or 4.
                if(argSize == 4)
                {
                    checkArg = args.get(3);
                }
                else if(argSize == 5)
                {
                    checkArg = args.get(4);
                }
            }
            else
            {
                // setPort takes the port as its only argument.
                if("setPort".equals(methodName) && (args.size() == 1))
                {
                    checkArg = args.get(0);
                }
            }
        }
        else if("java.net.DatagramSocket".equals(qn))
        {
            if(methodBinding.isConstructor())
            {
                // The one- and two-argument constructors take the port first, e.g. new
                // DatagramSocket(5000).
                if(argSize == 1 || argSize == 2)
                {
                    checkArg = args.get(0);
                }
            }
            else
            {
                if("connect".equals(methodName))
                {
                    if(argSize == 2)
                    {
                        // connect(address, port) carries the port second.
                        checkArg = args.get(1);
                    }
                }
            }
        }
        else if("java.net.InetSocketAddress".equals(qn))
        {
            if(methodBinding.isConstructor())
            {
                // With one argument this is InetSocketAddress(port); with two, the port follows
                // the address or host.
                if(argSize == 1)
                {
                    checkArg = args.get(0);
                }
                else if(argSize == 2)
                {
                    checkArg = args.get(1);
                }
            }
        }
        else if("java.net.MulticastSocket".equals(qn))
        {
            if(methodBinding.isConstructor())
            {
                if(argSize == 1)
                {
                    checkArg = args.get(0);
                }
            }
        }
        else if("java.net.ServerSocket".equals(qn))
        {
            if(methodBinding.isConstructor())
            {
                // The one- to three-argument ServerSocket constructors all start with the port.
                if(argSize == 1 || argSize == 2 || argSize == 3)
                {
                    checkArg = args.get(0);
                }
            }
        }
        else if("java.net.Socket".equals(qn))
        {
            if(methodBinding.isConstructor())
            {
                // Socket constructors with two to four arguments carry the port second, after the
                // host or address.
                if(argSize == 2 || argSize == 3 || argSize == 4)
                {
                    checkArg = args.get(1);
                }
            }
        }

        String hcv = getHardcodedPortNumber(checkArg);
        if(hcv != null)
        {
            return new JtestError(getPosition(checkArg), getErrorMessage(2, hcv));
        }
        return null;
    }

    private String getHardcodedPortNumber(IXExpression exp)
    {
        if(exp == null)
        {
            return null;
        }
        Object value = exp.resolveConstantExpressionValue();
        // Only Integer constants count, so overloads whose selected argument is not an int, such
        // as DatagramSocket(SocketAddress), produce no error here.
        if(value instanceof Integer)
        {
            return value.toString();
        }
        return null;
    }
  }
}
