/*
 * Runs the app once for a person to look at. It starts the stub API server, launches MainActivity
 * and waits until the first list fragment holds its wallpapers. It then prints tab titles,
 * wallpaper names and drawer item names, and renders the decor view into a PNG. Native graphics
 * mode with the 360x640 dp xhdpi qualifiers draws real pixels at 2 px per dp, so the screen is
 * 720x1280 px.
 */
package com.nortatro.topwallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.nortatro.topwallpapers.activities.MainActivity;
import com.nortatro.topwallpapers.authors.Wallpaper;
import com.nortatro.topwallpapers.fragments.WallpaperListFragment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part only. Starts the stub API server, launches MainActivity as
 * the launcher does, prints what the screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("API server: " + TestServer.start().baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // wallpapers is private, so it is read by reflection from the first fragment, which must
        // be a WallpaperListFragment; a non-null value means the grid has loaded.
        Field field = WallpaperListFragment.class.getDeclaredField("wallpapers");
        field.setAccessible(true);
        Fragment first = activity.getSupportFragmentManager().getFragments().get(0);
        TestServer.waitFor(() -> {
            try {
                return field.get(first) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        for (Wallpaper wallpaper : (List<Wallpaper>) field.get(first)) {
            System.out.println("grid: " + wallpaper.getName());
        }
        Field drawerField = MainActivity.class.getDeclaredField("drawer");
        drawerField.setAccessible(true);
        // Each drawer item is cast to Nameable so that its name text can be printed.
        for (IDrawerItem item : ((com.mikepenz.materialdrawer.Drawer) drawerField.get(activity)).getDrawerItems()) {
            System.out.println("drawer: " + ((Nameable) item).getName().getText(activity));
        }
        View root = activity.getWindow().getDecorView();
        // Waits about two more seconds, using waitFor as a timer, so that later asynchronous work
        // can finish before the capture.
        long end = System.currentTimeMillis() + 2000;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        // Measures and lays out at the window's own size so that the draw below fills the whole
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ is resolved against the working directory and must already exist; PNG is
        // lossless, so the quality argument 100 does not change the output.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
