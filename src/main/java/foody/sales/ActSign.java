/*
 * Captures a handwritten signature from SignView and returns it to the caller as PNG bytes. Save
 * accepts it only after SignView has counted enough movement, then returns the rendered view under
 * "image" with RESULT_OK, which ActMain handles as request 1000. Clear resets the drawing, and
 * leaving without saving returns no image.
 */
package foody.sales;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import kr.foody.sales.R;

public class ActSign extends Activity implements View.OnClickListener{
    private static final String TAG = "ActSign";
    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_sign);

        signView = findViewById(R.id.signView);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.bt_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                int moveCnt = signView.getMoveCnt();
                // Fewer than 21 moves, for example 20, shows a retry message and keeps the screen
                // open; 21 or more is accepted.
                if(moveCnt < 21){
                    Toast.makeText(this, R.string.re_try_sign, Toast.LENGTH_SHORT).show();
                }else{
                    // Renders the view's current content into its drawing cache, and
                    // getDrawingCache then returns that bitmap.
                    signView.buildDrawingCache();
                    Bitmap bitmap = signView.getDrawingCache();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    Intent intent = new Intent();
                    // The whole PNG travels in the result intent, and ActMain decodes it with
                    // BitmapFactory.
                    intent.putExtra("image",byteArray);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.bt_clear:
                signView.signClear();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
