/*
 * An empty subclass of r.Base that Leaf extends, so Leaf inherits hook.
 */
package t;

public class Mid extends r.Base {
}
