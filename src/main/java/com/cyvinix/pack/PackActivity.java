/*
 * Builds a widget pack's info screen entirely in code and fills its text from an optional JSON
 * asset, with a built-in default for each string. onCreate reads the metadata first. It then
 * stacks a cover image, icon, title, author, count, description and a requirement note above a
 * single button. The button passes this package's name to an installed host app through an
 * explicit intent. If no host can be started, it opens the host's store page instead.
 */
package com.cyvinix.pack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class PackActivity extends Activity {
    /**
     * Scales dp to pixels by screen density and truncates, so 10 dp at density 2.625 gives 26 px.
     */
    private int dp(int value) { return (int) (value * getResources().getDisplayMetrics().density); }
    private TextView text(String value, int sp, boolean bold) {
        TextView tv = new TextView(this); tv.setText(value); tv.setTextSize(sp);
        tv.setTextColor(Color.rgb(28, 29, 33)); if (bold) tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(0, dp(8), 0, dp(8)); return tv;
    }

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        JSONObject meta = new JSONObject();
        try (InputStream in = getAssets().open("pack-info.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(); byte[] buf = new byte[4096]; int n;
            while ((n = in.read(buf)) > 0 && out.size() < 65536) out.write(buf, 0, n);
            // If the asset is missing or is not valid JSON, the exception is swallowed and meta
            // stays empty, so every opt lookup below returns its default.
            meta = new JSONObject(out.toString("UTF-8"));
        } catch (Exception ignored) {}
        String open = meta.optString("open", "Open in One4Widgets");
        String requires = meta.optString("requires", "One4Widgets is required to personalize and add these widgets.");
        String install = meta.optString("install", "Install One4Widgets");

        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(48), dp(24), dp(40)); root.setBackgroundColor(Color.rgb(246, 246, 243));
        scroll.addView(root);
        // The cover is optional, and a missing asset simply leaves the image out.
        try (InputStream cover = getAssets().open("pack-cover.png")) {
            ImageView img = new ImageView(this); img.setImageBitmap(BitmapFactory.decodeStream(cover));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));
        } catch (Exception ignored) {}
        ImageView icon = new ImageView(this); icon.setImageResource(R.drawable.pack_icon);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(dp(64), dp(64)); ip.topMargin = dp(20);
        root.addView(icon, ip);
        // With no title in the metadata, the app's own label is shown.
        root.addView(text(meta.optString("title", getApplicationInfo().loadLabel(getPackageManager()).toString()), 28, true));
        // optString without a default returns an empty string for an absent key, so the author
        // line is then skipped.
        if (!meta.optString("author").isEmpty()) root.addView(text(meta.optString("author"), 15, true));
        // Without countLabel, the text is built from count: 12 gives "12 widgets", and no count
        // gives "0 widgets".
        root.addView(text(meta.optString("countLabel", meta.optInt("count", 0) + " widgets"), 14, false));
        if (!meta.optString("description").isEmpty()) root.addView(text(meta.optString("description"), 16, false));
        root.addView(text(requires, 14, false));
        Button button = new Button(this); button.setText(open); button.setAllCaps(false);
        button.setMinHeight(dp(56)); root.addView(button);
        button.setOnClickListener(v -> {
            // First installed host app (release, then debug) wins
            String target = null;
            for (String candidate : new String[]{"com.cyvinix.one4widgets", "com.cyvinix.one4widgets.debug"}) {
                // getApplicationInfo throws when the package is not installed, so the loop moves
                // on to the next candidate.
                try { getPackageManager().getApplicationInfo(candidate, 0); target = candidate; break; }
                catch (Exception ignored) {}
            }
            if (target != null) {
                Intent intent = new Intent("com.cyvinix.one4widgets.OPEN_PACK")
                    .setPackage(target).putExtra("pack_package", getPackageName());
                // The return skips the install prompt; if the host cannot start the action,
                // control falls through to the store fallback.
                try { startActivity(intent); return; } catch (Exception ignored) {}
            }
            Toast.makeText(this, install, Toast.LENGTH_LONG).show();
            // The market scheme needs an app that handles it; if none does, the web listing is
            // opened instead.
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvinix.one4widgets"))); }
            catch (Exception ignored) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyvinix.one4widgets"))); }
        });
        setContentView(scroll);
        // Pads the content by the system window insets so it clears the status and navigation
        // bars, returning the insets unconsumed.
        scroll.setOnApplyWindowInsetsListener((view, insets) -> { view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()); return insets; });
    }
}
