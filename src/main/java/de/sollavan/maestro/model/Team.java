/*
 * Keeps the players numbered 1 to 14 in memory, each backed by a shared WebPlayer property whose
 * changes are written back to the player repository and trigger a reload of that player's image.
 * Only numbers that have a stored row get a Player object; their points and game-over flags come
 * from the repository. Any change to points or game-over recomputes ranks over the visible players
 * and saves every row. The visible list holds the players whose number is at most PLAYER_SIZE,
 * sorted, and is rebuilt whenever that size changes. invalidate() tears down all bindings and
 * caches.
 */
package de.sollavan.maestro.model;

import de.sollavan.maestro.model.database.DBPlayer;
import de.sollavan.maestro.model.database.DBPlayerRepository;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.model.web.WebPlayer;
import de.sollavan.maestro.util.FX;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;

import org.springframework.http.ResponseEntity;

public class Team {

	/**
	 * Players that had a stored row at construction, in any of the numbers 1 to 14; sorted once
	 * after loading and never filtered, so hidden players stay here.
	 */
	private final List<Player> allPlayer = new ArrayList<>();

	private final DBPlayerRepository dbPlayerRepository;
	/**
	 * Visible, sorted players; replaced as a whole list whenever PLAYER_SIZE changes, and used to
	 * route key events.
	 */
	private final ObjectProperty<List<Player>> playerListProperty = new SimpleObjectProperty<>(new ArrayList<>());
	private final IntegerProperty playerSizeProperty;

	/**
	 * One property per player number, created lazily by getWebPlayerProperty so the constructor
	 * and callers share the same instance.
	 */
	private final Map<Integer, ObjectProperty<WebPlayer>> playerPropertyMap = new HashMap<>();
	private final Map<Integer, ObjectProperty<Image>> imagePropertyMap = new ConcurrentHashMap<>();

	/**
	 * Unbinds and clears both caches. Afterwards getImageForPlayer returns null, and
	 * getWebPlayerProperty builds new properties that lack the image-reload listener the
	 * constructor added.
	 */
	public void invalidate() {
		playerSizeProperty.unbind();
		this.playerListProperty.unbind();
		playerPropertyMap.forEach((key, value) -> value.unbind());
		this.playerPropertyMap.clear();
		imagePropertyMap.forEach((key, value) -> value.unbind());
		this.imagePropertyMap.clear();
	}

	public Team(final Context context) {
		playerSizeProperty = context
			.getSetup()
			.getIntProperty(Setup.IntField.PLAYER_SIZE);
		dbPlayerRepository = context
			.getDataManager()
			.getDbPlayerRepository();
		// Every number from 1 to 14 gets a web player property, even one without a stored row;
		// only numbers with a row become a Player below.
		for (int i = 1; i <= 14; i++) {
			ObjectProperty<WebPlayer> webPlayerProperty = getWebPlayerProperty(i);
			int finalI = i;
			FX.addMultiPropListener(true, () -> {
				// The row is fetched again on each change, so the image follows the current stored
				// file name rather than the one seen at construction.
				Optional<DBPlayer> loaded = dbPlayerRepository.findById(finalI);
				if (loaded.isEmpty()) {
					System.out.println("Fehler konnte Player für " + finalI + " nicht laden");
				} else {
					DBPlayer loadedPlayer = loaded.get();
					Image imageFromResource;
					String fileName = loadedPlayer.getImageInternalUUID();
					// A null or empty file name, like an image request with no body, falls back to
					// the 1024x1024 dummy picture.
					if (fileName != null && !fileName.isEmpty()) {

						final ResponseEntity<byte[]> image = context
							.getDataManager()
							.getImageController()
							.getImage(fileName);
						byte[] body = image.getBody();
						if (body == null) {
							imageFromResource = context
								.getUi()
								.getImages()
								.getImageFromResource("dummyPlayer.jpg", 1024, 1024);
						} else {
							InputStream playerImage = new ByteArrayInputStream(body);
							imageFromResource = context
								.getUi()
								.getImages()
								.getImageFromResource(playerImage, fileName, 1024, 1024);
						}
					} else {
						imageFromResource = context
							.getUi()
							.getImages()
							.getImageFromResource("dummyPlayer.jpg", 1024, 1024);
					}
					if (imageFromResource != null) {
						// The first image creates the property. Later images go through setValue
						// on the same instance, so anything already bound to it sees the new
						// picture.
						ObjectProperty<Image> imageObjectProperty = imagePropertyMap.computeIfAbsent(loadedPlayer.getId(), id -> new SimpleObjectProperty<>(imageFromResource));
						imageObjectProperty.setValue(imageFromResource);
					}
				}
			}, webPlayerProperty);

			Player player = new Player(webPlayerProperty);

			Optional<DBPlayer> byId = dbPlayerRepository.findById(finalI);
			if (byId.isPresent()) {
				DBPlayer dbPlayer = byId.get();
				player.setPoints(dbPlayer.getPoints());
				player.setGameOver(dbPlayer.isGameOver());
				player
					.getWebPlayerObjectProperty()
					.get()
					.setGender(dbPlayer.getGender());
				// Both listeners rerun ranking, which also persists points, game-over and gender
				// for all visible players.
				player
					.getPointsProperty()
					.addListener((observable, oldValue, newValue) -> updateAllPlayerRanks());
				player
					.getIsGameOverProperty()
					.addListener((observable, oldValue, newValue) -> updateAllPlayerRanks());
				this.allPlayer.add(player);
			}

		}

		// Ranks are set before allPlayer is sorted; the ranking reads its own sorted copy, so this
		// order does not change the ranks.
		updateAllPlayerRanks();
		Collections.sort(this.allPlayer);
		FX.addMultiPropListener(true, () -> {
			this.playerListProperty.setValue(getPlayer());
			updateAllPlayerRanks();
		}, playerSizeProperty);


	}

	/**
	 * Returns null for a number whose image has not been loaded yet, or after invalidate().
	 */
	public ObjectProperty<Image> getImageForPlayer(final int playerNumber) {
		return imagePropertyMap.get(playerNumber);
	}

	private WebPlayer getWebPlayer(final int number) {
		WebPlayer webPlayer;
		Optional<DBPlayer> byId = dbPlayerRepository.findById(number);
		if (byId.isPresent()) {
			DBPlayer dbPlayer = byId.get();
			webPlayer = new WebPlayer(dbPlayer.getName(), dbPlayer.getId(), dbPlayer.getGender(), dbPlayer.getUpdateTimestamp());
		} else {
			// With no stored row the player gets an empty name, the VARIOUS gender and the current
			// time as its update timestamp.
			webPlayer = new WebPlayer("", number, Gender.VARIOUS.name(), Instant
				.now()
				.toEpochMilli());
		}
		return webPlayer;
	}


	public ObjectProperty<WebPlayer> getWebPlayerProperty(final int number) {
		return playerPropertyMap.computeIfAbsent(number, key -> initWebPlayerProperty(number));
	}

	private SimpleObjectProperty<WebPlayer> initWebPlayerProperty(final int number) {
		SimpleObjectProperty<WebPlayer> property = new SimpleObjectProperty<>(getWebPlayer(number));
		// Name, gender and timestamp are copied from the new value, and the row is marked active.
		// When no row exists, nothing is saved.
		property.addListener((observable, oldValue, newValue) -> {

			Optional<DBPlayer> byId = dbPlayerRepository.findById(number);
			if (byId.isPresent()) {
				DBPlayer dbPlayer = byId.get();
				dbPlayer.setName(newValue.name());
				dbPlayer.setActive(true);
				dbPlayer.setGender(newValue.gender());
				dbPlayer.setUpdateTimestamp(newValue.updateTimestamp());
				dbPlayerRepository.save(dbPlayer);
			}

		});
		return property;
	}


	/**
	 * Players with no stored row are reset to 0 points and not game over. All rows are read before
	 * the first change, because each change saves every player's values.
	 */
	public void initRankAndPointsFromFile() {
		Map<Integer, DBPlayer> stored = new HashMap<>();
		dbPlayerRepository.findAll().forEach(dbPlayer -> stored.put(dbPlayer.getId(), dbPlayer));
		allPlayer.forEach(p -> {
			Optional<DBPlayer> byId = Optional.ofNullable(stored.get(p
				.getWebPlayerObjectProperty()
				.get()
				.number()));

			byId.ifPresentOrElse(dbPlayer -> {
				p.setPoints(dbPlayer.getPoints());
				p.setGameOver(dbPlayer.isGameOver());
			}, () -> {
				p.setPoints(0);
				p.setGameOver(false);
			});

		});

	}

	/**
	 * A rank is the index in the sorted visible list, starting at 0. With PLAYER_SIZE 3 and three
	 * stored players, the ranks are 0, 1 and 2. Each matching row gets the player's points,
	 * game-over flag and gender. saveAll then writes every row, including rows of hidden players,
	 * which are left unchanged.
	 */
	private void updateAllPlayerRanks() {
		List<Player> players = getPlayer();
		List<DBPlayer> all = dbPlayerRepository
			.findAll()
			.stream()
			.sorted(Comparator.comparingInt(DBPlayer::getId))
			.toList();
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			player
				.getRankProperty()
				.setValue(i);

			final Optional<DBPlayer> dbPlayerOpt = all
				.stream()
				.filter(p -> p.getId() == player.getNumber())
				.findFirst();

			if (dbPlayerOpt.isPresent()) {
				final DBPlayer dbPlayer = dbPlayerOpt.get();
				dbPlayer.setPoints(player.getPoints());
				dbPlayer.setGameOver(player.isGameOver());
				dbPlayer.setGender(player
					.getGender()
					.name());
			}

		}
		dbPlayerRepository.saveAll(all);
	}


	public List<Player> getAllPlayerIncludeNotUsed() {
		return allPlayer;
	}

	private List<Player> getPlayer() {
		// Keeps the players whose number is at most PLAYER_SIZE. With a size of 8, players 9 to 14
		// drop out. The rest are sorted by Player's natural ordering.
		int max = playerSizeProperty.get();
		return allPlayer
			.stream()
			.filter(p -> p.getNumber() <= max)
			.sorted()
			.toList();
	}


	public ObjectProperty<List<Player>> getPlayerListProperty() {
		return playerListProperty;
	}

	/**
	 * Only players in the visible list receive key presses; hidden players ignore them.
	 */
	public void onKeyPressed(final KeyCode code, final KeyHoldHandler keyholdHandler) {
		getPlayerListProperty()
			.get()
			.forEach(p -> p.onKeyPressed(code, keyholdHandler));
	}

	public void onKeyReleased(final KeyCode code, final KeyHoldHandler keyholdHandler) {
		getPlayerListProperty()
			.get()
			.forEach(p -> p.onKeyReleased(code, keyholdHandler));
	}

}
