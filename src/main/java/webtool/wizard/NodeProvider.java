package webtool.wizard;

/**
 * A value together with the node it was read from.
 */
public interface NodeProvider {

  Object getNode();
}
