package com.aldenor.orpheodroidcontroller.managers;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private final TourMLManager manager = TourMLManager.getInstance();

    private Stop byId(String id) {
        return manager.getStopById(manager.getCurrentTour(), id);
    }

    @Test
    public void nextStopsFollowConnectionPriority() {
        load("", stop("a", "Poi List", "A") + stop("b", "Poi HTML", "B") + stop("c", "Poi HTML", "C")
                + connection("a", "c", 2) + connection("a", "b", 1) + connection("b", "missing", 1));
        assertEquals(Arrays.asList(byId("b"), byId("c")), manager.getNextStops(manager.getCurrentTour(), byId("a")));
        assertTrue(manager.getNextStops(manager.getCurrentTour(), byId("b")).isEmpty());
        assertNull(byId("missing"));
    }

    @Test
    public void stopPropertiesAndColours() {
        load("", stop("a", "Poi HTML", "A", "Flag=true", "other=TRUE", "red=#FF0000", "dec=-16777216", "mapbox_uuid=u"));
        assertTrue(manager.isProperty(byId("a"), "flag"));
        assertFalse(manager.isProperty(byId("a"), "other"));
        assertNull(manager.getProperty(null, "flag"));
        assertEquals("u", manager.getProperty(byId("a"), Arrays.asList("map_mapbox_ID", "mapbox_uuid")));
        assertEquals(Integer.valueOf(0xFFFF0000), manager.getColorProperty(byId("a"), "red"));
        assertEquals(Integer.valueOf(0xFF000000), manager.getColorProperty(byId("a"), "dec"));
        assertNull(manager.getColorProperty(byId("a"), "none"));
    }

    @Test
    public void assetsByUsage() {
        load("", "<Stop id=\"a\" view=\"Poi HTML\"><AssetRef id=\"x\" usage=\"thumbnail\"/></Stop>"
                + "<Asset id=\"x\"><Source uri=\"file:///x.png\"/></Asset>");
        Tour tour = manager.getCurrentTour();
        assertEquals("file:///x.png", manager.getAsset(tour, byId("a"), "thumbnail").getSourceList().get(0).getUri());
        assertNull(manager.getAsset(tour, byId("a"), "krpano"));
    }

    @Test
    public void themeColoursAreParsedAndOtherPropertiesAreStrings() {
        load("<PropertySet><Property name=\"theme_html_bg_color\">#00FF00</Property><Property name=\"theme_font\">serif</Property></PropertySet>"
                + "<Asset id=\"theme_html_bg_image\"><Source uri=\"file:///bg.png\"/></Asset>", "", "");
        ThemeManager theme = ThemeManager.getInstance();
        assertEquals(Integer.valueOf(0xFF00FF00), theme.getProperty("theme_html_bg_color"));
        assertNull(theme.getProperty("theme_font"));
        assertEquals("serif", theme.<Object>getPropertyAs("theme_font"));
        assertEquals(7, theme.getColor("theme_quizz_color_right_answer", 7));
        assertEquals("file:///bg.png", theme.getAssetUri("theme_html_bg_image"));
    }

    @Test
    public void translationsAreStringResourcesByKey() {
        TranslationManager translations = TranslationManager.getInstance();
        assertEquals("12 m", String.format(translations.getTranslationForDefaultLocale(RuntimeEnvironment.getApplication(), "geocaching_distance"), 12));
        assertEquals("no_such_key", translations.getTranslationForDefaultLocale(RuntimeEnvironment.getApplication(), "no_such_key"));
    }
}
