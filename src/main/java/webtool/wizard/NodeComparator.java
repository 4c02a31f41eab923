package webtool.wizard;

/**
 * Whether two nodes (or values) stand for the same thing.
 */
public interface NodeComparator {

  boolean isEqual(Object node1, Object node2);
}
