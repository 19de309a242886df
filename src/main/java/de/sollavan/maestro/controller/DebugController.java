/*
 * Provides two debug endpoints that return HTML text. cleanup runs once when the bean is
 * initialised and again on GET /cleanup. It collects the programId of every layer of type
 * DBProgramLayer, plus the fixed id SPONSOR. It then deletes, through LayerControllerImpl, each
 * layer whose programId is not among them, and lists the programs and the deleted layers.
 * mediafiles lists every stored binary object, smallest first. Every value from the database is
 * HTML-escaped before it is joined with br tags.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.database.DBBinaryObject;
import de.sollavan.maestro.model.database.DBBinaryObjectRepository;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@Tag(name = "DebugController", description = "DebugController")
@RestController
public class DebugController {

    private static final Logger LOGGER = LoggerFactory.getLogger(DebugController.class);

    /**
     * Lazy injection gives proxies here, so the beans are resolved only when cleanup or mediafiles
     * first uses them.
     */
    @Lazy
    @Autowired
    private DBLayerRepository dbLayerRepository;

    @Lazy
    @Autowired
    private DBBinaryObjectRepository dbBinaryObjectRepository;

    @Lazy
    @Autowired
    LayerControllerImpl layerController;

    @GetMapping("/cleanup")
    @PostConstruct
    String cleanup() {
        String result = "";
        try {
            List<DBLayer> all = dbLayerRepository.findAll();
            // Layer types are compared by their exact string name. A layer with a null type throws
            // here, and the catch block below handles it.
            List<DBLayer> dbProgramLayer = all.stream()
                    .filter(dbLayer -> dbLayer.getLayerType().equals("DBProgramLayer"))
                    .toList();
            Set<String> exisitingProgramIds = new HashSet<>();
            for (DBLayer program : dbProgramLayer) {
                exisitingProgramIds.add(program.getProgramId());
                result += escape(program.getProgramId()) + "   -   " + escape(program.getName());
                result += "<br>";
            }
            // Layers tagged SPONSOR are kept even without a matching program layer.
            exisitingProgramIds.add("SPONSOR");

            result += "<br>";
            result += "<br>";
            // Program layers always survive this pass because their own programId was added to the
            // set.
            for (DBLayer dbLayer : all) {
                String programId = dbLayer.getProgramId();
                if (!exisitingProgramIds.contains(programId)) {
                    String layerType = dbLayer.getLayerType();
                    result += escape(layerType) + "  ";
                    String src = dbLayer.getSrc();
                    result += escape(src);
                    result += "<br>";
                    // Layers are deleted one by one while the report is built, so the ones deleted
                    // before an exception stay deleted.
                    layerController.deleteLayer(dbLayer.getId());
                }
            }
        }
        catch (Exception e) {
            // The exception text is appended to whatever was already reported, so a partial
            // listing still comes back, and the same text is logged.
            result += " Exception " + escape(e.getMessage()) + " cause=" + escape(e.getCause());
            LOGGER.warn(result, e);
        }
        return result;
    }


    @GetMapping("/mediafiles")
    String getAllMediaFiles() {
        List<DBBinaryObject> all = dbBinaryObjectRepository.findAll();
        List<X> list = new ArrayList<>();
        for (DBBinaryObject obj : all) {
            String name = obj.getFileName() + " " + obj.getMineType() + " " + obj.getInternalUUID();
            list.add(new X(obj.getBytes().length, escape(name)));
        }
        StringBuilder result = new StringBuilder();
        // Ascending by byte length. Each entry prints through the record's generated toString,
        // with the name already escaped.
        list.stream().sorted(Comparator.comparingLong(X::bytes)).forEach(s -> result.append(s + "<br>"));
        return result.toString();
    }

    /**
     * Pairs a byte count with an already escaped label so the list can be sorted by size.
     */
    private record X(long bytes, String name) {

    }

    private static String escape(Object value) {
        // String.valueOf turns null into the text "null" instead of failing.
        return HtmlUtils.htmlEscape(String.valueOf(value));
    }
}
