/*
 * A Dialog with the given theme, no title and the R.layout.dialog layout. The title feature must
 * be requested before setContentView.
 */
package foody.sales.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import kr.foody.sales.R;

public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
	}

}
