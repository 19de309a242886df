package de.sollavan.maestro.model.database;

import org.hibernate.community.dialect.SQLiteDialect;

/**
 * Hibernate-Dialekt für die SQLite-Datenbank (spring.jpa.database-platform).
 */
public class SQLDialect extends SQLiteDialect {
}
