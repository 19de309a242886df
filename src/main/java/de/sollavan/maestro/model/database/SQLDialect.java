package de.sollavan.maestro.model.database;

import org.hibernate.community.dialect.SQLiteDialect;

/**
 * Hibernate dialect for the SQLite database (spring.jpa.database-platform).
 */
public class SQLDialect extends SQLiteDialect {
}
