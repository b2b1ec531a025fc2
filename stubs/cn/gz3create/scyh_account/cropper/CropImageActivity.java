/*
 * Stand-in for the cropper's screen: shows the given image and a "完成" button that returns it
 * unchanged as the crop result.
 */
package cn.gz3create.scyh_account.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e("CropImageActivity", "onCreate: ", e);
        }
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            // The result is the source Uri itself, so the caller gets back the very file it passed
            // in; the library's activity instead saves a cropped copy and returns that.
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, uri));
            finish();
        });
        root.addView(done);
        setContentView(root);
    }
}
