/*
 * Drops cached entity state from JPA and Hibernate: clearCache detaches everything in the current
 * persistence context, evicts the shared second-level cache, then calls refreshDatabase, which
 * reloads from the database every entity the Hibernate session still manages.
 */
package de.sollavan.maestro.persistence;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EntityManagerService {

    @PersistenceContext
    private EntityManager entityManager;

    public void clearCache() {
        entityManager.clear();
        entityManager.getEntityManagerFactory().getCache().evictAll();
        refreshDatabase();
    }

    @Transactional
    public void refreshDatabase() {
        // Any exception, including one thrown by a single refresh, ends the loop and is swallowed,
        // so callers never see a failure.
        try {
            if (entityManager.isOpen()) {
                Session session = entityManager.unwrap(Session.class);
                if (session.isOpen()) {
                    SessionImplementor sessionImplementor = (SessionImplementor) ((Session) session).getDelegate();
                    for (Object entity : sessionImplementor.getPersistenceContext().getEntitiesByKey().values()) {
                        entityManager.refresh(entity);
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }

}
