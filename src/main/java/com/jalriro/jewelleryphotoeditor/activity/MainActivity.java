/*
 * Acts as the launcher, with one button as its whole content, built in code rather than from a
 * layout. A tap asks another app to pick an image. A successful pick is decoded into the shared
 * Utils.imageHolder before JewelleryPhotoEditActivity is started. That editor reads the photo from
 * the field, not from the Intent.
 */
package com.jalriro.jewelleryphotoeditor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.jalriro.jewelleryphotoeditor.bitmapUtils.Utils;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code sent with the pick Intent and matched in onActivityResult.
     */
    static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnPick = new Button(this);
        btnPick.setText("Pick a photo");
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PHOTO);
            }
        });
        setContentView(btnPick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves imageHolder as it was and starts
        // nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            try {
                Utils.imageHolder = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                // Started only after imageHolder is assigned, because the editor reads that field
                // as it sets up.
                startActivity(new Intent(this, JewelleryPhotoEditActivity.class));
            } catch (IOException e) {
                // If the content resolver cannot open the Uri, only the stack trace is printed and
                // no editor starts.
                e.printStackTrace();
            }
        }
    }
}
