/*
 * Drives the album tab and the settings file manager over real files in Manager's folders. It
 * checks grid counts, thumbnails, the intents that open files, and deletions. Before each test,
 * files() empties the app folder and writes two pictures, a screenshot and an empty clip. The
 * tests find cells by their name label, tap them, and use Phone.waitFor for loading and deleting
 * that finish later. A thumbnail passes only if the bitmap shown is the very object held in
 * CMImageLoader's memory cache.
 */
package com.lansaTro.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.activity.FileManagerActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.file.CMImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Set again before every test. pic1 and pic2 are the files the tests delete, shot must survive
     * every delete, and clip is a zero-byte file whose .mp4 name is all the tests use.
     */
    private File pic1, pic2, shot, clip;

    /** Pictures, a screenshot and a clip in the app's folders, as snapshots and recordings leave them. */
    @Before
    public void files() throws Exception {
        // Manager's paths are fixed when the class loads, so earlier tests of this JVM may have left files there.
        delete(new File(Manager.Path_sdcard_app));
        pic1 = picture(Manager.Path_pic, "a.jpg", Color.RED);
        pic2 = picture(Manager.Path_pic, "b.jpg", Color.BLUE);
        shot = picture(Manager.Path_ScreenShotpic, "c.jpg", Color.GREEN);
        // The folder must exist before FileOutputStream can create the file inside it.
        new File(Manager.Path_record_video).mkdirs();
        clip = new File(Manager.Path_record_video, "d.mp4");
        new FileOutputStream(clip).close();
    }

    /**
     * Deletes depth first because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        // The result is ignored, so a folder that does not exist yet is no error.
        f.delete();
    }

    private static File picture(String folder, String name, int color) throws Exception {
        new File(folder).mkdirs();
        File f = new File(folder, name);
        // A 320x240 frame of one solid colour. The distinct colours keep the three JPEGs from
        // being identical files.
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // try-with-resources closes the stream, so the JPEG is complete on disk before any screen
        // reads it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void albumTabListsOpensDeletesAndGoesBack() {
        MainActivity main = Phone.start();
        // ll_friend switches MainActivity to the album tab.
        Phone.tap(main.findViewById(R.id.ll_friend));
        GridView grid = (GridView) main.findViewById(R.id.gv_file);
        // The four folders with their counts; a folder shows its first picture as thumbnail.
        assertEquals(4, grid.getCount());
        View picFolder = cell(grid, "picture");
        assertEquals("2", ((TextView) picFolder.findViewById(R.id.tv_file_size)).getText().toString());
        // The folder cell's icon is tagged with the folder path. Either picture is accepted
        // because listFiles gives no fixed order.
        thumbnail(grid, Manager.Path_pic, pic1, pic2);
        // Open the picture folder: three columns, both pictures with thumbnails.
        tapCell(grid, "picture");
        assertEquals(Manager.Path_pic, ((TextView) main.findViewById(R.id.tv_current_folder)).getText().toString());
        // The open folder's grid uses three columns.
        assertEquals(3, grid.getNumColumns());
        assertEquals(2, grid.getCount());
        thumbnail(grid, pic1.getPath(), pic1);
        thumbnail(grid, pic2.getPath(), pic2);
        // A picture opens in the phone's viewer.
        tapCell(grid, "a.jpg");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        // The viewer gets the picture through a content URI, not a file URI.
        assertEquals("content", view.getData().getScheme());
        // Select mode, tick both pictures, delete.
        Phone.tap(main.findViewById(R.id.menu_cancel));
        assertTrue(main.findViewById(R.id.ll_menu).isShown());
        Phone.tap(cell(grid, "a.jpg").findViewById(R.id.cb_edit));
        Phone.tap(cell(grid, "b.jpg").findViewById(R.id.cb_edit));
        Phone.tap(main.findViewById(R.id.menu_delete));
        // btn_yes in the confirmation dialog carries out the delete.
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        Phone.waitFor(2000, () -> !pic1.exists() && !pic2.exists());
        // The extra wait after the files vanish lets the grid refresh before its count is read.
        Phone.wait(200);
        assertEquals(0, grid.getCount());
        // Back to the app folder; a clip shows as a video and opens as one.
        Phone.tap(main.findViewById(R.id.backBtn));
        tapCell(grid, "recordvideo");
        assertTrue(cell(grid, "d.mp4").findViewById(R.id.img_play).isShown());
        tapCell(grid, "d.mp4");
        assertEquals("video/mp4", shadowOf(main).getNextStartedActivity().getType());
        Phone.tap(main.findViewById(R.id.backBtn));
        assertEquals(Manager.Path_sdcard_app, ((TextView) main.findViewById(R.id.tv_current_folder)).getText().toString());
        // The folder count is read again on return and now shows 0.
        assertEquals("0", ((TextView) cell(grid, "picture").findViewById(R.id.tv_file_size)).getText().toString());
        // Deleting inside the picture folder leaves the screenshot folder untouched.
        assertTrue(shot.exists());
    }

    @Test
    public void fileManagerFromSettingsSelectsAllAndDeletes() {
        MainActivity main = Phone.start();
        Phone.tap(main.findViewById(R.id.ll_setting));
        Phone.tap(main.findViewById(R.id.fileManagerBtn));
        // Phone.follow opens the screen that MainActivity asked to start, here the file manager.
        Activity files = Phone.follow(main);
        assertTrue(files instanceof FileManagerActivity);
        GridView grid = (GridView) files.findViewById(R.id.gv_file);
        tapCell(grid, "picture");
        thumbnail(grid, pic2.getPath(), pic2);
        // A long press enters select mode; select all, delete: both pictures go.
        View first = grid.getChildAt(0);
        // Calls the grid's long-click listener directly, with the first cell at position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        Phone.wait(100);
        assertTrue(files.findViewById(R.id.ll_menu).isShown());
        // menu_check ticks every file in the open folder.
        Phone.tap(files.findViewById(R.id.menu_check));
        Phone.tap(files.findViewById(R.id.menu_delete));
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        Phone.waitFor(2000, () -> !pic1.exists() && !pic2.exists());
        assertTrue(shot.exists());
    }

    /** The grid cell whose name reads name. */
    private static View cell(GridView grid, String name) {
        // Only attached children are searched, so a cell scrolled out of view counts as missing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (name.equals(((TextView) c.findViewById(R.id.tv_file_name)).getText().toString())) return c;
        }
        // Thrown as an AssertionError so that a missing cell fails the test and names the cell.
        throw new AssertionError("no cell " + name);
    }

    private static void tapCell(GridView grid, String name) {
        View c = cell(grid, name);
        // The position comes from the view and the id from the adapter, the same values a real tap
        // hands to the click listener.
        int pos = grid.getPositionForView(c);
        grid.performItemClick(c, pos, grid.getItemIdAtPosition(pos));
        // 200 ms lets the work queued by the click run before the caller checks the screen.
        Phone.wait(200);
    }

    /** Waits until the picture loaded for path shows in the cell tagged with it. */
    private static void thumbnail(GridView grid, String tag, File... pictures) {
        // Runs until one of the files' cached bitmaps is shown, or fails after 3000 ms.
        Phone.waitFor(3000, () -> {
            ImageView icon = (ImageView) grid.findViewWithTag(tag);
            // The icon is null while the cell is not laid out, and it holds a different drawable
            // until the load finishes.
            if (icon == null || !(icon.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            // Compared by reference, with the cache keyed by getPath. An equal but separately
            // decoded bitmap would not pass.
            for (File f : pictures)
                if (shown == CMImageLoader.getInstance().getBitmapFromMemoryCache(f.getPath())) return true;
            return false;
        });
    }
}
