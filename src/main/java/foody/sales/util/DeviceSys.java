/*
 * Static helpers that read the phone number and app version, store strings in private preferences,
 * build confirm dialogs, report the connection type, turn an image-picker result into a file path
 * and encode a bitmap as Base64 text. The methods share no state: each takes a Context or its own
 * input and returns at once. The version and preference getters return an empty string when there
 * is nothing to read.
 */
package foody.sales.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import kr.foody.sales.R;

public class DeviceSys {
    // 휴대폰 번호 가져오기
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber;
        // 휴대폰 번호 조회 권한 체크
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 권한있음
            if (PermissionChecker.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                phoneNumber = telephonyManager.getLine1Number();
                // 권한없음
            } else {
                // This marker has no "+82", leading "82" or dash, so the cleanup below returns it
                // unchanged and callers must check for this exact text.
                phoneNumber = "Perm Deny";
            }
        } else {
            // Below API 23 the permission is granted at install, so the number is read directly. A
            // null result becomes an empty string below.
            phoneNumber = telephonyManager.getLine1Number();
        }
        if (phoneNumber != null) {
            // "+82" is replaced before a leading "82" so the plus sign is not left behind; an "82"
            // inside the number stays. Example: "+821082345678" gives "01082345678".
            return phoneNumber.replace("+82", "0").replaceFirst("^82","0").replace("-", "");
        } else return "";
    }

    /**
     * 설치되어 있는 어플의 버전코드를 가져온다.
     * @return 버전코드
     */
    public static String getAppVerCode(Context ctx) {
        // Stays empty if the package lookup throws NameNotFoundException, which is swallowed.
        String appVerCode = "";
        try {
            // The int version code becomes decimal text, for example 12 gives "12".
            appVerCode =  String.valueOf(ctx
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return appVerCode;
    }

    /**
     * 설치되어 있는 어플의 버전명을 가져온다.
     * @return 버전명
     */
    public static String getAppVerName(Context ctx) {
        String appVerName = "";
        try {
            appVerName = ctx
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }

        return appVerName;
    }

    public static String getShared(Context context, String key, String prefName) {
        // A missing key returns an empty string, so a stored empty value and an absent key look
        // the same.
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static void setShared(Context context, String key, String value, String prefName) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value);
        // commit writes to disk before returning, so a getShared call that follows sees the value.
        // Its boolean result is ignored.
        editor.commit();
    }

    public static AlertDialog defaultDialog(Context context, String title, String msg, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        // With cancel and outside touch both off, the dialog closes only through its button.
        alert.setCancelable(false);
        // A null listener gives a button that only dismisses the dialog.
        if (positiveListener == null) {
            alert.setPositiveButton(context.getString(R.string.confirm), null);
        } else {
            alert.setPositiveButton(context.getString(R.string.confirm), positiveListener);
        }
        AlertDialog dlg = alert.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    public static AlertDialog negativeDialog(Context context, String title, String msg, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setCancelable(false);
        // Cancel has no listener, so it only dismisses the dialog and the positive listener is not
        // called.
        alert.setNegativeButton(context.getString(R.string.cancel), null);
        alert.setPositiveButton(context.getString(R.string.confirm), positiveListener);
        AlertDialog dlg = alert.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data, 0 for neither. Wi-Fi is checked first, so it wins
     * when both are connected. A device without a mobile network (a Wi-Fi-only tablet) has no
     * mobile NetworkInfo.
     */
    public static int netCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi.isConnected()) {
            return 1;
        } else if (mobile != null && mobile.isConnected()) {
            return 2;
        } else {
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public static String getImg(Context context, int requestCode, int resultCode, Intent data) {
        // A picker closed without a choice delivers no Intent, so the path is empty.
        if (data == null) {
            return "";
        }

        String path = "";
        Uri uri = data.getData();
        String[] proj;

        // A colon marks a document URI whose ID has the form type:id, such as "image:42". The part
        // after the colon is used as the MediaStore _ID in external images.
        if (uri.getPath().contains(":")) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            String id = wholeID.split(":")[1];
            proj = new String[]{MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, sel, new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int colIdx = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(colIdx);
                }
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            proj = new String[]{MediaStore.Images.Media.DATA};
            if (uri.getScheme().equalsIgnoreCase("content")) {
                // A plain content URI is queried directly for its DATA column.
                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // Other schemes, such as file, already carry the path.
                path = uri.getPath();
            }
        }
        return path;
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // DEFAULT mode inserts line breaks into the output.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
}
