/*
 * Exercises the package's iterators through small test subclasses. GroupingIterator groups
 * neighbouring elements, asking isAccepted whether each new element joins the current group, and
 * reads its source only as far as a group needs. GroupProcessingIterator turns each group into
 * results on demand, skips groups that yield none and ends once; in safe mode it also skips a
 * group whose processing throws. ParallelGroupProcessingIterator keeps group order while
 * processing accepted groups off the calling thread. lazyIterable lets several iterators replay
 * one source that is read once.
 */
package com.ellelia.xtest.common.iterators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class GroupingIteratorsTest
{
  /** Counts how far the source has been read. */
  private static final class CountingIterator<T> implements Iterator<T>
  {
    private final Iterator<T> _it;
    /**
     * Goes up on each next call, so it tells how many elements the grouping has pulled.
     */
    int _iRead = 0;

    CountingIterator( List<T> elements )
    {
      _it = elements.iterator();
    }

    @Override
    public boolean hasNext()
    {
      return _it.hasNext();
    }

    @Override
    public T next()
    {
      _iRead++;
      return _it.next();
    }
  }

  /** Groups equal neighbouring words. */
  private static final class SameGrouping extends GroupingIterator<String>
  {
    /**
     * Holds the size of the group at each isAccepted call; the test checks it is never 0.
     */
    final List<Integer> _groupSizesSeen = new ArrayList<>();
    int _iNewGroups = 0;

    SameGrouping( Iterator<String> it )
    {
      super( it );
    }

    @Override
    protected boolean isAccepted( List<String> group, String element )
    {
      _groupSizesSeen.add( group.size() );
      // Equality with the group's first element decides membership, so equal neighbours form one
      // group.
      return group.get( 0 ).equals( element );
    }

    @Override
    protected List<String> newGroup()
    {
      _iNewGroups++;
      return super.newGroup();
    }
  }

  @Test
  void groupsNeighboursReadingTheSourceOnlyAsFarAsNeeded()
  {
    // The source groups as a a | b | a a a: three groups, each closed by reading the first element
    // that differs, or by the end of the source.
    CountingIterator<String> source = new CountingIterator<>( Arrays.asList( "a", "a", "b", "a", "a", "a" ) );
    SameGrouping groups = new SameGrouping( source );

    assertEquals( Arrays.asList( "a", "a" ), groups.next() );
    // the first "b" was read to close the group, nothing beyond it
    assertEquals( 3, source._iRead );
    assertEquals( Arrays.asList( "b" ), groups.next() );
    assertEquals( Arrays.asList( "a", "a", "a" ), groups.next() );
    assertFalse( groups.hasNext() );
    // One new group is started per group returned, and none at the end of the source.
    assertEquals( 3, groups._iNewGroups );
    assertFalse( groups._groupSizesSeen.contains( 0 ), "isAccepted must never see an empty group" );
  }

  @Test
  void groupProcessingGivesTheResultsOfEachGroupInTurnAndEndsOnce()
  {
    final List<List<String>> processed = new ArrayList<>();
    final int[] aiEnded = { 0 };
    GroupProcessingIterator<String, String> it = new GroupProcessingIterator<String, String>(
        new FilesLikeGrouping( Arrays.asList( "x", "y", "z", "w", "v" ).iterator(), 2 ) ) {

      @Override
      protected List<String> processGroup( List<String> group )
      {
        processed.add( group );
        // the second group yields nothing, the others one joined result each
        return group.contains( "z" ) ? Collections.emptyList() : Collections.singletonList( String.join( "", group ) );
      }

      @Override
      protected void iterationEnded()
      {
        aiEnded[0]++;
      }
    };

    assertEquals( "xy", it.next() );
    assertEquals( 1, processed.size(), "the next group is processed only when asked for" );
    // The empty result of the z w group is skipped, so the next result comes from the v group.
    assertEquals( "v", it.next() );
    assertFalse( it.hasNext() );
    // A second hasNext at the end does not call iterationEnded again.
    assertFalse( it.hasNext() );
    assertEquals( 1, aiEnded[0] );
    assertEquals( Arrays.asList( Arrays.asList( "x", "y" ), Arrays.asList( "z", "w" ), Arrays.asList( "v" ) ), processed );
  }

  /** Groups by count. */
  private static final class FilesLikeGrouping extends GroupingIterator<String>
  {
    private final int _iLimit;

    FilesLikeGrouping( Iterator<String> it, int iLimit )
    {
      super( it );
      _iLimit = iLimit;
    }

    @Override
    protected boolean isAccepted( List<String> group, String element )
    {
      // A group accepts elements while it holds fewer than the limit; with a limit of 1, each
      // element is its own group.
      return group.size() < _iLimit;
    }
  }

  @Test
  void safeModeSkipsAFailingGroupAndOtherwiseTheFailureEndsTheRun()
  {
    // Safe mode drops group 2 after its exception and carries on with group 3.
    assertEquals( Arrays.asList( "1", "3" ), drain( failingOnTwo( true ) ) );
    GroupProcessingIterator<String, String> strict = failingOnTwo( false );
    assertEquals( "1", strict.next() );
    // The failure of group 2 surfaces from hasNext, which moves on to the next group, not from a
    // later next.
    assertThrows( IllegalStateException.class, strict::hasNext );
  }

  private static GroupProcessingIterator<String, String> failingOnTwo( boolean bSafe )
  {
    GroupProcessingIterator<String, String> it = new GroupProcessingIterator<String, String>(
        new FilesLikeGrouping( Arrays.asList( "1", "2", "3" ).iterator(), 1 ) ) {

      @Override
      protected List<String> processGroup( List<String> group )
      {
        if( group.get( 0 ).equals( "2" ) ) {
          throw new IllegalStateException( "group 2 fails" );
        }
        return group;
      }
    };
    it.setSafeMode( bSafe );
    return it;
  }

  @Test
  void parallelProcessingKeepsGroupOrderAndRunsRefusedGroupsInTheCallingThread()
  {
    final String sCaller = Thread.currentThread().getName();
    final List<String> threadsOfRefused = Collections.synchronizedList( new ArrayList<>() );
    final List<String> threadsOfAccepted = Collections.synchronizedList( new ArrayList<>() );
    // The groups are ab, cd, ef and g; the predicate refuses only the group holding c.
    ParallelGroupProcessingIterator<String, String> it = new ParallelGroupProcessingIterator<String, String>(
        new FilesLikeGrouping( Arrays.asList( "a", "b", "c", "d", "e", "f", "g" ).iterator(), 2 ), 2,
        group -> !group.contains( "c" ) ) {

      @Override
      protected List<String> process( List<String> group )
      {
        (group.contains( "c" ) ? threadsOfRefused : threadsOfAccepted).add( Thread.currentThread().getName() );
        return Collections.singletonList( String.join( "", group ).toUpperCase() );
      }
    };

    assertEquals( Arrays.asList( "AB", "CD", "EF", "G" ), drain( it ) );
    // The refused group ran in the calling thread and the other three ran elsewhere, yet the
    // results keep group order.
    assertEquals( Collections.singletonList( sCaller ), threadsOfRefused );
    assertEquals( 3, threadsOfAccepted.size() );
    for( String sThread : threadsOfAccepted ) {
      assertNotEquals( sCaller, sThread );
    }
  }

  @Test
  void lazyIterableLetsSeveralWalkersSeeEveryElementReadingTheSourceOnce()
  {
    CountingIterator<Integer> source = new CountingIterator<>( Arrays.asList( 1, 2, 3 ) );
    // Trace: first reads 1 from the source; second gets 1 again without a read, then reads 2;
    // first replays 2 and reads 3; second replays 3. That makes three reads in all.
    Iterable<Integer> shared = IteratorUtil.lazyIterable( source );
    Iterator<Integer> first = shared.iterator();
    Iterator<Integer> second = shared.iterator();

    assertEquals( 1, first.next() );
    assertEquals( 1, source._iRead );
    assertEquals( 1, second.next() );
    assertEquals( 2, second.next() );
    assertEquals( 2, first.next() );
    assertEquals( 3, first.next() );
    assertFalse( first.hasNext() );
    assertEquals( 3, second.next() );
    assertFalse( second.hasNext() );
    assertEquals( 3, source._iRead );
    assertTrue( shared.iterator().hasNext(), "a new walker starts again from the first element" );
  }

  private static <T> List<T> drain( Iterator<T> it )
  {
    List<T> all = new ArrayList<>();
    while( it.hasNext() ) {
      all.add( it.next() );
    }
    return all;
  }
}
