/*
 * Checks that MapBundleParser unzips the sample bundle into a folder and then parses its floors,
 * control points, stairs, exits, section points and corner coordinates from there. A second test
 * feeds in a zip whose entry name climbs out of the target folder, and expects decompress to fail
 * with IOException without writing that file beside the folder.
 */
package com.lornelix.mapsdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A zipped bundle is installed into a folder and parsed from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapBundleParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void installsAndParsesFloorsSectionsControlPointsAndCorners() throws Exception {
        File dir = tmp.newFolder();
        MapBundle bundle = Maps.load(dir);

        // Tiles are unpacked under level_<floor>/<zoom>/<x>_<y>.png; this is floor 2's tile 1_1 at
        // zoom 1.0.
        assertTrue(new File(dir, "level_2/1.0/1_1.png").isFile());
        assertEquals(1001, bundle.getId());
        assertEquals(2, bundle.getLevelCount());
        assertEquals("Main", bundle.getLevelInfos().get(0).getName());
        assertEquals("Upper", bundle.getLevelInfos().get(1).getName());
        assertEquals(512f, bundle.getLevelInfos().get(1).getWidth(), 0f);
        assertEquals(9, bundle.getControlPoints(1).size());
        assertEquals(3, bundle.getControlPoints(2).size());
        assertEquals(2, bundle.getAllExits().size());
        assertEquals(1, bundle.getAllEntrances().size());
        assertTrue(bundle.isRoutable());
        MapPoint stairs = bundle.findById(5);
        assertEquals(MapPoint.PointType.STAIR, stairs.getPointType());
        // Stair 5 is linked to point 15 on the other floor, which is the step the router takes
        // between floors.
        assertEquals(15, (int) stairs.getCounterparts().get(0));
        assertTrue(bundle.findById(2).getSiblings().contains(bundle.findById(10)));
        // Section map id 701 resolves to control point 10 when no extra filters are passed.
        assertEquals(10, MapUtils.getPointFromBundle(bundle, 701, null, null).getId());
        assertEquals(4, bundle.getCoordinates().size());
        assertEquals(StoreMapCoordinate.Position.TOP_LEFT, bundle.getCoordinates().get(0).getPosition());
        assertEquals(45.001, bundle.getCoordinates().get(0).getLatitude(), 1e-9);
        assertEquals(1f, bundle.getMaximumZoomLevel(), 0f);
    }

    @Test
    public void refusesAZipEntryOutsideTheTargetFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The entry name starts with "../", so joined to the target folder it would land in that
        // folder's parent.
        zip.putNextEntry(new ZipEntry("../evil.xml"));
        zip.write(1);
        zip.close();
        File dir = tmp.newFolder("bundle");
        try {
            new MapBundleParser(new ByteArrayInputStream(bytes.toByteArray()), dir).decompress(false);
            fail();
        } catch (IOException expected) {
            // The folder "bundle" sits in the temporary root, so an evil.xml there would be the
            // escaped entry.
            assertFalse(new File(tmp.getRoot(), "evil.xml").exists());
        }
    }
}
