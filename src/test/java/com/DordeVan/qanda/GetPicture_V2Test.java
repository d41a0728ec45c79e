/*
 * Robolectric tests for the picture path. MainClass starts GetPicture_V2 for a result, and
 * GetPicture_V2 then starts either the album picker or the camera. The tests feed results back
 * with receiveResult and check four things: the crop request, the PNG written to IMAGE, the
 * message sent to Unity, and that the activity finishes. Each test starts with IMAGE deleted, so
 * whether the file exists reflects only that test.
 */
package com.DordeVan.qanda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GetPicture_V2Test
{
    /**
     * GetPicture_V2 is expected to write the cropped picture to this path; the album test decodes
     * it to check its size.
     */
    private static final File IMAGE = new File("/mnt/sdcard/Android/data/com.DordeVan.qanda/files/image.png");

    private MainClass game;

    @Before
    public void launch()
    {
        // Without this delete, a file left by the album test would make the cancel test's
        // assertFalse(IMAGE.exists()) fail.
        IMAGE.delete();
        game = Robolectric.buildActivity(MainClass.class).setup().get();
    }

    /**
     * Launches GetPicture_V2 from the exact intent MainClass started, so it gets the same extras
     * as in a real run. It must follow the MainClass call; otherwise
     * getNextStartedActivityForResult returns null and reading .intent throws.
     */
    private GetPicture_V2 startedPicture()
    {
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GetPicture_V2.class, started).setup().get();
    }

    @Test
    public void albumPictureIsCroppedAndWrittenForUnity()
    {
        // Per the assertions below, ActivityMode with 1 ends in the album picker, while
        // fn_GetPicture(1) in the next test ends in the camera.
        game.ActivityMode(1, null);
        GetPicture_V2 picture = startedPicture();
        Intent album = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertEquals("image/*", album.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300x200 PNG is registered as the content behind the picked uri, so GetPicture_V2 finds
        // real image bytes if it opens that uri.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(picture.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(picture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop is a 126x126 square with equal aspect values. return-data makes the cropped
        // bitmap come back in the result's "data" extra, which is how the cropped result below
        // supplies it.
        assertEquals(126, crop.getIntExtra("outputX", 0));
        assertEquals(126, crop.getIntExtra("outputY", 0));
        assertEquals(crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", -1));
        assertTrue(crop.getBooleanExtra("return-data", false));

        Bitmap cropped = Bitmap.createBitmap(126, 126, Bitmap.Config.ARGB_8888);
        shadowOf(picture).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        Bitmap written = BitmapFactory.decodeFile(IMAGE.getPath());
        assertEquals(126, written.getWidth());
        assertEquals(126, written.getHeight());
        // The Unity stub logs each UnitySendMessage as "UnitySendMessage(object, method,
        // message)", so this checks the exact call, with an empty message.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("UnitySendMessage(btn_AvatarFrame, messgae, )")));
        assertTrue(picture.isFinishing());
    }

    @Test
    public void cameraWritesToTempFileAndCancelWritesNothing()
    {
        // The camera path asks the provider under MediaStore's authority about its file output, so
        // a provider must be registered first or that call gets no answer.
        Robolectric.setupContentProvider(ScanningMediaProvider.class, MediaStore.AUTHORITY);
        game.fn_GetPicture(1);
        GetPicture_V2 picture = startedPicture();
        Intent camera = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith("/temp.jpg"));

        // A cancelled camera result carries null data. The asserts show that no crop is started,
        // nothing is written and the activity still finishes.
        shadowOf(picture).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(picture).getNextStartedActivityForResult());
        assertFalse(IMAGE.exists());
        assertTrue(picture.isFinishing());
    }

    /** Plays the media provider, which Android asks to scan the camera's file:// output. */
    public static class ScanningMediaProvider extends ContentProvider
    {
        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
