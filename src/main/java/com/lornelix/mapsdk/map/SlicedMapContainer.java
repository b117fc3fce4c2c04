/*
 * Draws a tiled map image from several slice containers, one per zoom level. For each draw call it
 * picks the container whose level best matches the zoom and maps that container's grid of slices
 * onto the destination rectangle. draw runs visitors over the chosen grid through
 * iterateSliceContainer: one checks whether visible slices lack bitmaps, one paints bitmaps and
 * releases off-screen ones, and one requests missing slices asynchronously, farthest from the view
 * centre first. While the current container is incomplete, the previously shown container is
 * painted instead; the inner SliceContainers tracker remembers current, previous, recycled and
 * loaded containers across calls. Levels must be added with addLevel before drawing.
 */
package com.lornelix.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lornelix.mapsdk.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SlicedMapContainer implements MapDrawable {

    static final String TAG = "SlicedMapContainer";
    protected static final boolean DEBUG = false;

    /**
     * Base slice size in pixels before densityMultiplier is applied; getSliceWidth and
     * getSliceHeight scale it.
     */
    private static final int SLICE_WIDTH_DEFAULT = 256;
    private static final int SLICE_HEIGHT_DEFAULT = 256;

    private MapTileProvider mapTilesProvider;

    /**
     * NaN marks the maximum zoom level as not yet computed; getMaximumZoomLevel fills it on its
     * first call and never recomputes it.
     */
    private float maxZoomLevel = Float.NaN;
    private int floorNumber = -1;

    /**
     * Scales the logical width, height and slice size; at 1.5 a 256-pixel slice becomes 384.
     */
    float densityMultiplier = 1.0f;

    /**
     * One entry per zoom level, in the order addLevel received them.
     */
    List<SliceContainer> sliceContainers;

    /**
     * Scratch rectangles reused for every slice in iterateSliceContainer, so a visitor must copy
     * sliceTargetRect if it keeps it beyond one visit.
     */
    private RectF iRect;
    private RectF sliceTargetRect;
    /**
     * Passed to bitmapRect while drawing so that each drawBitmap call does not allocate a new
     * source rect.
     */
    Rect bitmapRectReuse;

    /**
     * Static pools shared by every instance, created lazily by getExecutor and getAbsentExecutor.
     */
    private static ExecutorService executor;
    private static ExecutorService absentExecutor;

    /**
     * Both flags are reset at the start of each draw and set only by the checker visitor when a
     * visible slice of the chosen container has no bitmap.
     */
    private boolean currentSliceContainerShouldBeLoaded = false;
    private boolean prevSliceContainerShouldBeDrawn = false;

    /**
     * Remembers containers across draw calls so that the last fully loaded one can still be shown
     * while a new one loads.
     */
    private SliceContainers slices = new SliceContainers();

    int width;
    int height;

    // TODO remove below dependencies
    private Paint bgPaint;
    private Paint netPaint;

    private Paint debugPaint;
    int iteration = 0;

    public SlicedMapContainer(int width, int height) {
        super();
        sliceContainers = new ArrayList<SliceContainer>();
        iRect = new RectF();
        sliceTargetRect = new RectF();
        bitmapRectReuse = new Rect();
        // width and height are logical sizes; getWidth and getHeight multiply them by
        // densityMultiplier.
        this.width = width;
        this.height = height;
        bgPaint = new Paint();
        bgPaint.setARGB(100, 00, 100, 00);
        netPaint = new Paint();
        netPaint.setARGB(100, 00, 00, 00);
        netPaint.setStyle(Paint.Style.STROKE);

        debugPaint = new Paint();
        debugPaint.setColor(Color.BLACK);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(3.0f);
        debugPaint.setTextSize(20);
    }

    @Override
    public int getWidth() {
        // Truncates after scaling: a width of 1001 at multiplier 1.5 gives 1501.
        return (int) (width * densityMultiplier);
    }

    @Override
    public int getHeight() {
        return (int) (height * densityMultiplier);
    }

    /**
     * Returns zoom levels in the order the containers were added, not sorted.
     */
    public List<Float> zoomLevels() {
        List<Float> retList = new ArrayList<Float>();
        for (SliceContainer sc : sliceContainers) {
            retList.add(sc.getZoomLevel());
        }
        return retList;
    }

    public void addLevel(SliceContainer level) {
        // Sets the back-reference before adding, so the container knows its owner as soon as it is
        // in the list.
        level.setSlicedMapContainer(this);
        sliceContainers.add(level);
    }

    private static String rectToString(Rect rect) {
        return "(" + rect.left + ":" + rect.top + "," + rect.right + ":" + rect.bottom + ")";
    }

    /**
     * Picks the container with the smallest zoom level strictly greater than zoomScale; if none is
     * greater, it falls back to the one with the largest absolute level. With levels 1, 2 and 4,
     * zoomScale 1.5 selects 2 and zoomScale 4 selects 4. Returns null when the list is empty.
     */
    private SliceContainer sliceContainerForZoom(float zoomScale) {
        SliceContainer retContainer = null;
        float maxZoomLevel = 0;
        SliceContainer maxZoomLevelSliceContainer = null;
        Iterator<SliceContainer> iter = sliceContainers.iterator();
        while (iter.hasNext()) {
            SliceContainer sc = iter.next();
            if (zoomScale < sc.getZoomLevel()) {
                if (retContainer == null || sc.getZoomLevel() < retContainer.getZoomLevel()) {
                    retContainer = sc;
                }
            }
            if (maxZoomLevel < Math.abs(sc.getZoomLevel())) {
                maxZoomLevel = sc.getZoomLevel();
                maxZoomLevelSliceContainer = sc;
            }
        }
        if (retContainer != null) {
            maxZoomLevelSliceContainer = retContainer;
        }
        return maxZoomLevelSliceContainer;
    }

    @Override
    public void recycleBitmaps(boolean gc) {
        if (sliceContainers != null) {
            for (SliceContainer sc : sliceContainers) {
                sc.recycleBitmaps();
            }
        }
        if (gc)
            System.gc();
    }

    /**
     * Returns a rect covering the whole bitmap, writing into reuse when it is given so drawing
     * loops avoid allocation; a 256 by 256 bitmap yields (0,0,256,256). bm must not be null.
     */
    public Rect bitmapRect(Bitmap bm, Rect reuse) {
        Rect rect = null;
        if (bm != null) {
            if (reuse == null) {
                rect = new Rect();
            } else
                rect = reuse;
        }
        rect.left = 0;
        rect.top = 0;
        rect.right = bm.getWidth();
        rect.bottom = bm.getHeight();
        return rect;
    }

    /**
     * Transform identical rect into device rect
     *
     * @param iRect - identical rect
     * @param dRect - most left-top and most right-bottom device coordinates
     */
    public Rect mapRect(RectF iRect, Rect dRect) {
        // Scales the normalized coordinates by the device rect size and offsets them by its
        // top-left corner: iRect (0.25, 0, 0.5, 1) in dRect (100, 0, 500, 200) gives (200, 0, 300,
        // 200).
        Rect retRect = null;
        int w = Math.abs(dRect.left - dRect.right);
        int h = Math.abs(dRect.top - dRect.bottom);
        if (iRect != null && dRect != null) {
            retRect = new Rect((int) (iRect.left * w) + dRect.left, (int) (iRect.top * h) + dRect.top, (int) (iRect.right
                    * w + dRect.left),
                    (int) (iRect.bottom * h) + dRect.top);
        }
        return retRect;
    }

    /**
     * calculates identical rect out of device target rect and full rect
     * by dividing the target rect coordinates by the full rect size
     */
    public RectF getIdenticalRect(Rect targetRect, Rect fullRect) {

        // now we ignore density multiplier
        // TODO: maybe it is not correct

        float fullWidth = fullRect.right - fullRect.left;
        float fullHeight = fullRect.bottom - fullRect.top;
        // Zero width or height returns null instead of dividing by zero. The target is not shifted
        // by fullRect.left or top, so with full rect (0,0,1000,500), target (250,100,500,300)
        // becomes (0.25,0.2,0.5,0.6).
        if (fullWidth != 0 && fullHeight != 0) {
            return new RectF(targetRect.left / fullWidth, targetRect.top / fullHeight,
                    targetRect.right / fullWidth, targetRect.bottom / fullHeight);
        }
        return null;
    }

    /**
     * Synchronized lazy creation of a three-thread pool, recreated if the previous one was shut
     * down.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown())
            executor = Executors.newFixedThreadPool(3);
        return executor;
    }

    /**
     * Same pattern with a single thread, so tasks submitted here run one at a time in submission
     * order.
     */
    public static synchronized ExecutorService getAbsentExecutor() {
        if (absentExecutor == null || absentExecutor.isShutdown())
            absentExecutor = Executors.newFixedThreadPool(1);
        return absentExecutor;
    }

    @Override
    public void draw(final Canvas canvas, RectF rectSrc, RectF rectDst, final float zoomScale, final Paint paint) {

        iteration++;

        // Reset before the checker visitor runs, since only that visitor sets them.
        prevSliceContainerShouldBeDrawn = false;
        currentSliceContainerShouldBeLoaded = false;
        SliceContainer sliceContainer = sliceContainerForZoom(zoomScale);
        // Must run before the grid walk, so that a change of container cancels the other
        // containers' loading and promotes the last loaded one to previous.
        slices.processCurrent(sliceContainer, zoomScale);

        // The grid is reallocated when the chosen container has a different number of columns or
        // rows.
        if (positionsToLoad == null || positionsToLoad.length != sliceContainer.horizontalSlices()
                || (positionsToLoad.length > 0 && positionsToLoad[0].length != sliceContainer.verticalSlices())) {
            // Indexed [column][row], matching the i and j that iterateSliceContainer passes to
            // visitors.
            positionsToLoad = new boolean[sliceContainer.horizontalSlices()][sliceContainer.verticalSlices()];
        }

        // Sets both flags when any slice intersecting the destination has no bitmap yet; it never
        // stops the walk, so every slice is checked.
        SliceVisitor currentSliceContainerChecker = new SliceVisitor() {
            @Override
            public boolean visit(SliceContainer sliceContainer, int i, int j, Canvas canvas, RectF sliceTargetRect, RectF rectDst, Paint paint) {
                if (RectF.intersects(sliceTargetRect, rectDst)) {
                    if (sliceContainer.getBitmap(i, j) == null) {
                        currentSliceContainerShouldBeLoaded = true;
                        prevSliceContainerShouldBeDrawn = true;
                    }
                }
                return true;
            }

            @Override
            public void traverseFinished(SliceContainer sliceContainer) {

            }
        };

        // Paints the available bitmaps of visible slices and marks the off-screen ones; after the
        // walk it passes that mask to recycleBitmaps, so only slices outside the view are
        // released.
        SliceVisitor drawer = new SliceVisitor() {

            boolean[][] unusedPossReuse;

            @Override
            public boolean visit(SliceContainer sliceContainer, int i, int j, Canvas canvas, RectF sliceTargetRect, RectF rectDst, Paint paint) {
                // Allocated on the first visit because the grid size is only known from the
                // container being walked.
                if (unusedPossReuse == null)
                    unusedPossReuse = new boolean[sliceContainer.horizontalSlices()][sliceContainer.verticalSlices()];
                if (RectF.intersects(sliceTargetRect, rectDst)) {
                    Bitmap bm = sliceContainer.getBitmap(i, j);
                    if (bm != null) {
                        canvas.drawBitmap(bm, bitmapRect(bm, bitmapRectReuse),
                                sliceTargetRect, paint);
                    }
                    unusedPossReuse[i][j] = false;
                } else {
                    unusedPossReuse[i][j] = true;
                }

                return true;
            }

            @Override
            public void traverseFinished(SliceContainer sliceContainer) {
                if (unusedPossReuse != null)
                    sliceContainer.recycleBitmaps(unusedPossReuse);
            }

        };

        // Collects the visible slices, then requests their bitmaps through getBitmapAsync and
        // paints any that are returned at once.
        SliceVisitor slicesAsyncLoader = new SliceVisitor() {

            RectF rectDst;
            List<SliceInfo> rects = new ArrayList<SliceInfo>();

            @Override
            public boolean visit(SliceContainer sliceContainer, int i, int j, Canvas canvas, RectF sliceTargetRect, RectF rectDst, Paint paint) {
                // Copied on every visit because the caller passes the same rectangle each time;
                // the comparator later reads its centre.
                this.rectDst = new RectF(rectDst);
                if (RectF.intersects(sliceTargetRect, rectDst)) {
                    addSliceInfo(i, j, sliceTargetRect);
                } else {
                    // Off-screen slices are cleared in positionsToLoad; visible ones are not
                    // written here.
                    positionsToLoad[i][j] = false;
                }
                return true;
            }

            private void addSliceInfo(int i, int j, RectF sliceTargetRect) {
                SliceInfo info = new SliceInfo();
                info.i = i;
                info.j = j;
                // A copy, since sliceTargetRect is overwritten for the next slice.
                info.rect = new RectF(sliceTargetRect);
                rects.add(info);
            }

            @Override
            public void traverseFinished(SliceContainer sliceContainer) {

                // farthest slices from the center of the destination rect come first
                Collections.sort(rects, new Comparator<SliceInfo>() {
                    public int compare(SliceInfo o1, SliceInfo o2) {
                        float o1cx = o1.rect.centerX();
                        float o1cy = o1.rect.centerY();
                        float o2cx = o2.rect.centerX();
                        float o2cy = o2.rect.centerY();

                        // Squared distances are enough for ordering, and each value is stored on
                        // its info as a side effect. A slice centred 300 px right of the view
                        // centre (90000) is processed before one 100 px away (10000).
                        o1.dc = (float) (Math.pow(rectDst.centerX() - o1cx, 2) + Math.pow(rectDst.centerY() - o1cy, 2));
                        o2.dc = (float) (Math.pow(rectDst.centerX() - o2cx, 2) + Math.pow(rectDst.centerY() - o2cy, 2));

                        // The arguments are reversed to sort by descending distance.
                        return Float.compare(o2.dc, o1.dc);
                    }
                });

                for (SliceInfo info : rects) {
                    process(canvas, paint, sliceContainer, info.i, info.j, info.rect);
                }
            }

            private void process(Canvas canvas, Paint paint, SliceContainer sliceContainer, int i, int j, RectF sliceTargetRect) {
                Bitmap bm = sliceContainer.getBitmapAsync(i, j);
                // Recycled bitmaps are skipped because Android cannot draw a recycled bitmap.
                if (bm != null && !bm.isRecycled()) {
                    canvas.drawBitmap(bm, bitmapRect(bm, bitmapRectReuse),
                            sliceTargetRect, paint);
                }
            }

            // Holds a slice's grid position, a copy of its target rect and its squared distance
            // from the view centre.
            class SliceInfo {
                int i, j;
                RectF rect;
                float dc;
            }

        };

        // this method to build a slices objects and wait for slices
        // we should take a decision which container should be drawn.
        // if people are able to draw current one = draw current one... and
        // we do not need that previous container (we need to recycle it except
        // prev prev
        // if here we can not draw anything for current container =>
        // to call current.startLoadingAll() and take decision to drop prev or
        // not
        iterateSliceContainer(canvas, rectSrc, rectDst, paint, sliceContainer,
                currentSliceContainerChecker);

        // A visible slice of the current container is missing. The previous container is kept on
        // screen if its bitmaps still exist, with its own loading stopped first; otherwise
        // whatever the current one already has is drawn.
        if (prevSliceContainerShouldBeDrawn) {
            if (!slices.isPreviousThrownAway()) {
                slices.getPrevious().cancelAsyncLoading();
                iterateSliceContainer(canvas, rectSrc, rectDst, paint, slices.getPrevious(), drawer);
            } else {
                Log.d(TAG, "Previous should be drawn but it is thrown away.. drawing current");
                iterateSliceContainer(canvas, rectSrc, rectDst, paint, sliceContainer, drawer);
            }
        } else {
            // Everything visible is present, so the other containers are recycled and the current
            // one is marked loaded, which lets processCurrent promote it to previous on the next
            // container change.
            slices.throwGarbage();
            slices.loaded(sliceContainer);
            iterateSliceContainer(canvas, rectSrc, rectDst, paint, sliceContainer, drawer);

        }

        // Runs after the drawer, so bitmaps returned here are painted over what it produced.
        if (currentSliceContainerShouldBeLoaded) {
            iterateSliceContainer(canvas, rectSrc, rectDst, paint, sliceContainer,
                    slicesAsyncLoader);
        }

    }

    /**
     * Lays the container's grid out in normalized 0..1 space, scales it to destination pixels and
     * shifts it by the source offset, then visits each slice column by column. Example: 4 columns
     * of 256 px give a source width of 1024; with maximum zoom 4 and default zoom 2 the full map
     * is 2048 units wide. A 512-wide source shown 1024 wide doubles that, so destWidth is 4096,
     * and rectSrc.left 512 gives xShiftI 0.25, placing column 1 exactly at rectDst.left.
     */
    private void iterateSliceContainer(Canvas canvas, RectF rectSrc, RectF rectDst, Paint paint,
                                       SliceContainer sliceContainer, SliceVisitor sliceVisitor) {

        // A null container draws nothing, and traverseFinished is not called.
        if (sliceContainer != null) {
            float zoomLevel = sliceContainer.getDefaultZoomLevel();
            float sourceSliceWidth = getSliceWidth();
            float sourceSliceHeight = getSliceHeight();
            float sourceWidth = sourceSliceWidth * sliceContainer.horizontalSlices();
            float sourceHeight = sourceSliceHeight * sliceContainer.verticalSlices();
            float sourceRectWidth = rectSrc.right - rectSrc.left;
            float sourceRectHeight = rectSrc.bottom - rectSrc.top;
            float destRectWidth = rectDst.right - rectDst.left;
            float destRectHeight = rectDst.bottom - rectDst.top;
            // Size of the whole grid in destination pixels, scaled by the ratio of maximum to
            // default zoom and by the destination-to-source ratio.
            float destWidth = getMaximumZoomLevel() * sourceWidth / zoomLevel
                    * (destRectWidth / sourceRectWidth);
            float destHeight = getMaximumZoomLevel() * sourceHeight / zoomLevel
                    * (destRectHeight / sourceRectHeight);

            // Normalized offset of the source rect's left edge within the full map, subtracted
            // below to scroll the grid.
            float xShiftI = rectSrc.left
                    / (((getMaximumZoomLevel() * sourceWidth) / zoomLevel));
            float yShiftI = rectSrc.top
                    / (((getMaximumZoomLevel() * sourceHeight) / zoomLevel));

            for (int i = 0; i < sliceContainer.horizontalSlices(); i++) {
                float slicePosXIdentical = (1f * i / sliceContainer.horizontalSlices());
                float sliceWidthIdentical = 1f / sliceContainer.horizontalSlices();

                for (int j = 0; j < sliceContainer.verticalSlices(); j++) {
                    float slicePosYIdentical = (1f * j / sliceContainer.verticalSlices());
                    float sliceHeightIdentical = 1f / sliceContainer.verticalSlices();

                    iRect.left = slicePosXIdentical;
                    iRect.top = slicePosYIdentical;
                    iRect.right = slicePosXIdentical + sliceWidthIdentical;
                    iRect.bottom = slicePosYIdentical + sliceHeightIdentical;

                    sliceTargetRect.left = iRect.left * destWidth + rectDst.left
                            - xShiftI * destWidth;
                    sliceTargetRect.top = iRect.top * destHeight + rectDst.top
                            - yShiftI * destHeight;
                    sliceTargetRect.right = iRect.right * destWidth + rectDst.left
                            - xShiftI * destWidth;
                    sliceTargetRect.bottom = iRect.bottom * destHeight + rectDst.top
                            - yShiftI * destHeight;

                    // A false return ends the walk at once and skips traverseFinished.
                    if (!sliceVisitor.visit(sliceContainer, i, j, canvas, sliceTargetRect,
                            rectDst, paint)) {
                        return;
                    }
                }
            }
            sliceVisitor.traverseFinished(sliceContainer);
        }
    }

    /**
     * Grid of flags that draw sizes to the chosen container.
     */
    boolean[][] positionsToLoad;

    @Override
    public float getMaximumZoomLevel() {
        // Computed once and cached, so levels added after the first call are not included. The
        // stored value is the level itself, not its absolute value.
        if (Float.isNaN(maxZoomLevel)) {
            float maxZoomLevel = 0;
            Iterator<SliceContainer> iter = sliceContainers.iterator();
            while (iter.hasNext()) {
                SliceContainer sc = iter.next();
                if (maxZoomLevel < Math.abs(sc.getZoomLevel())) {
                    maxZoomLevel = sc.getZoomLevel();
                }
            }
            this.maxZoomLevel = maxZoomLevel;
        }
        return maxZoomLevel;
    }

    @Override
    public void setBitmapLoadedListener(BitmapLoadedListener bitmapLoadedListener) {
        // Forwards only to the containers already added.
        for (SliceContainer sc : this.sliceContainers) {
            sc.setBitmapLoadedListener(bitmapLoadedListener);
        }
    }

    /**
     * Recycles every level except the given one and always requests a garbage collection.
     */
    public void recycleBitmapsExceptMe(SliceContainer sliceContainer) {
        if (sliceContainers != null) {
            for (SliceContainer sc : sliceContainers) {
                if (sc != sliceContainer)
                    sc.recycleBitmaps();
            }
        }
        System.gc();
    }

    public MapTileProvider getMapTilesProvider() {
        return mapTilesProvider;
    }

    @Override
    public void setMapTileProvider(MapTileProvider provider) {
        this.mapTilesProvider = provider;
    }

    @Override
    public void setFloorNumber(int number) {
        floorNumber = number;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    class DrawableObject {
        public Rect mDstRect;
        public Bitmap mBitmap;
        public boolean mSliced;

        public DrawableObject(Rect dstRect, boolean sliced, Bitmap bitmap) {
        }
    }

    /**
     * Callback for iterateSliceContainer: visit gets each slice's column i, row j and target rect
     * in destination pixels, and returns false to stop; traverseFinished runs once after a
     * complete walk.
     */
    interface SliceVisitor {

        boolean visit(SliceContainer sliceContainer, int i, int j, Canvas canvas, RectF sliceTargetRect, RectF rectDst, Paint paint);

        void traverseFinished(SliceContainer sliceContainer);
    }

    /**
     * Tracks which container is current and which was shown before it, plus per-container flags.
     * thrown means its bitmaps were recycled, and loaded means all its visible slices were present
     * when it was last drawn.
     */
    private class SliceContainers {

        private SliceContainer current;
        private SliceContainer previous;
        /**
         * The container passed to the previous processCurrent call, used to detect a change.
         */
        private SliceContainer tmp;

        Map<SliceContainer, Boolean> thrown = new HashMap<SliceContainer, Boolean>();

        Map<SliceContainer, Boolean> loaded = new HashMap<SliceContainer, Boolean>();

        private void processCurrent(SliceContainer sc, float zoomScale) {
            // Selecting a container marks it as not thrown, since drawing it will bring bitmaps
            // back.
            thrown.put(sc, false);
            current = sc;

            if (!loaded.containsKey(sc))
                loaded.put(sc, false);

            // On a container change, pending loads of the other containers are cancelled. The
            // container shown last becomes previous only if it is intact and was fully loaded;
            // otherwise the older previous is kept. tmp is null only on the first call, which sets
            // previous to null.
            if (tmp != sc) {
                for (SliceContainer otherContainer : sliceContainers) {
                    if (otherContainer != sc) otherContainer.cancelAsyncLoading();
                }

                if ((!thrown.containsKey(tmp) || !thrown.get(tmp))
                        && (tmp == null || loaded.get(tmp))) {
                    setPrevious(tmp);
                }
            }

            tmp = sc;
        }

        private void throwGarbage() {
            boolean needGc = false;

            // Recycles the previous container unless it is also current or already recycled, and
            // resets its loaded flag.
            if (getPrevious() != null && getPrevious() != current && !thrown.get(getPrevious())) {
                getPrevious().recycleBitmaps();
                needGc = true;
                thrown.put(getPrevious(), true);

                loaded.put(getPrevious(), false);
            }

            if (current != null) {
                Iterator<Map.Entry<SliceContainer, Boolean>> it;
                // Entries are collected first and recycled in a second pass, so the map is not
                // written while its entry set is being iterated.
                Set<Map.Entry<SliceContainer, Boolean>> entriesToThrow = new HashSet<Map.Entry<SliceContainer, Boolean>>();

                it = thrown.entrySet().iterator();
                while (it.hasNext()) {

                    Map.Entry<SliceContainer, Boolean> entry = it.next();
                    boolean thrown = entry.getValue();
                    SliceContainer sc = entry.getKey();

                    // Every tracked container other than current that still holds bitmaps is
                    // recycled.
                    if (!thrown && sc != current) {
                        entriesToThrow.add(entry);
                    }
                }

                it = entriesToThrow.iterator();
                while (it.hasNext()) {
                    Map.Entry<SliceContainer, Boolean> entry = it.next();
                    entry.getKey().recycleBitmaps();
                    thrown.put(entry.getKey(), true);

                    loaded.put(entry.getKey(), false);

                    needGc = true;
                }
            }

            if (needGc)
                System.gc();
        }

        private SliceContainer getPrevious() {
            return previous;
        }

        public boolean isPreviousThrownAway() {
            // No previous counts as thrown away, so draw falls back to the current container.
            return getPrevious() == null ? true : thrown.get(getPrevious());
        }

        public void loaded(SliceContainer sliceContainer) {
            loaded.put(sliceContainer, true);
        }

        public void setPrevious(SliceContainer previous) {
            this.previous = previous;
        }
    }

    /* implementation of absent tiles loading */
    void startAbsentTilesLoading() {
        // Forwarded to every level, not only the current one.
        for (SliceContainer sc : sliceContainers) {
            sc.startAbsentTilesLoading();
        }
    }

    void stopAbsentTilesLoading() {
        for (SliceContainer sc : sliceContainers) {
            sc.stopAbsentTilesLoading();
        }
    }
    /* end: implementation of absent tiles loading */

    public int getSliceWidth() {
        // Truncated to whole pixels: at multiplier 1.5 this is 384, and at 1.33 it is 340.
        return (int) (SLICE_WIDTH_DEFAULT * densityMultiplier);
    }

    public int getSliceHeight() {
        return (int) (SLICE_HEIGHT_DEFAULT * densityMultiplier);
    }
}
