/*
 * Resolves incoming objects for the node client through a RuleWizard Lookup. Before each lookup, a
 * lookup that implements IDirectCheck is told whether the current check is direct.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import webtool.wizard.Lookup;
import webtool.wizard.RuleCreator;

import wizard.rule.NodeComponent;

public class CwjVisitorNodeLookup extends CwjVisitorNodeClient
{
  private final Lookup _lookup;

  public CwjVisitorNodeLookup( final NodeComponent nodeComponent,
                               final RuleCreator ruleCreator,
                               final Lookup lookup,
                               final ParserType parserType )
  {
    super( nodeComponent, ruleCreator, parserType );
    _lookup = lookup;
  }

  /**
   * The direct flag is the inverse of the inherited indirect field and is set on every call. A
   * null lookup yields null, which visit treats as nothing to visit.
   */
  @Override
  public final Object getNode( final Object obj )
  {
    if( _lookup != null ) {
      if( _lookup instanceof IDirectCheck ) {
        final IDirectCheck dcheck = (IDirectCheck) _lookup;
        dcheck.setDirectCheck( !indirect );
      }
      return _lookup.lookup( obj );
    }
    return null;
  }
}
