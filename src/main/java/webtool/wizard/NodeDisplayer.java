package webtool.wizard;

/**
 * The text of a node (or value) as messages show it.
 */
public interface NodeDisplayer {

  String getDisplayString(Object node);
}
