package com.ellelia.jtest.database.containers;

/**
 * <b>Ideally this container represent one row from our database.
 * Value assumed to be ordered as follows: id, identifier text, timestamp in milliseconds, classhash</b>
 */
public class FootprintContainer {
    
    /**
     * Fields are final and set only in the constructor, so an instance never changes after
     * creation.
     */
    public final long id;
    /**
     * Identifier text; lookups match its String.hashCode() against KEYHASH rather than comparing
     * the text itself.
     */
    public final String identifier;
    public final long timestamp;
    public final long classHash;
    
    public FootprintContainer(long id, String identifier, long timestamp, long classHash) {
        this.id = id;
        this.identifier = identifier;
        this.timestamp = timestamp;
        this.classHash = classHash;
    }
}
