package com.cyvinix.pack;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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

    @Test public void launcherStartsPageWithLabelIconAndButton() {
        PackActivity a = start();
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), of(a, TextView.class).get(0).getText().toString());
        List<ImageView> images = of(a, ImageView.class);
        assertNotNull(images.get(images.size() - 1).getDrawable());
        assertEquals(1, of(a, Button.class).size());
    }
}
