package it.garnotix.self_db.dao.session;

/**
 * Class where specified the column detail for {@link SessionDAO}
 */
class SessionEntry {

    static final String TABLE_NAME = "Session";
    static final String COLUMN_NAME_SESSION_ID = "Id";
    static final String COLUMN_NAME_SESSION_TIMESTAMP = "Timestamp";

    /**
     * Positions must match the findAll projection order in SessionDAO.
     */
    static final int COLUMN_NAME_SESSION_ID_ID = 0;
    static final int COLUMN_NAME_SESSION_TIMESTAMP_ID = 1;
}
