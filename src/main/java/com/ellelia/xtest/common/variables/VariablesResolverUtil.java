/*
 * Both resolver methods call substitute, which scans the text for each "${" and the next "}" and
 * asks the providers for the name between them. The provider list is fetched at most once per
 * call: the registered providers when there is no context, else those of the context. Text after a
 * "${" that has no closing "}" is copied unchanged.
 */
package com.ellelia.xtest.common.variables;

import com.ellelia.xtest.common.api.variables.IDynamicVariableProvider;
import com.ellelia.xtest.common.api.variables.IVariablesResolver;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.List;

/**
 * The resolver of <code>${name}</code> and <code>${name:argument}</code> variables. A variable's
 * value comes from the first registered {@link IDynamicVariableProvider} (highest ranking first)
 * that knows it; a variable that no provider knows stays in the text as written. Values are
 * inserted as they are, without resolving variables inside them again.
 */
public final class VariablesResolverUtil
{
  private static final String _VARIABLE_START = "${"; //$NON-NLS-1$
  private static final char _VARIABLE_END = '}';
  private static final char _ARGUMENT_SEPARATOR = ':';

  /**
   * Holds no state, so all callers share this one instance; a null context leads to the lookup
   * that takes no context.
   */
  private static final IVariablesResolver _GLOBAL_RESOLVER = new IVariablesResolver()
  {
    @Override
    public String performSubstitution( String sText )
    {
      return substitute( sText, null );
    }

    @Override
    public String performSubstitution( String sText, IParasoftServiceContext context )
    {
      return substitute( sText, context );
    }
  };

  private VariablesResolverUtil()
  {
  }

  /**
   * @return the resolver over all registered variable providers
   */
  public static IVariablesResolver getGlobalVariablesResolver()
  {
    return _GLOBAL_RESOLVER;
  }

  /**
   * Returns the input itself for null or for text without "${". Example: "a${x}b" with x known as
   * "1" gives iStart 1, iEnd 4, variable "x", result "a1b".
   */
  static String substitute( String sText, IParasoftServiceContext context )
  {
    if( sText == null || sText.indexOf( _VARIABLE_START ) < 0 ) {
      return sText;
    }
    List<IDynamicVariableProvider> providers = null;
    StringBuilder sb = new StringBuilder( sText.length() );
    int iPos = 0;
    while( iPos < sText.length() ) {
      int iStart = sText.indexOf( _VARIABLE_START, iPos );
      int iEnd = iStart < 0 ? -1 : sText.indexOf( _VARIABLE_END, iStart + _VARIABLE_START.length() );
      if( iEnd < 0 ) {
        sb.append( sText, iPos, sText.length() );
        break;
      }
      sb.append( sText, iPos, iStart );
      String sVariable = sText.substring( iStart + _VARIABLE_START.length(), iEnd );
      // "${a${b}" : the variable is the innermost one
      int iNested = sVariable.lastIndexOf( _VARIABLE_START );
      if( iNested >= 0 ) {
        // For "${a${b}", the variable part is "a${b" and iNested is 1. "${a" is copied literally
        // and iStart moves to the inner "${", so an unknown "b" puts back only "${b}".
        sb.append( sText, iStart, iStart + _VARIABLE_START.length() + iNested );
        iStart += _VARIABLE_START.length() + iNested;
        sVariable = sVariable.substring( iNested + _VARIABLE_START.length() );
      }
      // Providers are looked up only when a first variable is actually found.
      if( providers == null ) {
        providers = getProviders( context );
      }
      String sValue = resolve( providers, sVariable, context );
      if( sValue == null ) {
        // An unresolved variable keeps its "${" and "}".
        sb.append( sText, iStart, iEnd + 1 );
      } else {
        sb.append( sValue );
      }
      // Scanning resumes after the closing brace, which is why inserted values are never scanned
      // again.
      iPos = iEnd + 1;
    }
    return sb.toString();
  }

  private static List<IDynamicVariableProvider> getProviders( IParasoftServiceContext context )
  {
    return context == null
      ? ServiceUtil.getServices( IDynamicVariableProvider.class )
      : ServiceUtil.getServices( IDynamicVariableProvider.class, context );
  }

  private static String resolve( List<IDynamicVariableProvider> providers, String sVariable,
    IParasoftServiceContext context )
  {
    String sName = sVariable;
    String sArgument = null;
    // Only the first colon splits: "n:a:b" gives name "n" and argument "a:b". The name is trimmed
    // but the argument is not.
    int iSeparator = sVariable.indexOf( _ARGUMENT_SEPARATOR );
    if( iSeparator >= 0 ) {
      sName = sVariable.substring( 0, iSeparator );
      sArgument = sVariable.substring( iSeparator + 1 );
    }
    sName = sName.trim();
    // An empty name, as in "${}" or "${ :x}", is never passed to the providers, so it stays as
    // written.
    if( sName.isEmpty() ) {
      return null;
    }
    for( IDynamicVariableProvider provider : providers ) {
      String sValue = provider.resolve( sName, sArgument, context );
      if( sValue != null ) {
        return sValue;
      }
    }
    return null;
  }
}
