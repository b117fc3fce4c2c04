/*
 * Builds map containers from tile images on disk. loadSlicedMap treats each numeric subdirectory
 * of a path as one zoom level, loadSlicedImageAtPath counts that level's i_j.png tiles, and
 * loadUnslicedMap wraps a single image. Level values are then rescaled against the number of
 * standard levels found, and a map with no levels is returned as null.
 */
package com.lornelix.mapsdk.map;

import com.lornelix.mapsdk.Log;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class SlicedImageLoader {
    /**
     * Upper bounds for tile probing, so at most 100 by 100 files are checked per level.
     */
    static final int MAX_HOR = 100;
    static final int MAX_VERT = 100;
    public static final String TAG = "SlicedImageLoader";

    public static SliceContainer loadSlicedImageAtPath(int floor, String path, float level, File cacheDir) {
        Log.d(TAG, "loadSlicedImageAtPath entered");

        boolean flag = true;

        int maxHor = 0, maxVert = 0;
        // Walks columns i and rows j; each column stops at its first missing row, and a column
        // missing row 0 ends the search. Example: tiles 0_0, 0_1, 1_0, 1_1 give maxVert 2 and
        // maxHor 2, since the empty column 2 is also counted; an empty directory gives 0 and 0.
        for (int i = 0; i < MAX_HOR && flag; i++) {
            for (int j=0; j < MAX_VERT && flag; j++) {
                String fileName = path + i + "_" + j + ".png";

                File imageFile = new File(fileName);

                if (imageFile.exists()) {
                    Log.d(TAG, "loadSlicedImageAtPath file: " + fileName + " exists");
                }  else {
                    if (j==0) flag = false;
                    if (j > maxVert) maxVert = j;
                    Log.d(TAG, "loadSlicedImageAtPath file: " + fileName + " does not exists");
                    break;
                }
            }
            if (i > maxHor) maxHor = i;
        }

        Log.d(TAG, "maxHor: " + maxHor + " maxVert: " + maxVert + " level: " + level);
        SliceContainer slContainer = new SliceContainer(floor, maxHor, maxVert, level, cacheDir);

        return slContainer;
    }

    public static MapDrawable loadUnslicedMap(String path, int width, int height) {
        BitmapMapContainer bmc = new BitmapMapContainer(path, width, height);
        return bmc;
    }


    public static SlicedMapContainer loadSlicedMap(int floor, String path, int width, int height, File cacheDir) {
        SlicedMapContainer smContainer = new SlicedMapContainer(width, height);
        int defaultLevelCount = 0;

        List<SliceContainer> slicesContList = new LinkedList<SliceContainer>();

        File pathDir = new File(path);
        List<String> defaultLevels = new LinkedList<String>();

        // Standard level names 1.0, 2.0, 4.0, 8.0 and 16.0; directory names must match these
        // strings exactly.
        for (int i = 1; i <= 16; i *= 2) {
            defaultLevels.add("" + i + ".0");
        }
        if (pathDir.exists() && pathDir.isDirectory()) {
            for (File zl : pathDir.listFiles()) {
                if (zl.exists() && zl.isDirectory()) {
                    Log.d(TAG, "loadSlicedMap, file " + zl.getAbsolutePath() + " exists ");
                    // Parses the directory name with Float.valueOf, which throws
                    // NumberFormatException for a non-numeric name.
                    SliceContainer slContainer = loadSlicedImageAtPath(floor, zl.getAbsolutePath()+ "/", Float.valueOf(zl.getName()), cacheDir);
                    slicesContList.add(slContainer);

                    if (defaultLevels.contains(zl.getName())) {
                            defaultLevelCount++;
                    } else {
                        // A non-standard level gets the largest standard level below it as its
                        // default; the list is ascending, so the last match wins, e.g. 3.0 gets
                        // 2.0.
                        for (String s : defaultLevels) {
                            float level = Float.valueOf(s);
                            if (level < slContainer.getZoomLevel()) {
                                slContainer.setDefaultZoomLevel(level);
                            }
                        }
                    }
                }
            }
        }
        Iterator<SliceContainer> iter = slicesContList.iterator();


        // Example: directories 1.0, 2.0 and 4.0 give a count of 3 and zoom 4, so their levels
        // become 4, 2 and 1; with no standard directory zoom is 0.5.
        float zoom = (float) Math.pow(2.0, defaultLevelCount - 1);

        while(iter.hasNext()) {
            SliceContainer sc = iter.next();
            Log.d(TAG, "setting zoom level: " + zoom / sc.getZoomLevel());
            sc.setZoomLevel(zoom/sc.getZoomLevel());
            sc.setDefaultZoomLevel(zoom / sc.getDefaultZoomLevel());
            smContainer.addLevel(sc);
        }

        // A map without any level yields null, so callers must handle that case.
        if (smContainer.zoomLevels().size() <= 0) smContainer = null;

        return smContainer;
    }
}
