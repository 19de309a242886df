/*
 * Persists one display layer as a JPA entity and converts it to and from WebLayer. toDBLayer picks
 * the concrete subclass from the incoming type string, the subclass constructor copies the web
 * values, and toWebLayer builds the outgoing record using the subclass's own type name. Besides
 * plain accessors, the class offers string-keyed get and update methods. Five per-type lists of
 * Transformator entries bind property keys to this instance's getters and setters, so callers can
 * read or change a field by name and learn whether anything actually changed.
 */
package de.sollavan.maestro.model.database.layer;

import de.sollavan.maestro.model.web.WebLayer;
import de.sollavan.maestro.util.CachedSupplier;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Abstract base entity; every column lives here, and each concrete subclass only supplies
 * getLayerTypeIml.
 */
@Entity
public abstract class DBLayer {


    @Transient
    private final Supplier<List<Transformator<Boolean>>> booleanTransformators = CachedSupplier.of(() -> List.of(
            new Transformator<>("loop", this::isLoop, this::setLoop),
            new Transformator<>("IgnorePresentation", this::isIgnorePresentation, this::setIgnorePresentation),
            new Transformator<>("useValidity", this::isUseValidity, this::setUseValidity)
                                                                                                                 ));

    /**
     * Position is the only int property that can be read or changed by key.
     */
    @Transient
    private final Supplier<List<Transformator<Integer>>> intTransformators = CachedSupplier.of(() -> List.of(
            new Transformator<>("position", this::getPosition, this::setPosition)
                                                                                                             ));
    /**
     * Bindings for the validity window; they go through getValidFrom and setValidFrom, so a null
     * read comes back as 0 and a null write is stored as 0.
     */
    @Transient
    private final Supplier<List<Transformator<Long>>> longTransformators = CachedSupplier.of(() -> List.of(
            new Transformator<>("validFrom", this::getValidFrom, this::setValidFrom),
            new Transformator<>("validTo", this::getValidTo, this::setValidTo)
                                                                                                          ));
    /**
     * String properties reachable by key; id, parentId, programId and layerType are not listed, so
     * updateStringValue returns false for those keys and never changes them.
     */
    @Transient
    private final Supplier<List<Transformator<String>>> stringTransformators = CachedSupplier.of(() -> List.of(
            new Transformator<>("name", this::getName, this::setName),
            new Transformator<>("text", this::getText, this::setText),
            new Transformator<>("key", this::getKey, this::setKey),
            new Transformator<>("src", this::getSrc, this::setSrc),
            new Transformator<>("followingId", this::getFollowingId, this::setFollowingId),
            new Transformator<>("background", this::getBackground, this::setBackground),
            new Transformator<>("backgroundColor", this::getBackgroundColor, this::setBackgroundColor),
            new Transformator<>("programType", this::getProgramType, this::setProgramType)
                                                                                                           ));
    /**
     * Double properties reachable by key; speed is not listed, so only setSpeed changes it.
     */
    @Transient
    private final Supplier<List<Transformator<Double>>> doubleTransformators = CachedSupplier.of(() -> List.of(
            new Transformator<>("scale", this::getScale, this::setScale),
            new Transformator<>("rotate", this::getRotate, this::setRotate),
            new Transformator<>("translateX", this::getTranslateX, this::setTranslateX),
            new Transformator<>("translateY", this::getTranslateY, this::setTranslateY)
                                                                                                            ));

    /**
     * Primary key, either taken from the web layer or generated as a random UUID string in the
     * converting constructor.
     */
    @Id
    @Column(name = "id", nullable = false)
    private String id;

    /**
     * Default von hibernate
     */
    public DBLayer() {
    }

    /**
     * Assigns the web layer's values to the entity fields.
     */
    public DBLayer(WebLayer webLayer) {
        // A null or empty incoming id both lead to a fresh UUID; for example, id "" yields a new
        // random id. Any other value is kept as the primary key.
        if (webLayer.id() != null && !webLayer.id().isEmpty()) {
            this.id = webLayer.id();
        } else {
            this.id = UUID.randomUUID().toString();
        }
        // The raw type string is stored as received, without normalising through byName, so it may
        // be an enum name such as "IMAGE" or a class name such as "DBImageLayer".
        this.layerType = webLayer.layerType();
        this.name = webLayer.name();
        this.parentId = webLayer.parentId();
        this.text = webLayer.text();
        this.programId = webLayer.programId();
        this.scale = webLayer.scale();
        this.translateX = webLayer.translateX();
        this.translateY = webLayer.translateY();
        this.rotate = webLayer.rotate();
        this.position = webLayer.position();
        this.key = webLayer.key();
        this.followingId = webLayer.followingId();
        this.background = webLayer.background();
        this.backgroundColor = webLayer.backgroundColor();
        this.isLoop = webLayer.isLoop();

        this.programType = webLayer.programType();

    }

    private String name = "";

    private String layerType = "";

    private int position = 0;

    private double scale = 1;

    private double translateX = 0;

    private double translateY = 0;

    private double rotate = 0;

    private String text = "";

    private String parentId = "";

    private String programId = "";

    private String key = "";

    private String followingId = "";

    private String background = "";

    private String backgroundColor = "";

    private String programType = "";

    private String src = "";

    private double speed = 1.0;

    private boolean isLoop = false;

    private boolean isIgnorePresentation = false;

    /**
     * Has no initializer, so it holds null until set; the getter reports that null as 0.
     */
    private Long validFrom;

    private Long validTo;

    /**
     * Boxed, so it can hold null; isUseValidity reports null as false.
     */
    private Boolean isUseValidity = false;

    /**
     * Maps each layer kind to the simple class name of its entity subclass, for example IMAGE to
     * "DBImageLayer". toWebLayer sends that name as the layer type.
     */
    public enum LayerType {
        PROGRAM(DBProgramLayer.class.getSimpleName()), GROUP(DBGroupLayer.class.getSimpleName()), IMAGE(DBImageLayer.class.getSimpleName()), QRCODE(DBQRCodeLayer.class.getSimpleName()), WEBSITE(DBWebsiteLayer.class.getSimpleName()), TEXT(DBTextLayer.class.getSimpleName()), VIDEO(DBVideoLayer.class.getSimpleName());

        private final String clazz;

        public String getClazz() {
            return clazz;
        }

        LayerType(String clazz) {
            this.clazz = clazz;
        }

        /**
         * Resolves a type string against both the constant name and the class name, so "VIDEO" and
         * "DBVideoLayer" both return VIDEO. Matching is case-sensitive, so "video" matches
         * neither.
         */
        public static LayerType byName(String name) {
            for (LayerType value : values()) {
                if (value.name()
                         .equals(name) || value.getClazz()
                                               .equals(name)) {
                    return value;
                }
            }
            // Any unmatched string, including null, falls back to GROUP, so toDBLayer always gets
            // a type and builds a DBGroupLayer for unknown input.
            return LayerType.GROUP;
        }
    }



    /**
     * Returns the boxed flag, with null read as false; the setter below does not map null, so null
     * can still be stored.
     */
    public Boolean isUseValidity() {
        if (isUseValidity == null) {
            return false;
        }
        return isUseValidity;
    }

    public void setUseValidity(Boolean useValidity) {
        isUseValidity = useValidity;
    }

    /**
     * An unset start is reported as 0 rather than null, so toWebLayer and the long bindings always
     * get a value.
     */
    public Long getValidFrom() {
        if (validFrom == null) {
            return 0L;
        }
        return validFrom;
    }

    /**
     * Null input is stored as 0, which matches what the getter reports for an unset value.
     */
    public void setValidFrom(Long validFrom) {
        if (validFrom == null) {
            this.validFrom = 0L;
        } else {
            this.validFrom = validFrom;
        }
    }

    public Long getValidTo() {
        if (validTo == null) {
            return 0L;
        }
        return validTo;
    }

    /**
     * Applies the same null-to-0 rule as setValidFrom.
     */
    public void setValidTo(Long validTo) {
        if (validTo == null) {
            this.validTo = 0L;
        } else {
            this.validTo = validTo;
        }
    }

    /**
     * Builds the outbound record from the getters, so unset validity values go out as 0 and false.
     * The type sent is the subclass's class name from getLayerTypeIml, not the stored layerType
     * string. For example, a DBImageLayer stored with "IMAGE" goes out as "DBImageLayer".
     */
    @Transient
    public WebLayer toWebLayer() {
        return new WebLayer(
                this.getProgramId(),
                this.getParentId(),
                this.getId(),
                this.getName(),
                this.getLayerTypeIml()
                    .getClazz(),
                this.getPosition(),
                this.getScale(),
                this.getTranslateX(),
                this.getTranslateY(),
                this.getRotate(),
                this.getText(),
                this.getKey(),
                this.getFollowingId(),
                this.getBackground(),
                this.getBackgroundColor(),
                this.getProgramType(),
                this.getSrc(),
                this.getSpeed(),
                this.isLoop(),
                this.isIgnorePresentation(),
                this.getValidFrom(),
                this.getValidTo(),
                this.isUseValidity()
        );
    }

    /**
     * Each subclass returns its fixed LayerType; toWebLayer uses it for the outgoing type.
     */
    @Transient
    abstract public LayerType getLayerTypeIml();

    /**
     * Passes the key and value to every boolean binding. It returns true only if a binding's key
     * matched and its current value differed, in which case that binding's setter ran. An unknown
     * key changes nothing and returns false.
     */
    @Transient
    public boolean updateBooleanValue(String key, boolean value) {
        return Transformator.updateValue(booleanTransformators.get(), key, value);
    }

    /**
     * Returns the current value from the first binding whose key matches, or empty for an unknown
     * key.
     */
    @Transient
    public Optional<Boolean> getBooleanValue(String key) {
        return Transformator.getValue(booleanTransformators.get(), key);
    }

    /**
     * Follows the same contract as updateBooleanValue. A null value reaches setValidFrom or
     * setValidTo, which store it as 0.
     */
    @Transient
    public boolean updateLongValue(String key, Long value) {
        return Transformator.updateValue(longTransformators.get(), key, value);
    }

    @Transient
    public Optional<Long> getLongValue(String key) {
        return Transformator.getValue(longTransformators.get(), key);
    }

    /**
     * The int is boxed to Integer before the comparison, so equality is by value.
     */
    @Transient
    public boolean updateIntValue(String key, int value) {
        return Transformator.updateValue(intTransformators.get(), key, value);
    }

    @Transient
    public Optional<Integer> getIntValue(String key) {
        return Transformator.getValue(intTransformators.get(), key);
    }

    /**
     * For example, updateStringValue("NAME", "Foo") on a fresh layer whose name is "" matches the
     * "name" binding ignoring case, calls setName and returns true. Repeating the call returns
     * false because the value no longer differs.
     */
    @Transient
    public boolean updateStringValue(String key, String value) {
        return Transformator.updateValue(stringTransformators.get(), key, value);
    }

    @Transient
    public Optional<String> getStringValue(String key) {
        return Transformator.getValue(stringTransformators.get(), key);
    }

    /**
     * The static updateValue called here is the one DoubleTransformator inherits from
     * Transformator. Each binding's own isEqualsFunction decides whether the value counts as
     * changed.
     */
    @Transient
    public boolean updateDoubleValue(String key, double value) {
        return DoubleTransformator.updateValue(doubleTransformators.get(), key, value);
    }

    @Transient
    public Optional<Double> getDoubleValue(String key) {
        return DoubleTransformator.getValue(doubleTransformators.get(), key);
    }

    /**
     * Factory for incoming web data: it resolves the type with byName and calls the matching
     * subclass constructor, which copies the web values.
     */
    @Transient
    public static DBLayer toDBLayer(WebLayer webLayer) {
        LayerType layerType = LayerType.byName(webLayer.layerType());
        // The switch covers all seven constants, so it needs no default branch; a new LayerType
        // constant needs a new case here.
        DBLayer dbLayer = switch (layerType) {
            case PROGRAM -> new DBProgramLayer(webLayer);
            case TEXT -> new DBTextLayer(webLayer);
            case GROUP -> new DBGroupLayer(webLayer);
            case IMAGE -> new DBImageLayer(webLayer);
            case VIDEO -> new DBVideoLayer(webLayer);
            case QRCODE -> new DBQRCodeLayer(webLayer);
            case WEBSITE -> new DBWebsiteLayer(webLayer);
        };
        return dbLayer;
    }

    /**
     * Checks the stored layerType string, not getLayerTypeIml. Only the exact class-name form
     * "DBProgramLayer" counts, and the enum-name form "PROGRAM" does not.
     */
    @Transient
    public boolean isProgram() {
        return DBProgramLayer.class.getSimpleName()
                                   .equals(this.getLayerType());
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getFollowingId() {
        return followingId;
    }

    public void setFollowingId(String followingId) {
        this.followingId = followingId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getTranslateX() {
        return translateX;
    }

    public void setTranslateX(double translateX) {
        this.translateX = translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    public void setTranslateY(double translateY) {
        this.translateY = translateY;
    }

    public double getRotate() {
        return rotate;
    }

    public void setRotate(double rotate) {
        this.rotate = rotate;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getLayerType() {
        return layerType;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isIgnorePresentation() {
        return isIgnorePresentation;
    }

    public void setIgnorePresentation(boolean ignorePresentation) {
        isIgnorePresentation = ignorePresentation;
    }

    /**
     * Compares every stored field, id included, so two entities with the same id but different
     * values are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DBLayer)) return false;

        DBLayer dbLayer = (DBLayer) o;

        if (position != dbLayer.position) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hashing in hashCode.
        if (Double.compare(dbLayer.scale, scale) != 0) return false;
        if (Double.compare(dbLayer.translateX, translateX) != 0) return false;
        if (Double.compare(dbLayer.translateY, translateY) != 0) return false;
        if (Double.compare(dbLayer.rotate, rotate) != 0) return false;
        if (Double.compare(dbLayer.speed, speed) != 0) return false;
        if (isLoop != dbLayer.isLoop) return false;
        if (isIgnorePresentation != dbLayer.isIgnorePresentation) return false;
        if (isUseValidity != dbLayer.isUseValidity) return false;
        if (!Objects.equals(id, dbLayer.id)) return false;
        if (!Objects.equals(name, dbLayer.name)) return false;
        if (!Objects.equals(layerType, dbLayer.layerType)) return false;
        if (!Objects.equals(text, dbLayer.text)) return false;
        if (!Objects.equals(parentId, dbLayer.parentId)) return false;
        if (!Objects.equals(programId, dbLayer.programId)) return false;
        if (!Objects.equals(key, dbLayer.key)) return false;
        if (!Objects.equals(followingId, dbLayer.followingId)) return false;
        if (!Objects.equals(background, dbLayer.background)) return false;
        if (!Objects.equals(backgroundColor, dbLayer.backgroundColor)) return false;
        if (!Objects.equals(programType, dbLayer.programType)) return false;
        if (!Objects.equals(src, dbLayer.src)) return false;
        if (!Objects.equals(validFrom, dbLayer.validFrom)) return false;
        return Objects.equals(validTo, dbLayer.validTo);
    }

    /**
     * Combines the same fields as equals using the usual multiply-by-31 scheme, so equal entities
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (layerType != null ? layerType.hashCode() : 0);
        result = 31 * result + position;
        // Each double is folded to an int by XORing the high and low 32 bits of its bit pattern.
        // For example, 1.0 has the bits 0x3FF0000000000000 and contributes 0x3FF00000.
        temp = Double.doubleToLongBits(scale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(translateX);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(translateY);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(rotate);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        result = 31 * result + (programId != null ? programId.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (followingId != null ? followingId.hashCode() : 0);
        result = 31 * result + (background != null ? background.hashCode() : 0);
        result = 31 * result + (backgroundColor != null ? backgroundColor.hashCode() : 0);
        result = 31 * result + (programType != null ? programType.hashCode() : 0);
        result = 31 * result + (src != null ? src.hashCode() : 0);
        temp = Double.doubleToLongBits(speed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (isLoop ? 1 : 0);
        result = 31 * result + (isIgnorePresentation ? 1 : 0);
        result = 31 * result + (validFrom != null ? validFrom.hashCode() : 0);
        result = 31 * result + (validTo != null ? validTo.hashCode() : 0);
        // Null and false both contribute 0, so an unset flag hashes the same as false.
        result = 31 * result + (Boolean.TRUE.equals(isUseValidity) ? 1 : 0);
        return result;
    }

    /**
     * Prints only id, name, the stored layerType and position; all other fields are left out.
     */
    @Override
    public String toString() {
        return "DBLayer{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", layerType='" + layerType + '\'' + ", position=" + position+'}';
    }
}
