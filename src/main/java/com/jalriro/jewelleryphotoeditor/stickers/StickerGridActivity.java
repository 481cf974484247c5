package com.jalriro.jewelleryphotoeditor.stickers;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalriro.jewelleryphotoeditor.R;

import java.io.IOException;

/**
 * Shows every image in assets/stickers/<folderName>/; a tap returns its image loader URI in "nam".
 */
public class StickerGridActivity extends AppCompatActivity {
    String folder;
    /**
     * Starts empty so the adapter gets zero items, not null, when listing the assets fails.
     */
    String[] stickers = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_grid_activity);
        // A missing extra is concatenated as the text "null", giving the folder "stickers/null".
        folder = "stickers/" + getIntent().getStringExtra("folderName");
        try {
            stickers = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        GridView gvStickers = (GridView) findViewById(R.id.gvStickers);
        // The layout resource id is 0 because getView is overridden and never inflates one.
        gvStickers.setAdapter(new ArrayAdapter<String>(this, 0, stickers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Builds a fresh ImageView and decodes the asset again on every call, ignoring
                // convertView.
                ImageView iv = new ImageView(getContext());
                try {
                    // If the asset cannot be opened, the view is returned with no image.
                    iv.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(folder + "/" + getItem(position))));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return iv;
            }
        });
        gvStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("nam", "assets://" + folder + "/" + stickers[position]));
                finish();
            }
        });
    }
}
