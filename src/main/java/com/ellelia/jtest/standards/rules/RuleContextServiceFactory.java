package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.standards.api.rules.IRuleContextService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Service of rule manager, do lazy init and save some rule information
 * between rule's activate cycle.
 */
public class RuleContextServiceFactory implements IRuleContextService.Factory
{
   private final static Object _LOCK = new Object();
   private static IParasoftServiceContext _latestContext = null;
   private IRuleContextService _INSTANCE;

   public RuleContextServiceFactory()
   {
   }

   /**
    * Returns the same service while the requested context equals the last one; a different context
    * gets a new, empty service. The last context is static and the service is kept per factory
    * instance, so a factory that has none yet builds one.
    */
   public IRuleContextService getService(IParasoftServiceContext context)
   {
      synchronized (_LOCK)
      {
         // The context must not be null, since equals is called on it.
         if (context.equals(_latestContext) && _INSTANCE != null)
         {
            return _INSTANCE;
         }
         _INSTANCE = new RuleContext<>();
         _latestContext = context;
         return _INSTANCE;
      }
   }

   public static final class RuleContext<T> implements IRuleContextService<T>
   {
      /**
       * A data holder which will be init or updated in every analysis.
       */
      private Map<String, T> _rulesContext;

      public RuleContext()
      {
         this._rulesContext = new ConcurrentHashMap<>();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public synchronized void cleanContext()
      {
         this._rulesContext.clear();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public T getContext(String ruleID, Function<String, T> contextProvider)
      {
         // Each rule id calls its provider only once; later calls return the stored value until
         // cleanContext empties the map.
         return this._rulesContext.computeIfAbsent(ruleID, contextProvider);
      }
   }
}
