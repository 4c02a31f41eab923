package webtool.wizard;

/**
 * Says whether a node is of the kinds that a node of a rule takes.
 */
public interface Chooser {

  boolean accept(Object node);
}
