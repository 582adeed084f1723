package com.cyvinix.pack;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    // Starts the app as the launcher does: the intent the package manager gives for its own package.
    PackActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PackActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(PackActivity.class, launch).setup().get();
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    // The page's views of one type, in order, below the action bar.
    static <T> List<T> of(PackActivity a, Class<T> type) {
        List<View> all = new ArrayList<>(); collect(a.findViewById(android.R.id.content), all);
        List<T> out = new ArrayList<>();
        for (View v : all) if (type.isInstance(v)) out.add(type.cast(v));
        return out;
    }

    @Test public void launcherStartsPageWithIconAndButton() {
        PackActivity a = start();
        List<ImageView> images = of(a, ImageView.class);
        assertNotNull(images.get(images.size() - 1).getDrawable());
        assertEquals(1, of(a, Button.class).size());
    }

    @Test public void pageShowsShippedCoverAndPackInfo() throws Exception {
        JSONObject meta;
        try (InputStream in = app.getAssets().open("pack-info.json")) { meta = new JSONObject(new String(in.readAllBytes(), "UTF-8")); }
        PackActivity a = start();
        List<ImageView> images = of(a, ImageView.class);
        assertEquals(2, images.size());
        assertNotNull(((BitmapDrawable) images.get(0).getDrawable()).getBitmap());
        List<String> texts = new ArrayList<>();
        for (TextView t : of(a, TextView.class)) texts.add(t.getText().toString());
        assertEquals(List.of(meta.getString("title"), meta.getString("author"), meta.getInt("count") + " widgets", meta.getString("description")), texts.subList(0, 4));
        // The JSON leaves requires and open to PackActivity's defaults.
        assertTrue(texts.get(4).endsWith(" is required to personalize and add these widgets."));
        assertTrue(texts.get(5).startsWith("Open in "));
        assertEquals(6, texts.size());
    }
}
