/*
 * Renders scrolling credits from a layer's text. Each line is shown as plain text or parsed as one
 * XML element (h1, h2, br, or a div naming sponsors, players or another node) and stacked inside
 * root. A shared yOffset accumulator is advanced by every print helper, and the whole layout is
 * rebuilt when the players, the fonts, the sponsors or the layer change. getAnimationSet scrolls
 * root upward with a TranslateTransition timed from the measured contentHeight, and container
 * clips root to the center rectangle.
 */
package de.sollavan.maestro.nodes;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AtomicDouble;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.Sponsors;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.web.WebLayer;
import de.sollavan.maestro.model.web.WebPlayer;
import de.sollavan.maestro.persistence.MetaFile;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AbspannNode extends AbstractAnimatedNode
{
    private static final int SPONSOR_IMAGE_SIZE = 150;
    /**
     * getNode returns this outer group, which clips and caches root; root holds the laid-out
     * credits and is the node that scrolls.
     */
    private final Group container;
    private final Group root;

    private final CacheHint cacheHint = CacheHint.SCALE_AND_ROTATE;
    private double border;
    private TranslateTransition translateTransition;
    /**
     * Holds only the node created by the most recent node div, so only that node's animations join
     * the set.
     */
    private AnimatedNode logoNode;
    private DocumentBuilder db;
    private final Property<DBLayer> dbLayerProperty;
    /**
     * Total laid-out height from the last rebuild. It starts at 1 and drives the scroll duration
     * and end position.
     */
    private final DoubleProperty contentHeight = new SimpleDoubleProperty(1);
    private final ObjectProperty<Font> fontPropertySmall;
    private final ObjectProperty<Font> fontPropertyDefault;
    private final ObjectProperty<Font> fontPropertySubHeader;

    /**
     * Loads one image per sponsor layer, in list order. A sponsor whose file is missing is
     * skipped, so the result can be shorter than the sponsor list.
     */
    private List<Image> getSponsorImages()
    {
	final List<Image> sponsorImages = new ArrayList<>();

	final Sponsors sponsors = getContext().getDataManager().getSponsors();
	final List<WebLayer> webSponsors = sponsors.getWebSponsorObjectProperty().get();
	for (final WebLayer webSponsor : webSponsors)
	{
	    // The layer id resolves to the layer's current image, as in the sponsor carousel.
	    final MetaFile metaFile = getContext().getDataManager()
		    .getSimpleImageControllerImpl()
		    .getImageFile(webSponsor.id());

	    try
	    {
		final String noName = "";
		final Image imageFromResource = getContext().getUi().getImages()
			.getImageFromResource(new FileInputStream(metaFile.file()), noName,
				300, SPONSOR_IMAGE_SIZE);

		sponsorImages.add(imageFromResource);
	    }
	    catch (final FileNotFoundException e)
	    {
		//ignore
	    }

	}
	return sponsorImages;
    }

    public AbspannNode(final Context context, final String programId,
	    final Property<DBLayer> dbLayerProperty)
    {
	super(context, programId);

	this.dbLayerProperty = dbLayerProperty;

	// If configuration fails, db stays null. The parse in lineToDocument then throws inside its
	// try, and markup lines fall back to plain text.
	try
	{
	    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // the credits text is user input, so no DOCTYPE / external entities
	    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    this.db = factory.newDocumentBuilder();
	}
	catch (final ParserConfigurationException e1)
	{
	    e1.printStackTrace();
	}

	fontPropertySmall = getContext().getUi().getFonts()
		.getFontProperty(Fonts.FontField.SMALL);
	fontPropertyDefault = getContext().getUi().getFonts()
		.getFontProperty(Fonts.FontField.DEFAULT);
	fontPropertySubHeader = getContext().getUi().getFonts()
		.getFontProperty(Fonts.FontField.SUB_HEADER);

	this.container = new Group();
	this.root = new Group();

	final ObjectProperty<List<Player>> playerListProperty = getContext().getTeam().getPlayerListProperty();
	final ObjectProperty<List<WebLayer>> webSponsorObjectProperty = getContext()
		.getDataManager().getSponsors().getWebSponsorObjectProperty();
	// One rebuild handler serves all six watched properties. Clearing root first stops each
	// rebuild from stacking on the previous layout.
	addObserverResult(FX.addMultiPropListener(true, () -> Exec.ui(() ->
	{
	    // Five times the position border, used as the gap between sponsor images and below each
	    // sponsor row.
	    border = getContext().getPosition().getBorder() * 5;
	    // Content starts one absolute height down, leaving a blank screen's worth of space above
	    // the first line.
	    final AtomicDouble yOffset = new AtomicDouble(
		    getContext().getPosition().getAbsoluteHeigth());
	    root.getChildren().clear();

	    String textContent = dbLayerProperty.getValue().getText();
	    // A null text is treated as empty, which yields no lines and only the two height paddings.
	    if (textContent == null)
	    {
		textContent = "";
	    }

	    // Lines split on any line terminator and are parsed independently, so an element cannot
	    // span lines.
	    final List<String> stringLines = getAbspannTextLines(textContent);

	    for (final String line : stringLines)
	    {
		// Lines that are not markup, or that fail to parse, are printed verbatim in the small
		// font.
		final Document document = lineToDocument(line);
		if (document == null)
		{
		    println(yOffset, line);
		    continue;
		}
		final NodeList childNodes = document.getChildNodes();

		final Node item = childNodes.item(0);
		final String itemNodeName = item.getNodeName();
		final String itemTextContent = item.getTextContent();

		// h1 maps to the default font and h2 to the sub-header font.
		if ("h1".equals(itemNodeName))
		{
		    print(yOffset, itemTextContent, 1);
		    continue;
		}
		if ("h2".equals(itemNodeName))
		{
		    print(yOffset, itemTextContent, 2);
		    continue;
		}

		if ("div".equals(itemNodeName))
		{
		    final Node name = item.getAttributes().getNamedItem("name");
		    final String nodeValue = name.getNodeValue();
		    if ("sponsoren".equals(nodeValue))
		    {
			// Sponsors are laid out in rows of at most four, e.g. ten images give rows of 4, 4 and
			// 2.
			final List<List<Image>> partition = Lists
				.partition(getSponsorImages(), 4);
			for (final List<Image> part : partition)
			{
			    printSponsoren(part, yOffset);
			}
		    }
		    else if ("spieler".equals(nodeValue))
		    {
			final List<Player> players = playerListProperty.get();
			printSpieler(players, yOffset);
		    }
		    else if ("node".equals(nodeValue))
		    {
			final Node classNameNode = item.getAttributes().getNamedItem(
				"class");
			final String className = classNameNode.getNodeValue();
			printNode(className, yOffset);
		    }
		    // Div names other than these three add nothing to the layout.
		    continue;
		}

		// Only empty elements, br and text nodes produce output here. A br adds an empty small
		// line, and any other element with text is not shown.
		if (itemTextContent.isEmpty()
			|| itemNodeName.equalsIgnoreCase("#text")
			|| itemNodeName.equalsIgnoreCase("br"))
		{
		    if (itemNodeName.equalsIgnoreCase("br"))
		    {
			print(yOffset, "", 0);
		    }
		    else
		    {
			println(yOffset, itemTextContent);
		    }
		}
	    }
	    // The trailing absolute height pads the end. The total becomes contentHeight, which
	    // retimes the scroll through the listener in getAnimationSet.
	    yOffset.getAndAdd(getContext().getPosition().getAbsoluteHeigth());

	    contentHeight.set(yOffset.get());
	    root.setCacheHint(cacheHint);
	    root.setCache(true);
	}), playerListProperty, fontPropertySmall, fontPropertyDefault,
		fontPropertySubHeader, webSponsorObjectProperty, dbLayerProperty));

	final Rectangle centerRect = getContext().getPosition().getCenterRect();
	this.container.getChildren().add(root);
	this.container.setClip(centerRect);
	this.container.setCacheHint(cacheHint);
	this.container.setCache(true);
    }

    /**
     * Instantiates a node class by name through its (Context, String) constructor, which may be
     * non-public. A class that is not an AbstractAnimatedNode, or any reflection failure, prints a
     * message and yields null.
     */
    private static AbstractAnimatedNode create(final Context context,
	    final String className, final String programId)
    {
	try
	{
	    final Class<?> forName = Class.forName(className, false,
		    AbspannNode.class.getClassLoader());
	    if (!AbstractAnimatedNode.class.isAssignableFrom(forName))
	    {
		System.out.println(" keine Node-Klasse " + className);
		return null;
	    }
	    final Constructor<? extends AbstractAnimatedNode> declaredConstructor = forName
		    .asSubclass(AbstractAnimatedNode.class)
		    .getDeclaredConstructor(Context.class, String.class);
	    declaredConstructor.setAccessible(true);
	    final Object newInstance = declaredConstructor.newInstance(context,
		    programId);

	    return (AbstractAnimatedNode) newInstance;
	}
	catch (NoSuchMethodException | SecurityException | ClassNotFoundException
		| InstantiationException
		| IllegalAccessException | IllegalArgumentException
		| InvocationTargetException e)
	{
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Returns null for lines to be printed as text: lines not starting with "<" after trimming, a
     * bare </br>, and any line the parser rejects, including one with a DOCTYPE.
     */
    private Document lineToDocument(final String line)
    {
	if (!line.trim().startsWith("<"))
	{
	    return null;
	}

	if (line.trim().equalsIgnoreCase("</br>"))
	{
	    return null;
	}

	try
	{
	    final InputSource is = new InputSource();
	    final StringReader characterStream = new StringReader(line);
	    is.setCharacterStream(characterStream);

	    return db.parse(is);
	}
	catch (final Exception e)
	{
	    System.out.println(" konnte line nicht parsen " + line);
	    e.printStackTrace();
	    return null;
	}
    }

    private List<String> getAbspannTextLines(final String textContent)
    {
	return textContent.lines()
		.toList();
    }

    @Override
    public javafx.scene.Node getNode()
    {
	return container;
    }

    private void printSpieler(final List<Player> players,
	    final AtomicDouble yOffset)
    {
	// A listener keeps each text in sync with its player's current name, so a later rename updates
	// it without a rebuild.
	for (final Player player : players)
	{
	    final Text text = new Text();
	    final ObjectProperty<WebPlayer> webPlayerObjectProperty = player.getWebPlayerObjectProperty();
	    addObserverResult(FX.addMultiPropListener(true,
		    () -> text.setText(webPlayerObjectProperty.get().name()),
		    webPlayerObjectProperty));
	    print(yOffset, text, 0);
	}
    }

    /**
     * Places the created node at the current offset, then moves yOffset back by half of absolute
     * height minus node height. For example, 1080 and 280 give a step of minus 400. Nothing
     * happens if creation fails.
     */
    private void printNode(final String className, final AtomicDouble yOffset)
    {
	logoNode = create(getContext(), className, getProgramId());

	if (logoNode != null)
	{
	    final javafx.scene.Node node = logoNode.getNode();
	    node.setCacheHint(cacheHint);
	    final double absoluteHeigth = getContext().getPosition().getAbsoluteHeigth();
	    final double height = node.getLayoutBounds().getHeight();
	    final double offset = (absoluteHeigth - height) / 2;
	    final double value = yOffset.get();
	    node.setLayoutY(value);
	    root.getChildren().add(node);
	    yOffset.getAndAdd(-offset);
	}
    }

    /**
     * Lays out one centered, full-width row with border spacing and advances yOffset by the
     * tallest image plus border. For example, images 120 and 150 high with border 10 advance it by
     * 160.
     */
    private void printSponsoren(final List<Image> images,
	    final AtomicDouble yOffset)
    {
	final HBox hBox = new HBox(border);
	hBox.setAlignment(Pos.CENTER);
	hBox.setPrefWidth(getContext().getPosition().getAbsoluteWidth());

	double maxHeight = 0;
	for (final Image image : images)
	{
	    final ImageView iv = new ImageView(image);
	    iv.setCacheHint(CacheHint.SCALE_AND_ROTATE);
	    maxHeight = Math.max(maxHeight, iv.getLayoutBounds().getHeight());
	    hBox.getChildren().add(iv);
	}
	hBox.setLayoutY(yOffset.get());
	root.getChildren().add(hBox);

	yOffset.getAndAdd(maxHeight + border);
    }

    public void resetAnimation()
    {
	// Moves root back to its unscrolled position.
	root.setTranslateY(0);
    }

    @Override
    public AnimationSet getAnimationSet()
    {
	// This check registers the timing listener only once across repeated calls. Each call still
	// wraps the shared transition in a new set.
	if (translateTransition == null)
	{
	    addObserverResult(FX.addMultiPropListener(true, () ->
	    {
		// Duration is contentHeight divided by 50, then multiplied by speed. For example, 2660
		// with speed 0.5 gives 26.6 seconds, so a larger speed value means a slower scroll.
		double seconds = contentHeight.get() / 50.0;
		double speed = dbLayerProperty.getValue().getSpeed();
		seconds *= speed;

		// Built on the first run; later height or speed changes update duration and end position,
		// since the height is only known once the layout has run on the UI thread.
		if (translateTransition == null)
		{
		    translateTransition = new TranslateTransition(
			    Duration.seconds(seconds),
			    root);

		}
		translateTransition.setDuration(Duration.seconds(seconds));

		translateTransition.setInterpolator(Interpolator.EASE_OUT);

		// Scrolls root up by contentHeight minus the position's content height, e.g. 2660 and 1080
		// give toY -1580.
		translateTransition.setToY(-(contentHeight.get()
			- getContext().getPosition().getContentHeight()));
	    }, contentHeight, dbLayerProperty));
	}
	final AnimationSet animationSet = new AnimationSet(translateTransition);
	if (logoNode != null)
	{
	    animationSet.add(logoNode.getAnimationSet());
	}

	return animationSet;
    }

    private Text println(final AtomicDouble yOffset, final String t)
    {
	return print(yOffset, t, 0);
    }

    /**
     * Adds a gap of one border without creating a node.
     */
    public void printBr(final AtomicDouble yOffset)
    {
	yOffset.getAndAdd(border);
    }

    private Text print(final AtomicDouble yOffset, final String t,
	    final int size)
    {
	final Text text = new Text(t);
	return print(yOffset, text, size);
    }

    /**
     * Centers the text across the full width and binds its font by size: 0 small, 1 default, 2
     * sub-header; any other value keeps the Text's own font. It then advances yOffset by 1.25
     * times the measured height before setting y, so the baseline sits at the bottom of its slot;
     * e.g. a 40-high text advances it by 50.
     */
    private Text print(final AtomicDouble yOffset, final Text text,
	    final int size)
    {
	text.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
	text.setTextAlignment(TextAlignment.CENTER);
	if (size == 0)
	{
	    text.fontProperty().bind(fontPropertySmall);
	}
	else if (size == 1)
	{
	    text.fontProperty().bind(fontPropertyDefault);
	}
	else if (size == 2)
	{
	    text.fontProperty().bind(fontPropertySubHeader);
	}

	// Measured after the font binding, so the height reflects the chosen font.
	double height = text.getLayoutBounds().getHeight();
	height = height * 1.25D;
	yOffset.getAndAdd(height);
	text.setY(yOffset.get());

	// The fill stays bound to the shared text color, so a color change restyles existing lines
	// without a rebuild.
	text.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
	text.setEffect(getContext().getUi().getTextEffects().getDropShadow());
	text.setCache(true);
	text.setCacheHint(cacheHint);
	root.getChildren().add(text);
	return text;
    }
}
