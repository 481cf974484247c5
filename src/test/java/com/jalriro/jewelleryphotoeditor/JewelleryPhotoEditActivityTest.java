/*
 * Runs the editor under Robolectric the way the app reaches it. The open helper puts a photo in
 * Utils.imageHolder and sets up the activity. addSticker clicks a category and feeds a result back
 * as the sticker grid would. It then waits for ImageLoader's background load. Each test checks one
 * step: fitting the photo, opening and answering the grid, adding, tapping and dragging stickers,
 * and passing the captured frame on.
 */
package com.jalriro.jewelleryphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalriro.jewelleryphotoeditor.activity.AddTextAndStickerActivity;
import com.jalriro.jewelleryphotoeditor.activity.JewelleryPhotoEditActivity;
import com.jalriro.jewelleryphotoeditor.bitmapUtils.Utils;
import com.jalriro.jewelleryphotoeditor.stickers.StickerGridActivity;
import com.newsticker.ClipSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The editor as the app joins it: the photo, the jewellery stickers and "Next". */
@RunWith(RobolectricTestRunner.class)
public class JewelleryPhotoEditActivityTest {
    private static final String TIKA = "assets://stickers/Tika/tika_1.png";
    private JewelleryPhotoEditActivity editor;
    private FrameLayout flEditor;
    private int frameWidth, frameHeight;

    /**
     * The photo must be set before setupActivity, since the editor reads it while it is created.
     * The frame size is read before idling, and the tests compare the shown bitmap with that size.
     * The 100 ms idle runs work posted to the main looper.
     */
    private Bitmap open(int width, int height) {
        Utils.imageHolder = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        editor = Robolectric.setupActivity(JewelleryPhotoEditActivity.class);
        flEditor = editor.findViewById(R.id.flEditor);
        frameWidth = flEditor.getWidth();
        frameHeight = flEditor.getHeight();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivPhotoImage)).getDrawable()).getBitmap();
    }

    /** Taps a category button and answers the sticker grid with resultCode and the sticker uri. */
    private ClipSticker addSticker(int resultCode, String uri) throws InterruptedException {
        // Always clicks the Tika category, whatever the uri; only the uri in the answer decides
        // the sticker.
        editor.findViewById(R.id.llEditStickerTika).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), resultCode, new Intent().putExtra("nam", uri));
        // Any newly added sticker is the frame's last child.
        View sticker = flEditor.getChildAt(flEditor.getChildCount() - 1);
        // Polls for up to 500 × 10 ms = 5 s until the bitmap is 96 pixels wide, the width the
        // tests expect for these sticker assets once loaded.
        for (int i = 0; i < 500 && sticker instanceof ClipSticker
                && ((BitmapDrawable) ((ClipSticker) sticker).getDrawable()).getBitmap().getWidth() != 96; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null when the last child is not a ClipSticker, as after a cancelled result.
        return sticker instanceof ClipSticker ? (ClipSticker) sticker : null;
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Uses the same time for down and event, with meta state 0.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void widePhotoFillsTheFrameWidth() {
        Bitmap shown = open(200, 100);
        assertEquals(frameWidth, shown.getWidth());
        // A 200×100 photo in a frame W wide is shown W × 100 / 200 tall, and the frame's height is
        // shrunk to match.
        assertEquals(frameWidth * 100 / 200, shown.getHeight());
        assertEquals(shown.getHeight(), flEditor.getLayoutParams().height);
    }

    @Test
    public void tallPhotoFillsTheFrameHeight() {
        Bitmap shown = open(100, 300);
        assertEquals(frameHeight, shown.getHeight());
        // A 100×300 photo in a frame H high is shown H × 100 / 300 wide, and the frame's width is
        // shrunk to match.
        assertEquals(frameHeight * 100 / 300, shown.getWidth());
        assertEquals(shown.getWidth(), flEditor.getLayoutParams().width);
    }

    @Test
    public void homeFinishesTheEditor() {
        open(200, 100);
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void categoryOpensItsStickerGridWhichReturnsTheTappedSticker() {
        open(200, 100);
        editor.findViewById(R.id.llEditStickerNeck).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(StickerGridActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("Neck", request.intent.getStringExtra("folderName"));
        assertEquals(JewelleryPhotoEditActivity.RESULT_FROM_STICKER, request.requestCode);

        StickerGridActivity grid = Robolectric.buildActivity(StickerGridActivity.class, request.intent).setup().get();
        GridView gvStickers = grid.findViewById(R.id.gvStickers);
        // Relies on the Neck asset folder holding exactly two files.
        assertEquals(2, gvStickers.getAdapter().getCount());
        gvStickers.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals("assets://stickers/Neck/neck_2.png", shadowOf(grid).getResultIntent().getStringExtra("nam"));
        assertTrue(grid.isFinishing());
    }

    @Test
    public void stickerResultsAddStickersAndATapBringsOneToFront() throws InterruptedException {
        open(200, 100);
        // A cancelled result adds nothing, leaving only the photo view in the frame.
        assertNull(addSticker(Activity.RESULT_CANCELED, TIKA));
        assertEquals(1, flEditor.getChildCount());

        ClipSticker first = addSticker(Activity.RESULT_OK, TIKA);
        assertEquals(96, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        ClipSticker second = addSticker(Activity.RESULT_OK, "assets://stickers/Taj/taj_2.png");
        // Three children: the photo and two stickers.
        assertEquals(3, flEditor.getChildCount());
        assertNotEquals(first.getId(), second.getId());

        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        // A tap with no movement becomes a click, and the editor answers it by moving that sticker
        // to the last child, which is drawn on top.
        assertSame(first, flEditor.getChildAt(2));
    }

    @Test
    public void dragMovesTheStickerWithABorderUntilThePhotoIsTouched() throws InterruptedException {
        open(200, 100);
        ClipSticker sticker = addSticker(Activity.RESULT_OK, TIKA);
        float x = sticker.getX(), y = sticker.getY();
        sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 40));
        sticker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 40));
        // The drag from (10, 10) to (60, 40) moves the sticker by 50 and 30 pixels.
        assertEquals(x + 50, sticker.getX(), 0);
        assertEquals(y + 30, sticker.getY(), 0);
        assertNotNull(sticker.getBackground());

        editor.findViewById(R.id.ivPhotoImage).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        // Touching the photo removes the sticker's border.
        assertNull(sticker.getBackground());
    }

    @Test
    public void nextCapturesTheFrameForAddTextAndSticker() throws InterruptedException {
        open(200, 100);
        addSticker(Activity.RESULT_OK, TIKA);
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        // "Next" is an action view inside the toolbar menu item, so it is clicked directly.
        toolbar.getMenu().findItem(R.id.CrownToNext).getActionView().performClick();

        // imageHolder is replaced by a capture of the whole frame, the same size as flEditor.
        assertEquals(flEditor.getWidth(), Utils.imageHolder.getWidth());
        assertEquals(flEditor.getHeight(), Utils.imageHolder.getHeight());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTextAndStickerActivity.class.getName(), next.getComponent().getClassName());
        AddTextAndStickerActivity screen = Robolectric.buildActivity(AddTextAndStickerActivity.class, next).setup().get();
        // assertSame shows the next screen displays the very object left in the shared field.
        assertSame(Utils.imageHolder, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivImage)).getDrawable()).getBitmap());
    }
}
