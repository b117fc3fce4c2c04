/*
 * Extracts a zipped map bundle into a target directory and turns its project.xml into a MapBundle
 * of levels, tile containers and routing points. decompress() writes the zip entries under target,
 * optionally clearing an earlier copy with fastRemove() first. parse() must run after that,
 * because it reads project.xml (or default/project.xml) from the same directory. parseXml walks
 * the document floor by floor: the floor header and control points go into a Level, a
 * SlicedMapContainer describes its tiles per zoom level, and finally every point is given the
 * finished bundle via contact. The two point flags are written while control points are parsed and
 * read by parse() to decide routability; the parse overload taking LevelInfo builds the same tile
 * containers without any XML.
 */
package com.lornelix.mapsdk.map;

import android.os.AsyncTask;

import com.lornelix.mapsdk.Log;
import com.lornelix.mapsdk.util.FormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instances hold the per-parse point flags, so only one parse() should run on an instance at a
 * time.
 */
public class MapBundleParser {

    /**
     * Element and attribute names read from project.xml; several share "id" because each lookup is
     * made on a different element.
     */
    private static final String KEY_FLOORS = "floors";
    private static final String KEY_FLOOR = "floor";
    private static final String KEY_FLOOR_LEVEL = "level";
    private static final String KEY_FLOOR_NAME = "name";
    private static final String KEY_FLOOR_BACKGROUND_IMAGE = "background-image";
    private static final String KEY_FLOOR_BACKGROUND_IMAGE_WIDTH = "width";
    private static final String KEY_FLOOR_BACKGROUND_IMAGE_HEIGHT = "height";
    private static final String KEY_FLOOR_NORTH_ORIENTATION = "north-orientation";
    private static final String KEY_FLOOR_CONTROL_POINTS = "control-points";
    private static final String KEY_FLOOR_CONTROL_POINT = "point";
    private static final String KEY_FLOOR_CONTROL_POINT_TYPE = "type";
    private static final String KEY_FLOOR_CONTROL_POINT_X = "x";
    private static final String KEY_FLOOR_CONTROL_POINT_Y = "y";
    private static final String KEY_FLOOR_CONTROL_POINT_ID = "id";
    private static final String KEY_FLOOR_CONTROL_POINT_IS_ENTRANCE = "entrance";
    private static final String KEY_FLOOR_CONTROL_POINT_IS_EXIT = "exit";
    private static final String KEY_FLOOR_CONTROL_POINT_SB_LIST = "sublocid";
    private static final String KEY_FLOOR_CONTROL_POINT_LOC_LIST = "locid";
    private static final String KEY_FLOOR_CONTROL_POINT_MAP_ID = "mapid";
    private static final String KEY_FLOOR_CONTROL_POINT_SIBLINGS = "siblings";
    private static final String KEY_FLOOR_CONTROL_POINT_SIBLING = "sibling";
    private static final String KEY_FLOOR_CONTROL_POINT_SIBLING_ID = "id";
    private static final String KEY_FLOOR_CONTROL_POINT_COUNTERPARTS = "counterparts";
    private static final String KEY_FLOOR_CONTROL_POINT_COUNTERPART = "counterpart";
    private static final String KEY_FLOOR_CONTROL_POINT_COUNTERPART_ID = "id";


    /**
     * Layer element names; minZoomLevel feeds extra zoom levels into each floor's tile container.
     */
    private static final String KEY_LAYER = "layer";
    private static final String KEY_LAYERS = "layers";
    private static final String KEY_LAYER_ID = "id";
    private static final String KEY_LAYER_MIN_ZOOM_LEVEL = "minZoomLevel";

    /**
     * Geolocation and store id names; storeid holds comma-separated numbers and only the first one
     * is used.
     */
    private static final String KEY_GEOLOCATION = "geolocation";
    private static final String KEY_COORDINATE = "coordinate";
    private static final String KEY_COORDINATE_POSITION = "position";
    private static final String KEY_COORDINATE_LATITUDE = "lat";
    private static final String KEY_COORDINATE_LONGITUDE = "lng";
    private static final String KEY_STORE_ID = "storeid";
    /**
     * Size of the byte buffer shared by every entry copy in one decompress call.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * The entrance and exit attributes only count when they equal this lowercase text exactly.
     */
    private static final String TRUE_VALUE = "true";

    /**
     * Zip stream read by decompress; it is null when the single-File constructor was used, so such
     * an instance can only parse an already extracted directory.
     */
    private InputStream source;
    /**
     * Directory that zip entries are extracted into and that project.xml and the level_<n> tile
     * folders are read from.
     */
    private File target;
    /**
     * Set by parseControlPoint when a point has no siblings and no counterparts and is neither a
     * SUBLOC_ENTRANCE nor an exit-only point; once true, the bundle is marked not routable.
     */
    private boolean haveIsolatedPoints = false;
    /**
     * Set once any point that is not a SUBLOC_ENTRANCE is parsed. parse() resets it before each
     * run.
     */
    private boolean haveNonSubLocEntrancePoints = false;


    /**
     * For parse-only use on a directory that is already extracted; decompress needs a source
     * stream and cannot run on this instance.
     */
    public MapBundleParser(File target) {
        this.target = target;
    }

    public MapBundleParser(InputStream source, File target) {
        this.source = source;
        this.target = target;
    }

    /**
     * The FileInputStream opened here is closed when decompress closes its wrapping
     * ZipInputStream.
     */
    public MapBundleParser(File source, File target) throws IOException {
        this(new FileInputStream(source), target);
    }

    /**
     * Builds a map bundle from already known level info.
     *
     * @param storeId   Store Identifier
     * @param floors    Floor List
     * @param mapCoordinates Coordinate List
     * @return Map Bundle Representation
     */
    public MapBundle parse(int storeId, List<LevelInfo> floors, List<StoreMapCoordinate> mapCoordinates) {
        // Builds the bundle from LevelInfo without reading XML, so the isolation flags are not
        // touched and routability is not set here.
        MapBundle bundle = new MapBundle();
        bundle.setId(storeId);
        bundle.setCoordinates(mapCoordinates);
        for (LevelInfo li : floors) {
            Level level = new Level();
            level.setNumber(li.getNumber());
            level.setName(li.getName());
            level.setMapSize(li.getWidth(), li.getHeight());
            SlicedMapContainer mapContainer = new SlicedMapContainer((int) level.getWidth(), (int) level.getHeight());
            // Largest zoom value of this level; each slice's scale is max/zoom, so for zooms 1.0,
            // 2.0 and 4.0 the scales are 4, 2 and 1.
            float maxZoomLevel = Float.MIN_VALUE;
            {
                Iterator<String> i = li.getZoomLevels().iterator();
                while (i.hasNext()) {
                    String zoomLevelStr = i.next();
                    float zoomLevel = Float.valueOf(zoomLevelStr);
                    if (maxZoomLevel < zoomLevel) {
                        maxZoomLevel = zoomLevel;
                    }
                }
            }

            // Default zoom levels double for as long as the halved height stays above 512; for a
            // height of 2000 the loop adds 2 (height becomes 1000) and 4 (height becomes 500),
            // giving {1, 2, 4}.
            Set<String> defaultZoomLevels = new HashSet<String>();
            {
                int maxScale = 1;
                defaultZoomLevels.add(FormatUtils.format1DecimalPlace(maxScale));
                float levelHeight = level.getHeight();
                while (levelHeight > 512) {
                    maxScale *= 2;
                    defaultZoomLevels.add(FormatUtils.format1DecimalPlace(maxScale));
                    levelHeight = Math.round(levelHeight / 2f);
                }
            }

            {
                Iterator<String> i = li.getZoomLevels().iterator();
                while (i.hasNext()) {
                    String zoomLevelStr = i.next();
                    float zoomLevel = Float.valueOf(zoomLevelStr);
                    float defaultZoomLevel;
                    // A zoom string that matches a default keeps its own tiling, while any other
                    // value borrows the tiling of the next lower default.
                    if (defaultZoomLevels.contains(zoomLevelStr)) {
                        defaultZoomLevel = zoomLevel;
                    } else {
                        defaultZoomLevel = findNextAppropriateZoomLevel(defaultZoomLevels, zoomLevel);
                    }
                    // Tile grids use 256-pixel tiles scaled by the chosen default zoom, so a width
                    // of 3000 at zoom 2 gives ceil(3000/256/2) = ceil(5.86) = 6 columns.
                    int horCount = (int) Math.ceil(level.getWidth() / 256f / defaultZoomLevel);
                    int vertCount = (int) Math.ceil(level.getHeight() / 256f / defaultZoomLevel);
                    // Every zoom level of a level reads its tiles from the same
                    // target/level_<number> folder.
                    SliceContainer sliceContainer = new SliceContainer(
                            level.getNumber(),
                            horCount,
                            vertCount,
                            maxZoomLevel / zoomLevel,
                            new File(target, "level_" + level.getNumber())
                    );
                    // The default zoom is stored as the same max/zoom ratio as the slice scale, so
                    // both numbers are on one scale.
                    sliceContainer.setDefaultZoomLevel(maxZoomLevel / defaultZoomLevel);
                    mapContainer.addLevel(sliceContainer);
                }
            }
            level.setMapDrawable(mapContainer);
            bundle.addLevel(level);
        }
        return bundle;
    }

    /**
     * Empties the directory through removeSubfiles, which recurses back here for subdirectories,
     * then deletes it; a missing path returns false.
     */
    private static boolean deleteDir(File path) {
        removeSubfiles(path);
        return path.exists() ? path.delete() : false;
    }

    /**
     * Entries equal to any excluded File (File.equals compares paths) are left in place; the other
     * files are deleted, and subdirectories are deleted recursively.
     */
    private static void removeSubfiles(File path, File... excludedFiles) {
        if (path.exists() && path.isDirectory()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                boolean needToRemove = true;
                for (int j = 0; j < excludedFiles.length; j++) {
                    if (excludedFiles[j].equals(files[i])) {
                        needToRemove = false;
                        break;
                    }
                }
                if (needToRemove) {
                    if (files[i].isDirectory()) {
                        deleteDir(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
    }

    public MapBundle parse() throws IOException {
        try {
            // Both flags are reset so no value carries over from an earlier parse on this
            // instance.
            haveIsolatedPoints = false;
            haveNonSubLocEntrancePoints = false;
            MapBundle bundle = parseXml();
            // The bundle is routable only with no isolated point and at least one point that is
            // not a SUBLOC_ENTRANCE; a floor made only of SUBLOC_ENTRANCE points gives false.
            bundle.setRoutable(!haveIsolatedPoints && haveNonSubLocEntrancePoints == true);
            return bundle;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        } catch (SAXException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Renames target to a sibling "<target>_removed" so that the target path is free at once, and
     * leaves the slow recursive delete to a background task.
     */
    public void fastRemove() {
        File removed = new File(target.getAbsolutePath() + "_removed");
        // A leftover _removed directory from an earlier call is deleted first, so that the rename
        // does not collide with it.
        if (removed.exists()) {
            deleteDir(removed);
        }
        // If the rename fails, the target is deleted on the calling thread instead, so the
        // directory is still gone when this method returns.
        if (!target.renameTo(removed)) {
            Log.e("MapBundleParser", "Error renaming dir " + removed.getAbsolutePath());
            deleteDir(target);
        } else {
            AsyncTask<File, Void, Void> removeTask = new AsyncTask<File, Void, Void>() {
                @Override
                protected Void doInBackground(File... params) {
                    deleteDir(params[0]);
                    return null;
                }
            };
            // Deletion of the renamed directory finishes at some point after this method returns,
            // and the renamed directory is passed as the only argument.
            removeTask.execute(removed);
        }
    }

    public void decompress() throws IOException, FileNotFoundException {
        decompress(true);
    }

    /**
     * Wraps the source before any removal; this.source must be non-null. With remove true, the old
     * target contents are cleared through fastRemove before extraction.
     */
    public void decompress(boolean remove) throws IOException, FileNotFoundException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        ZipInputStream source = new ZipInputStream(this.source);
        if (remove) {
            fastRemove();
        }
        target.mkdirs();
        // The canonical path is taken after mkdirs, so links and relative parts are resolved the
        // same way as for each entry path below.
        String targetPath = target.getCanonicalPath();
        try {
        ZipEntry entry = source.getNextEntry();
        while (entry != null) {
            File file = new File(target, entry.getName());
            // reject entries that would be written outside the target dir
            String filePath = file.getCanonicalPath();
            // The check appends the separator so a sibling such as /a/map2 does not pass as a
            // prefix of /a/map; for an entry "../map2/x" under /a/map the path /a/map2/x fails and
            // the whole extraction stops.
            if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                mkdirs(file);
            } else {
                // Parent folders are created even when the zip has no directory entry for them.
                mkdirs(file.getParentFile());
                // Entry bytes are read straight from the zip stream, which reports end of data at
                // the end of the current entry, so copy stops at the entry boundary.
                InputStream in = source;
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, buffer);
                } finally {
                    // Only the file stream is closed per entry; the zip stream stays open for the
                    // next getNextEntry.
                    out.close();
                }
            }
            entry = source.getNextEntry();
        }
        } finally {
            // Closing the ZipInputStream also closes this.source, so each instance can extract
            // only once.
            source.close();
        }
    }

    /**
     * Copies until read returns a count of zero or less, reusing the caller's buffer so that one
     * array serves every entry.
     */
    static void copy(InputStream in, OutputStream out,
                             byte[] buffer) throws IOException {
        int read = in.read(buffer);
        while (read > 0) {
            out.write(buffer, 0, read);
            read = in.read(buffer);
        }
    }

    /**
     * Succeeds when the path already exists, even if it is a plain file; it throws only when
     * creation fails.
     */
    public static void mkdirs(File file) throws IOException {
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("can not create " + file.getAbsolutePath());
        }
    }

    private MapBundle parseXml() throws ParserConfigurationException,
            SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities out where the parser supports it
        try {
            // setFeature throws ParserConfigurationException for features a parser does not
            // support; the exception is ignored so that parsing continues with that parser's
            // defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        File projectFile = getProjectFile();
        Document doc = db.parse(projectFile);
        // normalize merges adjacent text nodes, so getContent and parseStoreID see each value as
        // one piece of text.
        doc.getDocumentElement().normalize();
        MapBundle mapBundle = new MapBundle();
        Element rootNode = doc.getDocumentElement();
        // The version attribute must be numeric; a missing one reads as an empty string and makes
        // parseFloat throw an unchecked NumberFormatException.
        mapBundle.setVersion(Float.parseFloat(rootNode
                .getAttribute("version")));
        mapBundle.setId(parseStoreID(rootNode));
        mapBundle.setCoordinates(parseCoordinates(rootNode));
        // With no store id, a single level 1 of 614×576 is built from the unsliced
        // default/default.png and no floors are read.
        if (mapBundle.getId() == -1) {
            // process default map
            Level level = new Level();
            level.setMapSize(614, 576);
            MapDrawable drawable = SlicedImageLoader.loadUnslicedMap(
                    new File(target, "default/default.png").getPath(), 614,
                    576);
            level.setMapDrawable(drawable);
            level.setBackgroundFileName("default/default.png");
            level.setNumber(1);
            level.setName("1");
            mapBundle.addLevel(level);
        } else {
            // Layers are keyed by id, so a later layer with the same id replaces an earlier one.
            Map<Integer, Layer> layersMap = new HashMap<Integer, Layer>();
            {
                NodeList layersNodeList = rootNode.getElementsByTagName(KEY_LAYERS);
                Element layersXml = (Element) layersNodeList.item(0);
                if (layersXml != null) {
                    NodeList layerList = layersXml.getElementsByTagName((KEY_LAYER));
                    for (int layerIndex = 0; layerIndex < layerList.getLength(); layerIndex++) {
                        Node layerNode = layerList.item(layerIndex);
                        Layer layer = parseLayerElement((Element) layerNode);
                        layersMap.put(layer.getId(), layer);
                    }
                }
            }
            // The floors element is required on this branch; getElementsByTagName matches floor
            // elements at any depth below it.
            NodeList nodeList = rootNode.getElementsByTagName(KEY_FLOORS);
            Element floors = (Element) nodeList.item(0);
            NodeList floorList = floors.getElementsByTagName(KEY_FLOOR);
            for (int i = 0; i < floorList.getLength(); i++) {
                Node floorNode = floorList.item(i);
                Level level = parseFloorElement((Element) floorNode, layersMap);
                parseSlicedMapContainer((Element) floorNode, level, layersMap);
                mapBundle.addLevel(level);
            }
        }
        //contacting map points
        for (int i = 0; i < mapBundle.getLevelCount(); i++) {
            Level level = mapBundle.getLevel(i);
            for (MapPoint point : level.getPoints()) {
                point.contact(mapBundle);
            }
        }
        return mapBundle;
    }

    public File getProjectFile() {
        // Falls back to default/project.xml when the bundle has no project.xml at its root.
        File projectFile = new File(target, "project.xml");
        if (!projectFile.exists()) {
            projectFile = new File(target, "default/project.xml");
        }
        return projectFile;
    }

    private Layer parseLayerElement(Element layerNode) {
        String id = layerNode.getAttribute(KEY_LAYER_ID);
        String minZoomLevel = layerNode.getAttribute(KEY_LAYER_MIN_ZOOM_LEVEL);
        // minZoomLevel is normalized to the one-decimal string form, so it can be compared as text
        // with the default zoom strings in parseSlicedMapContainer.
        Layer layer = new Layer(Integer.valueOf(id), FormatUtils.format1DecimalPlace(Float.valueOf(minZoomLevel)));
        return layer;
    }

    /**
     * Uses only the text of the first child of the first storeid element; an exception while
     * reading it (for example, an element with no child) leaves the text empty and gives -1.
     */
    private int parseStoreID(Element rootElement) {
        NodeList storeIdsList = rootElement.getElementsByTagName(KEY_STORE_ID);
        String storeIds = "";
        try {
            if (storeIdsList.getLength() > 0) {
                Element stIds = (Element) storeIdsList.item(0);
                Node ndValue = (Node) stIds.getChildNodes().item(0);
                storeIds = ndValue.getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty parts are skipped and the first number wins, so "12,15" gives 12 and ",7" gives 7;
        // a non-numeric part throws NumberFormatException, since it falls outside the try.
        String[] stidsTmp = storeIds.split(",");
        List<Integer> stList = new LinkedList<Integer>();
        for (int i = 0; i < stidsTmp.length; i++) {
            if ((stidsTmp[i] != null) && (!stidsTmp[i].equalsIgnoreCase(""))) {
                Integer stid = Integer.valueOf(stidsTmp[i]);
                stList.add(stid);
            }
        }
        return (stList.size() > 0) ? stList.get(0) : -1;
    }

    /**
     * Only the first geolocation element is read, and every coordinate element at any depth inside
     * it is parsed in document order.
     */
    private static List<StoreMapCoordinate> parseCoordinates(Element rootElement) {
        NodeList geolocationList = rootElement.getElementsByTagName(KEY_GEOLOCATION);
        List<StoreMapCoordinate> coordinates = new ArrayList<StoreMapCoordinate>(4);
        if (geolocationList.getLength() > 0) {
            NodeList coordinateList = ((Element) geolocationList.item(0))
                    .getElementsByTagName(KEY_COORDINATE);
            for (int i = 0; i < coordinateList.getLength(); i++) {
                Node coordinateNode = coordinateList.item(i);
                StoreMapCoordinate coordinate = parseCoordinateElement((Element) coordinateNode);
                if (coordinate != null) {
                    coordinates.add(coordinate);
                }
            }
        }
        return coordinates;
    }

    private static StoreMapCoordinate parseCoordinateElement(
            Element coordinateElement) {
        String positionString = coordinateElement
                .getAttribute(KEY_COORDINATE_POSITION);
        String latitudeString = coordinateElement
                .getAttribute(KEY_COORDINATE_LATITUDE);
        String longitudeString = coordinateElement
                .getAttribute(KEY_COORDINATE_LONGITUDE);
        // Position comes from its string form, while lat and lng must parse as doubles, so a
        // missing value throws.
        StoreMapCoordinate.Position position = StoreMapCoordinate.Position
                .getPositionByString(positionString);
        Double latitude = Double.valueOf(latitudeString);
        Double longitude = Double.valueOf(longitudeString);
        return new StoreMapCoordinate(latitude, longitude, position);
    }

    private Level parseFloorElement(Element floorElement, Map<Integer, Layer> layersMap) {
        Level level = new Level();
        // The level attribute must be an integer; a missing or empty name falls back to this
        // number's text.
        String levelNumberString = floorElement.getAttribute(KEY_FLOOR_LEVEL);
        int levelNumber = Integer.valueOf(levelNumberString);
        level.setNumber(levelNumber);
        String levelNameString = floorElement.getAttribute(KEY_FLOOR_NAME);
        if (levelNameString == null || "".equals(levelNameString)) {
            level.setName(levelNumberString);
        } else {
            level.setName(levelNameString);
        }
        parseFloorHeader(floorElement, level);
        parseControlPoints(floorElement, level);
        return level;
    }

    private void parseSlicedMapContainer(Element floorElement, Level level, Map<Integer, Layer> layersMap) {
        // Starts from every layer id in the bundle, so each floor considers all layers and not
        // only the ones it uses.
        Set<Integer> floorLayers = new HashSet<Integer>(layersMap.keySet());
        Set<String> defaultZoomLevels = new HashSet<String>();
        int maxScale = 1;
        {
            defaultZoomLevels.add(FormatUtils.format1DecimalPlace(maxScale));
            // Same default ladder as in the LevelInfo parse: the height is halved while it stays
            // above 512, and each step doubles maxScale.
            float levelHeight = level.getHeight();
            while (levelHeight > 512) {
                maxScale *= 2;
                defaultZoomLevels.add(FormatUtils.format1DecimalPlace(maxScale));
                levelHeight = Math.round(levelHeight / 2f);
            }
        }
        Set<String> allZoomLevels = new HashSet<String>(defaultZoomLevels);
        {
            Iterator<Integer> i = floorLayers.iterator();
            while (i.hasNext()) {
                Integer layerId = i.next();
                Layer layer = layersMap.get(layerId);
                float layerZoomLevel = Float.valueOf(layer.getMinZoomLevel());
                // A layer's min zoom is added only if it does not exceed the largest default and
                // is not already one of the default strings; with defaults {1, 2, 4}, "3.0" is
                // added and "8.0" is skipped.
                if (layerZoomLevel <= maxScale) {
                    boolean foundDefaultZoomLevelInCustomLevels = false;
                    for (String dzl : defaultZoomLevels) {
                        if (layer.getMinZoomLevel().equals(dzl)) {
                            foundDefaultZoomLevelInCustomLevels = true;
                            break;
                        }
                    }
                    if (!foundDefaultZoomLevelInCustomLevels) {
                        allZoomLevels.add(layer.getMinZoomLevel());
                    }
                }
            }
        }
        SlicedMapContainer mapContainer = new SlicedMapContainer((int) level.getWidth(), (int) level.getHeight());
        // The maximum is taken over defaults and layer zooms together, since every slice scale
        // below is relative to it.
        float maxZoomLevel = Float.MIN_VALUE;
        {
            Iterator<String> i = allZoomLevels.iterator();
            while (i.hasNext()) {
                String zoomLevelStr = i.next();
                float zoomLevel = Float.valueOf(zoomLevelStr);
                if (maxZoomLevel < zoomLevel) {
                    maxZoomLevel = zoomLevel;
                }
            }
        }
        {
            Iterator<String> i = allZoomLevels.iterator();
            while (i.hasNext()) {
                String zoomLevelStr = i.next();
                float zoomLevel = Float.valueOf(zoomLevelStr);
                float defaultZoomLevel;
                // A layer zoom tiles like the next lower default; zoom 3.0 with defaults {1, 2, 4}
                // uses 2.0, so a 3000-wide level gets 6 columns, with a scale of 4/3 and a default
                // scale of 2.
                if (defaultZoomLevels.contains(zoomLevelStr)) {
                    defaultZoomLevel = zoomLevel;
                } else {
                    defaultZoomLevel = findNextAppropriateZoomLevel(defaultZoomLevels, zoomLevel);
                }
                int horCount =
                        (int) Math.ceil(level.getWidth() / 256f / defaultZoomLevel);
                int vertCount =
                        (int) Math.ceil(level.getHeight() / 256f / defaultZoomLevel);
                SliceContainer sliceContainer = new SliceContainer(
                        level.getNumber(),
                        horCount,
                        vertCount,
                        maxZoomLevel / zoomLevel,
                        new File(target, "level_" + level.getNumber())
                );
                sliceContainer.setDefaultZoomLevel(maxZoomLevel / defaultZoomLevel);
                mapContainer.addLevel(sliceContainer);
            }
        }
        level.setMapDrawable(mapContainer);
    }

    /**
     * Returns the largest value strictly below realZoomLevel, ignoring values within 0.0001 of it;
     * when no lower value exists it returns Float.MIN_VALUE.
     */
    private float findNextAppropriateZoomLevel(Set<String> allZoomLevels, float realZoomLevel) {
        float retVal = Float.MIN_VALUE;
        Iterator<String> i = allZoomLevels.iterator();
        while (i.hasNext()) {
            String zoomLevelStr = i.next();
            float zoomLevel = Float.valueOf(zoomLevelStr);
            if (Math.abs(zoomLevel - realZoomLevel) < 0.0001) {
                continue;
            }
            if (zoomLevel < realZoomLevel && retVal < zoomLevel) {
                retVal = zoomLevel;
            }
        }
        return retVal;
    }

    /**
     * Collects layerId attributes from direct child elements only, not deeper ones; a null element
     * adds nothing.
     */
    private void findLayerIds(Element e, Set<Integer> floorLayers) {
        if (e == null) {
            return;
        }
        NodeList childNodeList = e.getChildNodes();
        for (int i = 0; i < childNodeList.getLength(); i++) {
            Node item = childNodeList.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) item;
                if (element.hasAttribute("layerId")) {
                    floorLayers.add(Integer.valueOf(element.getAttribute("layerId")));
                }
            }
        }
    }

    /**
     * Only the first background-image and north-orientation elements found below the floor are
     * used.
     */
    private void parseFloorHeader(Element floorElement, Level level) {
        /* Getting width/height */
        NodeList nodeList = floorElement.getElementsByTagName(KEY_FLOOR_BACKGROUND_IMAGE);
        Element bgElement = (Element) nodeList.item(0);

        if (bgElement != null) {
            String widthStr = bgElement.getAttribute(KEY_FLOOR_BACKGROUND_IMAGE_WIDTH);
            String heightStr = bgElement.getAttribute(KEY_FLOOR_BACKGROUND_IMAGE_HEIGHT);

            // The background element must hold only text, because an element child would make
            // getContent return a Node and this cast fail.
            String bgFileName = (String) getContent(bgElement);
            level.setBackgroundFileName(bgFileName);

            // Width and height together set the level size, which drives the zoom ladder and tile
            // counts later.
            if (widthStr != null && heightStr != null) {
                float width = Float.valueOf(widthStr);
                float height = Float.valueOf(heightStr);
                level.setMapSize(width, height);
            }
        }

        Element northElement = (Element) floorElement.getElementsByTagName(KEY_FLOOR_NORTH_ORIENTATION).item(0);
        if (northElement != null) {
            String northOrientation = (String) getContent(northElement);
            // The orientation text must parse as a float once it is trimmed.
            level.setNorthOrientation(Float.valueOf(northOrientation));
        }
    }

    /**
     * Returns the trimmed text between the tags, or the first child element if there is one.
     */
    private Object getContent(Element element) {
        // Gathers text and CDATA children and skips comments and other node types, so "  a.png  "
        // yields "a.png"; the first element child is returned as-is instead.
        Node node;
        Object result;
        NodeList nl = element.getChildNodes();
        StringBuffer content = new StringBuffer();
        for (int i = 0; i < nl.getLength(); i++) {
            node = nl.item(i);
            switch (node.getNodeType()) {
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    content.append(node.getNodeValue());
                    break;
                case Node.ELEMENT_NODE:
                    result = node;
                    return result;
            }
        }
        result = content.toString().trim();
        return result;
    }

    /**
     * Only the first control-points element is read; null results from parseControlPoint are
     * dropped.
     */
    private void parseControlPoints(Element floorElement, Level level) {
        NodeList nodeList = floorElement.getElementsByTagName(KEY_FLOOR_CONTROL_POINTS);
        if (nodeList.getLength() > 0) {
            NodeList pointList = ((Element) nodeList.item(0)).getElementsByTagName(KEY_FLOOR_CONTROL_POINT);
            for (int i = 0; i < pointList.getLength(); i++) {
                MapPoint point = parseControlPoint((Element) pointList.item(i), level.getNumber());
                if (point != null) {
                    level.addPoint(point);
                }
            }
        }
    }

    /**
     * The id is parsed before the type check, so even points of UNKNOWN type need a numeric id;
     * those points return null and leave both flags unchanged.
     */
    private MapPoint parseControlPoint(Element controlPointElement, int level) {
        MapPoint mapPoint = null;
        String typeStr = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_TYPE);
        MapPoint.PointType type = MapPoint.PointType.getPointTypeByString(typeStr);
        String idStr = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_ID);
        int pointID = Integer.valueOf(idStr);
        if (type != MapPoint.PointType.UNKNOWN) {
            String xStr = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_X);
            String yStr = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_Y);

            // The coordinates must parse as floats for every point of known type.
            float xf = new Float(xStr);
            float yf = new Float(yStr);

            List<Integer> sbList = new LinkedList<Integer>();
            List<Integer> locList = new LinkedList<Integer>();
            Integer mapId = null;

            // Subloc ids, loc ids and mapid are read only for SUBLOC_ENTRANCE; other types get
            // empty lists and a null mapId.
            if (type == MapPoint.PointType.SUBLOC_ENTRANCE) {
                String sublocIds = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_SB_LIST);
                if (!sublocIds.equals("")) {
                    // Empty parts are skipped, so "3,,7," gives [3, 7].
                    String[] sbidsTmp = sublocIds.split(",");
                    for (int i = 0; i < sbidsTmp.length; i++) {
                        if ((sbidsTmp[i] != null) && (!sbidsTmp[i].equalsIgnoreCase(""))) {
                            Integer sdid = Integer.valueOf(sbidsTmp[i]);
                            sbList.add(sdid);
                        }
                    }
                }

                String locIds = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_LOC_LIST);
                if (!locIds.equals("")) {
                    String[] locidsTmp = locIds.split(",");
                    for (int i = 0; i < locidsTmp.length; i++) {
                        if ((locidsTmp[i] != null) && (!locidsTmp[i].equalsIgnoreCase(""))) {
                            Integer locid = Integer.valueOf(locidsTmp[i]);
                            locList.add(locid);
                        }
                    }
                }

                String mapIdStr = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_MAP_ID);
                if ((mapIdStr != null) && (!mapIdStr.equals(""))) {
                    mapId = Integer.valueOf(mapIdStr);
                }
            }

            boolean isEntrance = false;
            boolean isExit = false;

            // Entrance and exit flags are read only for MALL_ENTRANCE and stay false for all other
            // types.
            if (type == MapPoint.PointType.MALL_ENTRANCE) {
                String entranceString = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_IS_ENTRANCE);
                String exitString = controlPointElement.getAttribute(KEY_FLOOR_CONTROL_POINT_IS_EXIT);
                if (entranceString != null && entranceString.equals(TRUE_VALUE)) {
                    isEntrance = true;
                }
                if (exitString != null && exitString.equals(TRUE_VALUE)) {
                    isExit = true;
                }
            }


            List<Integer> siblings = new LinkedList<Integer>();
            // Uses the first siblings element below the point, and each sibling id must be
            // numeric.
            NodeList siblingsList = controlPointElement.getElementsByTagName(KEY_FLOOR_CONTROL_POINT_SIBLINGS);
            if (siblingsList.getLength() > 0) {
                NodeList siblingList = ((Element) siblingsList.item(0)).getElementsByTagName(KEY_FLOOR_CONTROL_POINT_SIBLING);
                if (siblingList != null) {
                    for (int i = 0; i < siblingList.getLength(); i++) {
                        Element siblingItem = (Element) (siblingList.item(i));
                        String sIDStr = siblingItem.getAttribute(KEY_FLOOR_CONTROL_POINT_SIBLING_ID);
                        Integer sID = Integer.valueOf(sIDStr);
                        siblings.add(sID);
                    }
                }
            }

            List<Integer> counterparts = new LinkedList<Integer>();
            // Counterparts follow the same rules as siblings: first container only, and numeric
            // ids.
            NodeList counterpartsList = controlPointElement.getElementsByTagName(KEY_FLOOR_CONTROL_POINT_COUNTERPARTS);
            if (counterpartsList.getLength() > 0) {
                NodeList counterpartList = ((Element) counterpartsList.item(0)).getElementsByTagName(KEY_FLOOR_CONTROL_POINT_COUNTERPART);
                if (counterpartList != null) {
                    for (int i = 0; i < counterpartList.getLength(); i++) {
                        Element counterpartItem = (Element) (counterpartList.item(i));
                        String sIDStr = counterpartItem.getAttribute(KEY_FLOOR_CONTROL_POINT_COUNTERPART_ID);
                        Integer sID = Integer.valueOf(sIDStr);
                        counterparts.add(sID);
                    }
                }
            }

            // A point counts as isolated when it has no siblings or counterparts, is not a
            // SUBLOC_ENTRANCE, and is not exit-only; a MALL_ENTRANCE marked exit alone is exempt,
            // but one marked both entrance and exit is not.
            if (!haveIsolatedPoints && siblings.size() == 0 && counterparts.size() == 0
                    && (!isExit || (isExit && isEntrance))
                    && type != MapPoint.PointType.SUBLOC_ENTRANCE) {
                //checking point isolation
                haveIsolatedPoints = true;
            }

            // At least one such point is needed before parse() can mark the bundle routable.
            if (type != MapPoint.PointType.SUBLOC_ENTRANCE) {
                haveNonSubLocEntrancePoints = true;
            }

            // The level number is stored on the point so that it knows which floor it belongs to.
            mapPoint = new MapPoint(xf, yf, pointID, type, sbList, locList, mapId, siblings, counterparts, isEntrance, isExit, level);
        }
        return mapPoint;
    }
}
