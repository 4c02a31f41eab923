package webtool.wizard;

/**
 * The engine that an enforcer belongs to when it runs inside an interactive host; an enforcer run by a
 * batch has none.
 */
public class Engine {
}
