/*
 * Gets the test application from MaestroTestApp.get() and checks it over HTTP and through its
 * beans: the connect check, the version and licence endpoints, refusal of a wrong password, and
 * the seeded players with their images in the team.
 */
package de.sollavan.maestro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.Team;
import de.sollavan.maestro.model.database.DBPlayerRepository;

import org.junit.jupiter.api.Test;

/**
 * The program comes up, serves its API behind HTTP Basic and loads its seeded players and media.
 */
class StartupTest {

    @Test
    void serverAnswersAndChecksTheLogin() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // The connect check must answer "true" even though user and password are passed as null
        // here.
        assertEquals("true", app.call("GET", "/connect", null, null, null).body());
        assertEquals(LauncherApplication.getVersion(), app.call("GET", "/info/version", null).body());
        assertEquals("Ungültig", app.call("GET", "/info/licensevalidto", null).body());
        // A wrong password for user Maestro must give status 401, so the version endpoint answered
        // above is guarded by the login.
        assertEquals(401, app.call("GET", "/info/version", null, "Maestro", "wrong").statusCode());
    }

    @Test
    void seededPlayersAreLoadedIntoTheTeam() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        assertEquals(14, app.bean(DBPlayerRepository.class).count());
        Team team = app.bean(ContextImpl.class).getTeam();
        assertEquals("Player3", team.getWebPlayerProperty(3).get().name());
        assertTrue(team.getImageForPlayer(3).get().getWidth() > 0);
    }
}
