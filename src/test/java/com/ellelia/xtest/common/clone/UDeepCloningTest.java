/*
 * Checks UDeepCloning on a map whose two keys share one set, and on a value that clones itself.
 * Copies must be independent of the originals, and values shared in the original stay shared in
 * the copy.
 */
package com.ellelia.xtest.common.clone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A flow path's state is copied when the path branches: the copies must not share mutable values.
 */
public class UDeepCloningTest
{
  @Test
  void copiesTheSetsOfTheMapOnceEach()
    throws CloneNotSupportedException
  {
    Set<Integer> shared = new HashSet<>( Set.of( 1, 2 ) );
    HashMap<String, Set<Integer>> original = new HashMap<>();
    original.put( "a", shared );
    original.put( "b", shared );

    HashMap<String, Set<Integer>> copy = new HashMap<>();
    // The identity map records each value already copied, so the set met again under "b" gets the
    // same copy as under "a".
    UDeepCloning.copyValues( new IdentityHashMap<>(), original, copy );
    copy.get( "a" ).add( 3 );

    assertEquals( Set.of( 1, 2 ), original.get( "a" ) );
    assertNotSame( shared, copy.get( "a" ) );
    assertSame( copy.get( "a" ), copy.get( "b" ) ); // shared before, shared after
    assertEquals( Set.of( 1, 2, 3 ), copy.get( "b" ) );
  }

  @Test
  void deepCloneableValuesCloneThemselves()
  {
    class Node implements IDeepCloneable
    {
      HashSet<String> _items = new HashSet<>();

      @SuppressWarnings( "rawtypes" )
      @Override
      public IDeepCloneable deepClone( IdentityHashMap clones )
      {
        Node clone = new Node();
        clone._items.addAll( _items );
        return clone;
      }
    }
    Node node = new Node();
    node._items.add( "x" );
    // Node implements IDeepCloneable, so its own deepClone makes the copy, with a separate set of
    // items.
    Node clone = (Node)UDeepCloning.getClone( node );
    clone._items.add( "y" );
    assertEquals( Set.of( "x" ), node._items );
  }
}
