package com.welsalin.block88;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.teltano.sugar.SugarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.welsalin.block88.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    private AppActivity activity;

    /** A gallery: content://gallery/NAME is the file NAME of its folder, with NAME as display name. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp assigns a new
         * temporary folder before each test.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // One row whose display name is the URI's last path segment, which the app uses as the
            // name of its copy.
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only the last name component is used, beneath the folder. ParcelFileDescriptor.open
            // throws FileNotFoundException when no such file exists.
            return ParcelFileDescriptor.open(new File(folder, new File(uri.getLastPathSegment()).getName()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG, whatever the file holds.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported; insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Gallery.folder = Files.createTempDirectory("gallery").toFile();
        // Registers the provider under the authority that the picked URIs use.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity = launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)).get();
    }

    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black RGB square of size by size pixels, encoded as PNG.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The result carries the gallery URI even when the result code is a cancel. The final idle
     * lets the app copy the file and notify the game.
     */
    private void pick(int result, String name) {
        activity.pickImage();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, result, new Intent().setData(Uri.parse("content://gallery/" + name)));
        idle();
    }

    @Test
    public void pickedImagesReachTheGame() throws Exception {
        byte[] small = png(10);
        Files.write(new File(Gallery.folder, "small.png").toPath(), small);
        Files.write(new File(Gallery.folder, "large.png").toPath(), png(1000));
        String dir = activity.getFilesDir().getAbsolutePath();

        pick(Activity.RESULT_OK, "small.png");
        // Code 0 with the copy's path; a 10-pixel image is copied byte for byte under its display
        // name.
        assertEquals(1, told("onImagePicked " + dir + "/small.png 0"));
        assertArrayEquals(small, Files.readAllBytes(new File(dir, "small.png").toPath()));

        pick(Activity.RESULT_OK, "large.png");
        assertEquals(1, told("onImagePicked " + dir + "/large.png 0"));
        byte[] scaled = Files.readAllBytes(new File(dir, "large.png").toPath());
        // The 1000-pixel image comes back starting with the JPEG start-of-image marker, so it was
        // re-encoded rather than copied.
        assertEquals((byte) 0xFF, scaled[0]);
        assertEquals((byte) 0xD8, scaled[1]);
    }

    @Test
    public void cancelAndRejectedNamesGiveAnError() {
        pick(Activity.RESULT_CANCELED, "small.png");
        pick(Activity.RESULT_OK, "..");
        // A cancel and the name ".." each give an empty path and code 1, which is why the expected
        // text has two spaces.
        assertEquals(2, told("onImagePicked  1"));
    }

    @Test
    public void savedImagesGoToMediaStore() throws Exception {
        File source = new File(activity.getFilesDir(), "shot.png");
        Files.write(source.toPath(), png(10));
        // saveImage is static and reports through the game, so the result only appears after idle.
        SugarActivity.saveImage(source.getPath(), "Block88", "shot.jpg");
        idle();
        assertEquals(1, told("onImageSaved 0"));
    }

    @Test
    public void beforeAndroid10SavingWaitsForTheStoragePermission() throws Exception {
        File source = new File(activity.getFilesDir(), "shot.png");
        Files.write(source.toPath(), png(10));
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK 28 takes the pre-Android-10 path; the finally block restores the real value
        // even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            SugarActivity.saveImage(source.getPath(), "Block88", "shot.jpg");
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Request code 300 with empty result arrays counts as a refusal and gives code 2.
            activity.onRequestPermissionsResult(300, new String[0], new int[0]);
            idle();
            assertEquals(1, told("onImageSaved 2"));

            // With the permission granted, the existing source saves with code 0 and a missing
            // source gives code 3.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SugarActivity.saveImage(source.getPath(), "Block88", "shot.jpg");
            SugarActivity.saveImage(source.getPath() + ".missing", "Block88", "other.jpg");
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(1, told("onImageSaved 0"));
        assertEquals(1, told("onImageSaved 3"));
        // On this path the file lands under the public Pictures/Block88 folder, holding the
        // source's bytes unchanged despite the .jpg name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Block88"), "shot.jpg");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
    }
}
