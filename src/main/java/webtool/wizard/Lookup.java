package webtool.wizard;

/**
 * Reads a property of a node: related nodes (a node or a list of them), or a value (Boolean, Number,
 * String, or a provider of one). Null when the node has no such property.
 */
public interface Lookup {

  Object lookup(Object node);
}
