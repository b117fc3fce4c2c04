package com.lornelix.mapsdk.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lornelix.mapsdk.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The tile grid of one floor at one zoom level: i is the column, j the row, tiles are 256 px.
 * Tiles are read from {@code <cacheDir>/<scale>/<i>_<j>.png} on the container's executor; a tile
 * that is not there is fetched from the map tile provider (while absent tiles loading is on) and
 * written to that path. The zoom level is the container's (largest for full size tiles); the
 * folder is named by the scale, "1.0" full size, "2.0" half size and so on.
 * Loaded bitmaps are kept and handed out on the main thread.
 */
class SliceContainer {

    private static final String TAG = "SliceContainer";

    private final int floor;
    private final int horizontalSlices;
    private final int verticalSlices;
    private float zoomLevel;
    private float defaultZoomLevel;
    private final MapTileFileCache fileCache;
    private final Bitmap[][] bitmaps;
    /** Loads queued or running, by tile; only touched on the main thread. */
    private final Map<MapTile, Future<?>> loads = new HashMap<MapTile, Future<?>>();
    /** Provider failures with their retry state; only touched on the absent tiles thread. */
    private final Map<MapTile, MapTile> absentTiles = new HashMap<MapTile, MapTile>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SlicedMapContainer slicedMapContainer;
    private MapDrawable.BitmapLoadedListener bitmapLoadedListener;
    private volatile boolean absentTilesLoading;

    SliceContainer(int floor, int horizontalSlices, int verticalSlices, float zoomLevel, File cacheDir) {
        this.floor = floor;
        this.horizontalSlices = horizontalSlices;
        this.verticalSlices = verticalSlices;
        this.zoomLevel = zoomLevel;
        this.defaultZoomLevel = zoomLevel;
        fileCache = new MapTileFileCache(cacheDir);
        bitmaps = new Bitmap[horizontalSlices][verticalSlices];
    }

    void setSlicedMapContainer(SlicedMapContainer slicedMapContainer) {
        this.slicedMapContainer = slicedMapContainer;
    }

    int horizontalSlices() {
        return horizontalSlices;
    }

    int verticalSlices() {
        return verticalSlices;
    }

    float getZoomLevel() {
        return zoomLevel;
    }

    void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    float getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    void setDefaultZoomLevel(float defaultZoomLevel) {
        this.defaultZoomLevel = defaultZoomLevel;
    }

    void setBitmapLoadedListener(MapDrawable.BitmapLoadedListener bitmapLoadedListener) {
        this.bitmapLoadedListener = bitmapLoadedListener;
    }

    /**
     * The loaded tile, or null when it is not in memory.
     */
    Bitmap getBitmap(int i, int j) {
        return bitmaps[i][j];
    }

    /**
     * Like getBitmap, but a tile that is not in memory is queued for loading; the listener hears
     * when it arrives.
     */
    Bitmap getBitmapAsync(int i, int j) {
        Bitmap bitmap = bitmaps[i][j];
        if (bitmap == null) {
            final MapTile tile = new MapTile(floor, getScale(), i, j);
            if (!loads.containsKey(tile)) {
                loads.put(tile, SlicedMapContainer.getExecutor().submit(new Runnable() {
                    public void run() {
                        Bitmap loaded = fileCache.getTile(tile);
                        if (loaded == null && absentTilesLoading) {
                            SlicedMapContainer.getAbsentExecutor().submit(new Runnable() {
                                public void run() {
                                    deliver(tile, fetchAbsentTile(tile));
                                }
                            });
                        } else {
                            deliver(tile, loaded);
                        }
                    }
                }));
            }
        }
        return bitmap;
    }

    void cancelAsyncLoading() {
        for (Future<?> load : loads.values()) {
            load.cancel(false);
        }
        loads.clear();
    }

    void recycleBitmaps() {
        for (int i = 0; i < horizontalSlices; i++) {
            for (int j = 0; j < verticalSlices; j++) {
                recycle(i, j);
            }
        }
    }

    /**
     * Recycles the tiles marked true.
     */
    void recycleBitmaps(boolean[][] unused) {
        for (int i = 0; i < horizontalSlices && i < unused.length; i++) {
            for (int j = 0; j < verticalSlices && j < unused[i].length; j++) {
                if (unused[i][j]) {
                    recycle(i, j);
                }
            }
        }
    }

    void startAbsentTilesLoading() {
        absentTilesLoading = true;
    }

    void stopAbsentTilesLoading() {
        absentTilesLoading = false;
    }

    private void recycle(int i, int j) {
        if (bitmaps[i][j] != null) {
            bitmaps[i][j].recycle();
            bitmaps[i][j] = null;
        }
    }

    /**
     * The folder scale of this container's tiles: the largest container zoom level (full size
     * tiles) divided by this one.
     */
    private float getScale() {
        return slicedMapContainer == null ? zoomLevel : slicedMapContainer.getMaximumZoomLevel() / zoomLevel;
    }

    /**
     * Keeps the bitmap only if its load was not cancelled meanwhile.
     */
    private void deliver(final MapTile tile, final Bitmap bitmap) {
        handler.post(new Runnable() {
            public void run() {
                if (loads.remove(tile) != null && bitmap != null) {
                    recycle(tile.getX(), tile.getY());
                    bitmaps[tile.getX()][tile.getY()] = bitmap;
                    if (bitmapLoadedListener != null) {
                        bitmapLoadedListener.onBitmapLoaded(tile.getX(), tile.getY());
                    }
                }
            }
        });
    }

    /**
     * Writes the provider's tile into the file cache and reads it back; null when there is no
     * provider, the provider fails or the tile waits for its next retry.
     */
    private Bitmap fetchAbsentTile(MapTile key) {
        MapTileProvider provider = slicedMapContainer == null ? null : slicedMapContainer.getMapTilesProvider();
        if (!absentTilesLoading || provider == null) {
            return null;
        }
        MapTile tile = absentTiles.get(key);
        if (tile == null) {
            tile = key;
            absentTiles.put(key, tile);
        }
        if (tile.isOver() || !tile.isReady()) {
            return null;
        }
        File file = new File(fileCache.getBitmapPath(tile));
        File part = new File(file.getPath() + ".part");
        try {
            InputStream in = provider.getTile(floor, zoomLevel, tile.getX(), tile.getY());
            if (in == null) {
                throw new IOException("no tile " + tile);
            }
            try {
                MapBundleParser.mkdirs(file.getParentFile());
                OutputStream out = new FileOutputStream(part);
                try {
                    MapBundleParser.copy(in, out, new byte[4096]);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("can not write " + file);
            }
            absentTiles.remove(key);
            return fileCache.getTile(tile);
        } catch (IOException e) {
            part.delete();
            tile.retry();
            Log.w(TAG, "tile loading error", e);
            return null;
        }
    }
}
