/*
 * Keeps the application settings as string key/value pairs in a Properties object, filled from the
 * settings repository when the object is built and on each restart, and seeded from FileStorage
 * when the repository holds no rows. Typed getters wrap each enum field in a JavaFX property,
 * built lazily and cached per field. Each property's listener writes every change back into the
 * Properties and saves a DBSettings row, so a UI bound to the property persists edits. A restart
 * drops the cached properties, so callers must fetch them again to see the reloaded values.
 */
package de.sollavan.maestro.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CaseFormat;

import de.sollavan.maestro.model.database.DBSettings;
import de.sollavan.maestro.model.database.DBSettingsRepository;
import de.sollavan.maestro.model.ui.Colors;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.web.WebFont;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.persistence.FileStorage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class Setup {
    private static final Logger LOGGER = LoggerFactory.getLogger(Setup.class);

    /**
     * In-memory copy of all settings, keyed by each field's getPropertyId (for example
     * "intPlayerSize"); the typed properties read their start value from it and their listeners
     * write back into it.
     */
    final Properties setupProperties;
    /**
     * One cached property per field, so every caller of a getter shares the same instance and the
     * same listener; computeIfAbsent on a ConcurrentHashMap runs the init method at most once per
     * key.
     */
    private final Map<IntField, IntegerProperty> intPropertyMap = new ConcurrentHashMap<>();
    private final Map<BooleanField, BooleanProperty> booleanPropertyMap = new ConcurrentHashMap<>();
    private final Map<ColorField, ObjectProperty<Color>> colorPropertyMap = new ConcurrentHashMap<>();
    private final Map<Fonts.FontField, ObjectProperty<WebFont>> fontPropertyMap = new ConcurrentHashMap<>();
    private final Map<TextField, StringProperty> textPropertyMap = new ConcurrentHashMap<>();
    private final Map<DoubleField, DoubleProperty> doublePropertyMap = new ConcurrentHashMap<>();
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Field-injected copy of the repository, used by the listeners and getWebFont; the constructor
     * works with its own parameter because this field is not yet set while the constructor runs.
     */
    @Autowired
    private DBSettingsRepository dbSettingsRepository;

    public StringProperty getTextProperty(final TextField textField) {
        return textPropertyMap.computeIfAbsent(textField, this::initTextProperty);
    }

    private StringProperty initTextProperty(final TextField field) {
        // When the key is absent, the field's enum default is used, for example "Mein Maestro
        // Event" for EVENT_NAME; that default is not written back until the value changes.
        final StringProperty property = new SimpleStringProperty(setupProperties.getProperty(field.getPropertyId(), field.defaultValue));
        // Fires only on a real change; it updates the Properties first and then saves a DBSettings
        // row with the same key and the new text.
        property.addListener((observable, oldValue, newValue) -> {
            setupProperties.setProperty(field.getPropertyId(), newValue);
            final DBSettings dbSettings = new DBSettings();
            dbSettings.setKey(field.getPropertyId());
            dbSettings.setValue(newValue);
            dbSettingsRepository.save(dbSettings);
        });
        return property;
    }

    private IntegerProperty initIntProperty(final IntField field) {
        // The default is turned into a string so both paths go through parseInt: with no
        // "intPlayerSize" key, "10" parses to 10; a stored value that is not an integer throws
        // NumberFormatException here.
        final IntegerProperty property = new SimpleIntegerProperty(Integer.parseInt(setupProperties.getProperty(field.getPropertyId(), String.valueOf(field.defaultValue))));
        property.addListener((observable, oldValue, newValue) -> {
            setupProperties.setProperty(field.getPropertyId(), String.valueOf(newValue));

            final DBSettings dbSettings = new DBSettings();
            dbSettings.setKey(field.getPropertyId());
            dbSettings.setValue(String.valueOf(newValue));
            dbSettingsRepository.save(dbSettings);
        });
        return property;
    }
    /**
     * Returns the cached property for the field, building it on first request from the current
     * Properties.
     */
    public IntegerProperty getIntProperty(final IntField intField) {
        return intPropertyMap.computeIfAbsent(intField, this::initIntProperty);
    }

    private DoubleProperty initDoubleProperty(final DoubleField field) {
        // PLAYER_NODE_ARC's default 80d becomes "80.0" and parses back to 80.0; the listener
        // stores values in the same String.valueOf form.
        final DoubleProperty property = new SimpleDoubleProperty(Double.parseDouble(setupProperties.getProperty(field.getPropertyId(), String.valueOf(field.defaultValue))));
        property.addListener((observable, oldValue, newValue) -> {
            setupProperties.setProperty(field.getPropertyId(), String.valueOf(newValue));

            final DBSettings dbSettings = new DBSettings();
            dbSettings.setKey(field.getPropertyId());
            dbSettings.setValue(String.valueOf(newValue));
            dbSettingsRepository.save(dbSettings);
        });
        return property;
    }
    public DoubleProperty getDoubleProperty(final DoubleField doubleField) {
        return doublePropertyMap.computeIfAbsent(doubleField, this::initDoubleProperty);
    }
    /**
     * Built by initWebFontProperty, which resolves the start font through getWebFont and the
     * lazily injected context.
     */
    public ObjectProperty<WebFont> getWebFontProperty(final Fonts.FontField fontField) {
        return fontPropertyMap.computeIfAbsent(fontField, this::initWebFontProperty);
    }

    public ObjectProperty<Color> getColorProperty(final ColorField colorField) {
        return colorPropertyMap.computeIfAbsent(colorField, this::initColorProperty);
    }
    public BooleanProperty getBooleanProperty(final BooleanField booleanField) {
        return booleanPropertyMap.computeIfAbsent(booleanField, this::initBooleanProperty);
    }

    /**
     * Loads the settings right away, so Properties is filled before any getter can build a
     * property from it.
     */
    public Setup(@Autowired final DBSettingsRepository dbSettingsRepository,
                 @Autowired final FileStorage fileStorage) {
        setupProperties = new Properties();
        restart(dbSettingsRepository, fileStorage);
    }

    /**
     * Cache clearing comes before reloading, so properties requested after the restart are rebuilt
     * from the new values; properties handed out earlier keep their own values and listeners.
     */
    public void restart(final DBSettingsRepository dbSettingsRepository,
                        final FileStorage fileStorage) {
        invalidate();
        setupProperties.clear();
        List<DBSettings> all = dbSettingsRepository.findAll();
        // Seeding happens only when the repository has no rows at all: each file property is saved
        // as a row, and the rows are read again so that `all` holds what was saved.
        if (all.isEmpty()) {
            fileStorage.getSetupProperties().forEach((k, v) -> {
                DBSettings dbSettings = new DBSettings();
                dbSettings.setKey(String.valueOf(k));
                dbSettings.setValue(String.valueOf(v));
                dbSettingsRepository.save(dbSettings);
            });
            all = dbSettingsRepository.findAll();
        }

        // If several rows share a key, the last one read wins, because setProperty overwrites the
        // earlier value.
        all.forEach(x -> setupProperties.setProperty(x.getKey(), x.getValue()));
    }

    private ObjectProperty<Color> initColorProperty(final ColorField field) {
        // Colors are stored as RGB hex strings made by Colors.toRGBHexString and parsed back by
        // Color.web in getColor, which throws IllegalArgumentException on a stored string it
        // cannot parse.
        final ObjectProperty<Color> property = new SimpleObjectProperty<>(getColor(field.getPropertyId(), Colors.toRGBHexString(field.defaultValue)));
        property.addListener((observable, oldValue, newValue) -> {
            setupProperties.setProperty(field.getPropertyId(), Colors.toRGBHexString(newValue));
            final DBSettings dbSettings = new DBSettings();
            dbSettings.setKey(field.getPropertyId());
            dbSettings.setValue(Colors.toRGBHexString(newValue));
            dbSettingsRepository.save(dbSettings);
        });
        return property;
    }

    private BooleanProperty initBooleanProperty(final BooleanField field) {
        // Reads through getBoolean, so any stored text other than "true" (case-insensitive) gives
        // false, even for fields whose default is true.
        final BooleanProperty property = new SimpleBooleanProperty(getBoolean(field.getPropertyId(), field.defaultValue));
        property.addListener((observable, oldValue, newValue) -> {
            setupProperties.setProperty(field.getPropertyId(), String.valueOf(newValue));
            final DBSettings dbSettings = new DBSettings();
            dbSettings.setKey(field.getPropertyId());
            dbSettings.setValue(String.valueOf(newValue));
            dbSettingsRepository.save(dbSettings);
        });
        return property;
    }

    private SimpleObjectProperty<WebFont> initWebFontProperty(final Fonts.FontField field) {
        // The font is stored as JSON written by Jackson; if serialization fails, the stack trace
        // is printed and neither Properties nor the repository is updated, while the property
        // itself keeps the new value.
        final SimpleObjectProperty<WebFont> property = new SimpleObjectProperty<>(getWebFont(field));
        property.addListener((observable, oldValue, newValue) -> {
            try {
                String result = OBJECT_MAPPER.writeValueAsString(newValue);
                setupProperties.setProperty(field.getPropertyId(), result);
                final DBSettings dbSettings = new DBSettings();
                dbSettings.setKey(field.getPropertyId());
                dbSettings.setValue(result);
                dbSettingsRepository.save(dbSettings);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        });
        return property;
    }

    /**
     * Resolved lazily on first use; getWebFont needs it to read the system and custom font family
     * lists.
     */
    @Lazy
    @Autowired
    private Context context;

    private boolean getBoolean(final String field, final boolean fallback) {
        // The fallback is passed as "true" or "false" text, so an absent key and a stored value
        // parse the same way.
        return Boolean.parseBoolean(setupProperties.getProperty(field, Boolean.valueOf(fallback).toString()));
    }

    /**
     * Reads the stored JSON straight from the repository rows, not from setupProperties. It
     * returns the stored font only when its family appears among the system or custom families.
     * Otherwise, or on any exception such as unparsable JSON, it falls back to the field's default
     * family if installed, or else the first system family, always with the field's default size.
     */
    private WebFont getWebFont(final Fonts.FontField field) {
        List<String> systemFontFamilies = context.getUi().getFonts().getSystemFontFamilies();
        String id = field.getPropertyId();
        try {
            Optional<DBSettings> first = dbSettingsRepository.findAll().stream()
                    .filter(dbSettings -> dbSettings.getKey().equals(id))
                    .findFirst();
            if (first.isPresent()) {
                DBSettings dbSettings = first.get();
                String value = dbSettings.getValue();
                WebFont webFont = OBJECT_MAPPER.readValue(value, WebFont.class);
                if (systemFontFamilies.contains(webFont.family())) {
                    return webFont;
                } else {
                    List<String> customFontFamilies = context.getUi().getFonts().getCustomFontFamilies();
                    if (customFontFamilies.contains(webFont.family())) {
                        return webFont;
                    }
                    LOGGER.warn("Kein Font auf dem System vorhanden für id="+ id +" fontFamily="+webFont.family());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Kein Font auf dem System vorhanden für id=" + id +" e = "+e);
        }
        // get(0) throws IndexOutOfBoundsException when the system font list is empty, and this
        // runs even when no stored font was found.
        String defaultFamily = systemFontFamilies.get(0);
        final String font = systemFontFamilies
                .stream()
                .filter(name -> name.equals(field.getDefaultFamily()))
                .findFirst().orElse(defaultFamily);
        WebFont webFont = new WebFont(font, field.getDefaultSize());
        return webFont;
    }

    public Point2D getMainFrameResolution() {
        // "1920X1080" is lower-cased to "1920x1080" and split at "x" into 1920 and 1080; a value
        // without an "x" makes split[1] throw, and non-numeric parts throw NumberFormatException.
        final String property = setupProperties.getProperty("mainFrameResolution", "1920X1080");
        final String[] split = property.toLowerCase().split("x");
        return new Point2D(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    private Color getColor(final String field, final String defaultValue) {
        return Color.web(setupProperties.getProperty(field, defaultValue));
    }

    public AbstractAnimatedNode getCustomNode(final Context context, final String programId) {
        // The class name stored under "customNode" is handed to AbstractAnimatedNode.fromClassName
        // together with the program id.
        final String property = setupProperties.getProperty("customNode", "");
        return create(context, property, programId);
    }

    private static AbstractAnimatedNode create(final Context context, final String className, final String programId) {
        return AbstractAnimatedNode.fromClassName(context, className, programId);
    }


    /**
     * Only drops the cache entries; the dropped property objects stay attached to their listeners
     * and still save if someone changes them.
     */
    private void invalidate() {
        intPropertyMap.clear();
        booleanPropertyMap.clear();
        colorPropertyMap.clear();
        fontPropertyMap.clear();
        textPropertyMap.clear();
        doublePropertyMap.clear();
    }

    /**
     * toString gives the lower-camel name used by fromString, while getPropertyId adds a type
     * prefix for storage, so PLAYER_NODE_ARC has the name "playerNodeArc" and the key
     * "doublePlayerNodeArc".
     */
    public enum DoubleField {
        PLAYER_NODE_ARC(80d),
        ;

        private final double defaultValue;

        @Override
        public String toString() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,name());
        }
        public String getPropertyId() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,"DOUBLE_" + name());
        }
        DoubleField(double defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * Matches against toString without the prefix and ignores case, so "playernodearc" finds
         * PLAYER_NODE_ARC; an unknown name throws IllegalArgumentException.
         */
        public static DoubleField fromString(String doubletype) {
            Optional<DoubleField> first = Arrays.stream(DoubleField.values())
                    .filter(textField -> textField.toString().equalsIgnoreCase(doubletype))
                    .findFirst();
            if (first.isEmpty()) {
                throw new IllegalArgumentException(" doubletype konnte nicht zugeordnet werden " + doubletype);
            }
            return first.get();
        }
    }
    /**
     * Storage keys take the "INT_" prefix, for example NETWORK_PORT is stored under
     * "intNetworkPort" and looked up by fromString as "networkPort".
     */
    public enum IntField {
        PLAYER_SIZE(10),
        NETWORK_PORT(80),
        SPONSOR_DISTANCE_FACTOR(10),
        SPONSOR_SPEED_FACTOR(50),
        SLIDE_SHOW_STEP_DURATION_SECONDS(10),
        ;

        private final int defaultValue;

        @Override
        public String toString() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,name());
        }
        public String getPropertyId() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,"INT_" + name());
        }
        IntField(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        public static IntField fromString(String inttype) {
            Optional<IntField> first = Arrays.stream(IntField.values())
                    .filter(textField -> textField.toString().equalsIgnoreCase(inttype))
                    .findFirst();
            if (first.isEmpty()) {
                throw new IllegalArgumentException(" inttype konnte nicht zugeordnet werden " + inttype);
            }
            return first.get();
        }
    }
    /**
     * Storage keys take the "TEXT_" prefix, for example EVENT_NAME is stored under
     * "textEventName"; defaults are used only while no value is stored.
     */
    public enum TextField {
        BACKUP_FILE_NAME("maestroBackup.db"),
        EVENT_NAME("Mein Maestro Event"),
        LOGIN_USERNAME("Maestro"),
        LOGIN_PASSWORD("Maestro!"),
        LICENZE_USERNAME(""),
        LICENZE_PASSWORD(""),
        WINNER_MALE("GEWINNER"), // singular winner term , something like king, man, boy ..
        WINNER_FEMALE("GEWINNERIN"), // singular winner term , something like queen, woman, girl ..
        WINNER_VARIOUS("GEWINNER:IN"), // singular winner term neutral, something like winner of something ..
        UPLOAD_COMMENT(""),
        UPLOAD_METADATA("")
        ;

        private final String defaultValue;
        TextField(String defaultValue) {
            this.defaultValue = defaultValue;
        }
        @Override
        public String toString() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,name());
        }
        public String getPropertyId() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,"TEXT_" + name());
        }
        /**
         * Looks up by the unprefixed lower-camel name, case-insensitively; "eventname" finds
         * EVENT_NAME, and an unknown name throws IllegalArgumentException.
         */
        public static TextField fromString(String texttype) {
            Optional<TextField> first = Arrays.stream(TextField.values())
                          .filter(textField -> textField.toString().equalsIgnoreCase(texttype))
                          .findFirst();
            if (first.isEmpty()) {
                throw new IllegalArgumentException(" texttype konnte nicht zugeordnet werden " + texttype);
            }
            return first.get();
       }

    }

    /**
     * Storage keys take the "IS_" prefix, for example FULL_SCREEN is stored under "isFullScreen"
     * and found by fromString as "fullScreen".
     */
    public enum BooleanField {
        BACKUP_INCREMENTAL(true),
        OPEN_BROWSER_ON_START(true),
        SHOW_MOUSE_CURSOR(true),
        FULL_SCREEN(false),
        GLOBAL_EDIT_MODE(false),
        EDIT_MODE(false),
        STYLE_3D(true),
        USE_SPONSORS(false),
        RECORD_PREVIEW_IMAGE(false),
        SLIDE_SHOW_MODUS(false),
        HIGH_SCORE_OFFSET(true),
        ;

        private final boolean defaultValue;
        BooleanField(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
        @Override
        public String toString() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,name());
        }
        public String getPropertyId() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,"IS_" + name());
        }
        public static BooleanField fromString(String activetype) {
            Optional<BooleanField> first = Arrays.stream(BooleanField.values())
                    .filter(booleanField -> booleanField.toString().equalsIgnoreCase(activetype))
                    .findFirst();
            if (first.isEmpty()) {
                throw new IllegalArgumentException(" activetype konnte nicht zugeordnet werden " + activetype);
            }
            return first.get();
        }

    }

    /**
     * Storage keys take the "COLOR_" prefix, for example GLOBAL_BACKGROUND is stored under
     * "colorGlobalBackground"; the Color defaults are turned into hex strings when no value is
     * stored.
     */
    public enum ColorField {
        FORGROUND(Color.RED),
        BACKGROUND(Color.BLUE),
        TEXT(Color.WHITE),
        SHADOW(Color.BLACK),
        GLOBAL_BACKGROUND(Color.BLACK),
        ;

        private final Color defaultValue;
        ColorField(Color defaultValue) {
            this.defaultValue = defaultValue;
        }
        @Override
        public String toString() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,name());
        }
        public String getPropertyId() {
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,"COLOR_" + name());
        }
        /**
         * Matches the unprefixed name case-insensitively, so "globalbackground" finds
         * GLOBAL_BACKGROUND; an unknown name throws IllegalArgumentException.
         */
        public static ColorField fromString(String colortype) {
            Optional<ColorField> first = Arrays.stream(ColorField.values())
                    .filter(colorField -> colorField.toString().equalsIgnoreCase(colortype))
                    .findFirst();
            if (first.isEmpty()) {
                throw new IllegalArgumentException(" colortype konnte nicht zugeordnet werden " + colortype);
            }
            return first.get();
        }
    }
}
