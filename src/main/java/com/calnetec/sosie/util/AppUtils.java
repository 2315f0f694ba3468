/*
 * Static helpers for an Android app: network checks, dp/pixel conversion, toasts, text truncation
 * with suffix markers, keyboard hiding, MM/dd/yyyy date formatting and parsing, a shared chat key
 * for two users, media URI lookups, and form-field validation. The validators are instance methods
 * because they load their error strings through the Context given to the constructor. They report
 * a failure by setting an error on the EditText passed in, not by throwing. The date parsers
 * swallow ParseException and fall back to the current time or to the input string.
 */
package com.calnetec.sosie.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.calnetec.sosie.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {
    /**
     * Read only by the instance methods, for the connectivity check and for loading the validation
     * error strings.
     */
    private Context mContext;

    private final long TIME_OUT_TOKEN = 120;

    public AppUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A connection that is still being set up counts as online. Returns false when there is no
     * active network.
     */
    public static boolean isOnline(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Same check as the static overload, using the Context held by this instance.
     */
    public boolean isOnline(){
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }



    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates toward zero: at 480 dpi, 10 dp
     * gives 10 * 3.0 = 30 px, and 1.5 dp at 240 dpi gives 2.25, cast to 2.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     *
     * @param px this value in px,
     * @param context - Current Context
     * @return dp
     */
    public static int convertPixelsToDp(float px, Context context){
        // Inverse of convertDpToPixel, also truncated: 30 px at 480 dpi gives 10 dp, and 31 px
        // gives 10.33, cast to 10.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int)(px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Counts above 99 are shown as "99". Any other value, including zero, becomes its decimal text
     * unchanged.
     */
    public static String convertNumberNotification(int count){
        if(count > 99)
            return "99";
        else
            return count+"";
    }

    public static void toastExceptionJson(Context context){
        Toast.makeText(context, R.string.err_read_json,Toast.LENGTH_SHORT).show();
    }

    public static void toastNoConnection(Context context){
        Toast.makeText(context, R.string.err_no_connection,Toast.LENGTH_SHORT).show();
    }

    public static String getFullDescription(String description){
        return description + "▲";
    }
    /**
     * Keeps the whole text when its length + 5 fits within maxLength, otherwise cuts it to
     * maxLength - 6 characters; the three-character suffix is added in both cases. With maxLength
     * 20, a 15-character text stays whole (15 + 5 = 20) and a 16-character text keeps 14
     * characters. Cutting needs maxLength of at least 6.
     */
    public static String getShortDescription(String description,int maxLength){
        return description.length() + 5 <= maxLength ? description + "..▶" :
                description.substring(0,maxLength - 6) + "..▶";
    }
    /**
     * Returns the text unchanged when it fits, otherwise its first maxLength - 3 characters plus
     * two dots, one short of maxLength: with maxLength 10, a 12-character text becomes 7 + 2 = 9
     * characters.
     */
    public static String getTextLimit(String description,int maxLength){
        return description.length() > maxLength ? description.substring(0,maxLength - 3) + ".." :
                description;
    }
    /**
     * Same cut as getTextLimit but with three dots, so a cut result is exactly maxLength long: 12
     * characters with maxLength 10 give 7 + 3 = 10.
     */
    public static String getLimitText(String description,int maxLength){
        return description.length() > maxLength ? description.substring(0,maxLength - 3) + "..." :
                description;
    }
    /**
     * The window token comes from the focused view, so with nothing focused the keyboard is left
     * as it is.
     */
    public static void hiddenKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Works through the window's soft input mode, not a view, so it needs no focused view and
     * keeps the keyboard hidden whenever the window gains focus.
     */
    public static void hiddenKeyboardForce(Activity activity) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * Pads single digits with a zero: 7 gives "07", 12 gives "12", and 0 gives "00".
     */
    public static String formatDateNumber(int number) {
        return number > 9 ? String.valueOf(number): "0" + number;
    }
    /**
     * Values are written as given, with no range check: (1990, 3, 7) gives "03/07/1990".
     */
    public static String getBirthDay(int year, int month, int day) {
        String birthDay = "";
        try {
            birthDay = formatDateNumber(month) + "/" + formatDateNumber(day) + "/" + year;
        } catch (Exception e) {
        }
        return birthDay;
    }
    /**
     * Keeps the text before the first space, dropping a time part: "03/07/1990 10:00:00" gives
     * "03/07/1990". A null input is caught and gives the empty string.
     */
    public static String getBirthDay(String dateString) {
        String birthDay = "";
        try {
            birthDay = dateString.split(" ")[0];
        } catch (Exception e) {
        }
        return birthDay;
    }
    public static Calendar convertStringToCalendar(String date) {
        // Starts at the current time, so an unparsable date leaves the calendar at now. A
        // successful parse moves it to local midnight of that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            calendar.setTime(sdf.parse(date.split(" ")[0]));
        } catch (ParseException e) {
        }
        return calendar;
    }
    /**
     * Parses the part before any "T" as MM/dd/yyyy, writes it with the full month name and
     * capitalizes the first letter: "03/07/1990T10:00" gives "March 07 1990" in an English locale.
     * A failed parse returns the input unchanged.
     */
    public static String getDateFormatLocale(String string) {
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            cal.setTime(sdf.parse(string.split("T")[0]));

            String date = DateFormat
                    .format("MMMM dd yyyy", cal).toString();
            return date.substring(0, 1).toUpperCase() + date.substring(1);
        } catch (ParseException e) {

        }

        return string;
    }
    /**
     * Orders the names case-insensitively, so both users get the same key: ("bob", "Alice") and
     * ("Alice", "bob") both give "bob_alice", with the name that sorts later going first.
     */
    public static String getGroupChat(String userNameA, String userNameB) {
        String chat;
        if (userNameB.compareToIgnoreCase(userNameA) > 0)
            chat = userNameB + "_" + userNameA;
        else
            chat = userNameA + "_" + userNameB;
        return chat.toLowerCase();
    }
    public static String getImage(String fileName) {
        // Content and file uris and names starting with "http" are returned unchanged, and a null
        // name gives "http". Other names are appended to a fixed storage base with no separator,
        // so they must start with "/".
        if (fileName == null || !fileName.startsWith("content://") && !fileName.startsWith("file://")) {
            if (fileName == null) {
                fileName = "http";
            } else if (!fileName.startsWith("http")) {
                fileName = "https://s3.amazonaws.com/sample-bucket" + fileName;
            }
        }
        return fileName;
    }
    public static String convertDateTimeToString(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // HH is the 24-hour field, so 13:05 and 01:05 give different text.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        return sdf.format(cal.getTime());
    }
    /**
     * Reads the format that convertDateTimeToString writes. SimpleDateFormat is lenient by
     * default, so out-of-range fields roll over: month 13 of 2020 becomes January 2021.
     */
    public static Date convertStringToDateTime(String string) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {

        }

        return date;
    }
    /**
     * Date-only variant. A parsed result falls at local midnight, and a failed parse leaves the
     * current date and time.
     */
    public static Date convertStringToDate(String string) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            date = sdf.parse(string);
        } catch (ParseException e) {

        }

        return date;
    }
    public static String getMimeType(Context context, Uri uri) {
        String type;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            type = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }
    /**
     * Reads the media DATA column for the URI. If the query, the column lookup or the read throws,
     * the URI's own path is returned instead.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // If the result is empty, getString throws, and the method falls back to the URI's
            // path.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Accepts names of four or more characters. A shorter or empty name sets the matching error on
     * the field and returns false.
     */
    public boolean isValidUserName(EditText etUserName, String userName) {
        if (userName != null & !userName.isEmpty()) {
            if (userName.length() > 3) {
                return true;
            }
            etUserName.setError(mContext.getString(R.string.edit_text_user_name_short));
        } else {
            etUserName.setError(mContext.getString(R.string.edit_text_null_value));
        }
        return false;
    }
    /**
     * Only checks that the text is not empty; any non-empty name passes.
     */
    public boolean isValidNameAndSurName(EditText etName, String userName) {
        if (userName != null & !userName.isEmpty()) {
            return true;
        }
        etName.setError(mContext.getString(R.string.edit_text_null_value));
        return false;
    }
    /**
     * Unlike the other validators, it accepts a null EditText and then only skips showing the
     * error. The format is checked against the platform's email pattern.
     */
    public boolean isValidEmail(EditText etEmail, String email) {
        if (email != null && !email.isEmpty()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                return true;
            }
            if (etEmail != null) {
                etEmail.setError(mContext.getString(R.string.edit_text_mail_invalid));
            }
        } else {
            if (etEmail != null) {
                etEmail.setError(mContext.getString(R.string.edit_text_null_value));
            }
        }


        return false;
    }
    /**
     * Checks in this order: not empty, at least six characters, no space. Only the first failed
     * rule sets its error: "abc de" (six characters) is reported as containing a space, and "ab c"
     * as too short.
     */
    public boolean isValidPassword(EditText etPassWord, String passWord) {
        if (passWord != null & !passWord.isEmpty()) {
            if (passWord.length() > 5) {
                if (passWord.contains(" ")) {
                    etPassWord.setError(mContext.getString(R.string.edit_text_include_space));
                } else {
                    return true;
                }
            } else {
                etPassWord.setError(mContext.getString(R.string.edit_text_password_short));
            }
        } else {
            etPassWord.setError(mContext.getString(R.string.edit_text_null_value));
        }
        return false;
    }
    /**
     * Compares the given password with the field's text. An empty password returns false without
     * setting any error on the field.
     */
    public boolean isValidMatchPassword(String passWord, EditText etPassWord) {
        String matchPass = etPassWord.getText().toString();
        if (!passWord.isEmpty()) {
            if (passWord.equals(matchPass)) {
                return true;
            } else {
                etPassWord.setError(mContext.getString(R.string.edit_text_password_not_match));
            }
        }
        return false;
    }
}
