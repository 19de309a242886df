/*
 * Immutable player snapshot with an update time in epoch milliseconds; of returns the snapshot the
 * player's property currently holds.
 */
package de.sollavan.maestro.model.web;

import de.sollavan.maestro.model.Player;

import java.time.Instant;

public record WebPlayer(

	String name,

	int number,

	String gender,

	long updateTimestamp

)
{
    public static WebPlayer of(final Player player)
    {
	return player.getWebPlayerObjectProperty().get();
    }
    public WebPlayer setGender(final String gender)
    {
	// A null or different gender yields a copy stamped with the current time. An equal gender
	// returns this unchanged.
	if (gender == null || !gender.equals(gender()))
	{
	    return new WebPlayer(name(), number(), gender,
		    Instant.now().toEpochMilli());
	}
	return this;
    }
}
