/*
 * Robolectric tests that launch PackActivity through the package's own launcher intent, walk the
 * views under the content root, and check them against the shipped pack-info.json asset. They also
 * check which intent the single button starts. Installs on the shadow package manager stay in
 * place for the rest of a test, so later taps see earlier installs. Turning on checkActivities
 * makes a start that doesn't resolve fail, which pushes the activity to its next fallback.
 */
package com.cyvinix.pack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {
    /**
     * Package name of the host app that the button targets; the debug build adds ".debug" to it.
     */
    static final String HOST = "com.cyvinix.one4widgets";
    final Application app = RuntimeEnvironment.getApplication();

    // Starts the app as the launcher does: the intent the package manager gives for its own package.
    PackActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is not PackActivity.
        assertEquals(PackActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(PackActivity.class, launch).setup().get();
    }

    /**
     * Depth-first, parent before children, so the list follows the page's top-to-bottom order.
     */
    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    // The page's views of one type, in order, below the action bar.
    static <T> List<T> of(PackActivity a, Class<T> type) {
        // Starting at android.R.id.content leaves out the action bar's own views.
        List<View> all = new ArrayList<>(); collect(a.findViewById(android.R.id.content), all);
        List<T> out = new ArrayList<>();
        for (View v : all) if (type.isInstance(v)) out.add(type.cast(v));
        return out;
    }

    @Test public void launcherStartsPageWithIconAndButton() {
        PackActivity a = start();
        List<ImageView> images = of(a, ImageView.class);
        // The last ImageView in tree order is taken as the icon.
        assertNotNull(images.get(images.size() - 1).getDrawable());
        assertEquals(1, of(a, Button.class).size());
    }

    @Test public void pageShowsShippedCoverAndPackInfo() throws Exception {
        JSONObject meta;
        try (InputStream in = app.getAssets().open("pack-info.json")) { meta = new JSONObject(new String(in.readAllBytes(), "UTF-8")); }
        PackActivity a = start();
        List<ImageView> images = of(a, ImageView.class);
        // Cover plus icon; a third ImageView would break the index assumptions below.
        assertEquals(2, images.size());
        // The cast throws if the cover isn't a bitmap, which also fails the test.
        assertNotNull(((BitmapDrawable) images.get(0).getDrawable()).getBitmap());
        List<String> texts = new ArrayList<>();
        for (TextView t : of(a, TextView.class)) texts.add(t.getText().toString());
        // The first four texts follow tree order; a count of 12 must show as "12 widgets".
        assertEquals(List.of(meta.getString("title"), meta.getString("author"), meta.getInt("count") + " widgets", meta.getString("description")), texts.subList(0, 4));
        // The JSON leaves requires and open to PackActivity's defaults.
        assertTrue(texts.get(4).endsWith(" is required to personalize and add these widgets."));
        assertTrue(texts.get(5).startsWith("Open in "));
        assertEquals(6, texts.size());
    }

    /**
     * Returns the intent recorded by the shadow, or null if the click started nothing.
     */
    Intent tap(PackActivity a) { of(a, Button.class).get(0).performClick(); return shadowOf(a).getNextStartedActivity(); }

    void install(String name) { PackageInfo p = new PackageInfo(); p.packageName = name; shadowOf(app.getPackageManager()).installPackage(p); }

    // Lets the intent resolve while checkActivities is on.
    void resolve(String uri) {
        // The package and class names only need to be non-empty for the shadow to accept the
        // match.
        ResolveInfo r = new ResolveInfo(); r.activityInfo = new ActivityInfo(); r.activityInfo.packageName = "store"; r.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), r);
    }

    @Test public void tapOpensInstalledHostReleaseFirst() {
        PackActivity a = start();
        // With only the debug host present, the tap must target it and pass this pack's package
        // name as an extra.
        install(HOST + ".debug");
        Intent open = tap(a);
        assertEquals(HOST + ".OPEN_PACK", open.getAction());
        assertEquals(HOST + ".debug", open.getPackage());
        assertEquals(app.getPackageName(), open.getStringExtra("pack_package"));
        // Once both builds are installed, the release build wins.
        install(HOST);
        assertEquals(HOST, tap(a).getPackage());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test public void failedHostLaunchOpensStore() {
        // Nothing resolves the OPEN_PACK intent, so that start fails even with the host installed,
        // and the store link is expected instead.
        shadowOf(app).checkActivities(true);
        resolve("market://details?id=" + HOST);
        PackActivity a = start();
        install(HOST);
        assertEquals("market://details?id=" + HOST, tap(a).getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Install "));
    }

    @Test public void withoutHostOpensMarketElseWebPage() {
        PackActivity a = start();
        // Without checkActivities, the market intent is recorded even though nothing handles it.
        assertEquals("market", tap(a).getData().getScheme());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Install "));
        // From here the market URI doesn't resolve, so the tap must fall through to the Play Store
        // web page.
        shadowOf(app).checkActivities(true);
        resolve("https://play.google.com/store/apps/details?id=" + HOST);
        assertEquals("https://play.google.com/store/apps/details?id=" + HOST, tap(a).getDataString());
    }
}
