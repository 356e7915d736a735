/*
 * Holds a session's id and timestamp, set once by the constructor.
 */
package it.garnotix.self_db.model;

public class Session {
    private int id;
    private Long timestamp;

    public Session(final int id, final Long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }
}
