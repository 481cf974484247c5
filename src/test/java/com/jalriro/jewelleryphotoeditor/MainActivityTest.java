/*
 * Drives MainActivity under Robolectric. It clicks the launcher button, then answers the pick
 * request with a result. Its Uri points to a PNG registered with the shadow content resolver. The
 * tests check what was started and the bitmap left in Utils.imageHolder.
 */
package com.jalriro.jewelleryphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.jalriro.jewelleryphotoeditor.activity.JewelleryPhotoEditActivity;
import com.jalriro.jewelleryphotoeditor.activity.MainActivity;
import com.jalriro.jewelleryphotoeditor.bitmapUtils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The start: the launcher picks a photo and opens the editor on it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * MainActivity's only content is its button, so the button is child 0 of android.R.id.content.
     */
    private Intent pick(MainActivity main) {
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Returns the pick Intent and removes it from the started-activity queue.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pickedPhotoOpensTheEditor() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent pick = pick(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 30×20 PNG so that BitmapFactory has data it can decode.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns this stream when MainActivity opens the Uri.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        assertEquals(JewelleryPhotoEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The decoded bitmap keeps the PNG's size.
        assertEquals(30, Utils.imageHolder.getWidth());
        assertEquals(20, Utils.imageHolder.getHeight());
    }

    @Test
    public void cancelledPickStartsNothing() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A null Intent is enough, because MainActivity checks resultCode before it reads data.
        shadowOf(main).receiveResult(pick(main), Activity.RESULT_CANCELED, null);
        // The pick Intent was already taken from the queue by pick, so null means nothing else
        // started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
