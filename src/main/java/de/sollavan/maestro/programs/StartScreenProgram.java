/*
 * Shows a logo animation chosen by the layer's source text, together with a sponsor carousel. The
 * enum maps each name to the class name of a logo node. createAnimatedNodes looks the name up,
 * builds that node through AbstractAnimatedNode.fromClassName and registers every node it creates
 * as destroyable. The program disallows overlays and defaults to the circle background.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.SponsorCarouselNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.nodes.custom.anundpfisich.AnundpfirsichLogoNode;
import de.sollavan.maestro.nodes.custom.improfestonline.ImproFestOnlineLogoNode;
import de.sollavan.maestro.nodes.custom.ostfriesischemeisterschaft.OstfriesischeMeisterschaftLogoNode;
import de.sollavan.maestro.nodes.custom.spontanol.SpontanOlLogoNode;
import de.sollavan.maestro.nodes.custom.vindobonas.VindobonasLogoNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.Property;

public class StartScreenProgram extends GenericProgram {
    /**
     * Each constant holds the fully qualified class name of its logo node, later passed to
     * fromClassName.
     */
    public enum StartScreenNode {
        SPONTANOL(SpontanOlLogoNode.class.getName()),
        AN_UND_PFIRSICH(AnundpfirsichLogoNode.class.getName()),
        IMPRO_FEST_ONLINE(ImproFestOnlineLogoNode.class.getName()),
        VINDOBONAS(VindobonasLogoNode.class.getName()),
        OSTFRISISCHE_MEISTERSCHAFT(OstfriesischeMeisterschaftLogoNode.class.getName());

        private final String clazz;

        public String getClazz() {
            return clazz;
        }

        StartScreenNode(String clazz) {
            this.clazz = clazz;
        }

        /**
         * Matches the exact, case-sensitive constant name; an unknown name such as "foo" falls
         * back to SPONTANOL rather than failing.
         */
        public static StartScreenNode byName(String name) {
            return Arrays.stream(values()).filter(s -> s.name().equals(name)).findFirst().orElse(SPONTANOL);
        }
    }

    public StartScreenProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        List<AnimatedNode> nodes = new ArrayList<>();
        String src = getDbLayerProperty().getValue().getSrc();
        // An empty source picks AN_UND_PFIRSICH, while a non-empty unknown source picks SPONTANOL
        // through byName, so the two defaults differ.
        if (src.isEmpty()) {
            src = StartScreenNode.AN_UND_PFIRSICH.name();
        }
        final String startScreenNodeName = src;
        // E.g. "VINDOBONAS" yields the class name of VindobonasLogoNode.
        String className = StartScreenNode.byName(startScreenNodeName).getClazz();

        AbstractAnimatedNode abstractAnimatedNode = AbstractAnimatedNode.fromClassName(context, className, getId());

        // When fromClassName gives null, only the sponsor carousel is returned.
        if (abstractAnimatedNode != null) {
            nodes.add(abstractAnimatedNode);
            addDestroyable(abstractAnimatedNode);
        }


        SponsorCarouselNode sponsorCarouselNode = new SponsorCarouselNode(context, getId());
        addDestroyable(sponsorCarouselNode);
        nodes.add(sponsorCarouselNode);

        return nodes;
    }

    @Override
    public Type getType() {
        return Type.StartScreen;
    }

    @Override
    public boolean isAllowOverlay() {
        return false;
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.CircleBackgroundNode;
    }
}
