/*
 * Wraps each server action in a method that turns its arguments into name and value pairs for
 * post. post form-encodes the pairs, sends them and reads the whole reply into an ApiResponse. An
 * instance can come from the shared getInstanceMyConnection or be built directly, as HomeActivity
 * and the tests do, and both kinds read the same server_url string. Integer lists such as brand
 * ids are turned into comma-separated text by join.
 */
package com.calnetec.sosie.util;

import android.content.Context;

import com.calnetec.sosie.R;
import com.calnetec.sosie.model.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls the app's server at the address set by R.string.server_url. Each call posts its
 * parameters as a form, with the signed-in user's cookie token, and blocks, so it must run off
 * the main thread. A reply with status 200 gives a true state with the body; any other reply
 * gives a false state with its body, and no reply a false state with err_no_connection.
 */
public class ServerApi {
    /**
     * Used as both the connect and the read timeout in milliseconds, so a server that never
     * answers holds a call for at least 15 seconds before the IOException branch returns.
     */
    private static final int TIME_OUT = 15000;

    private static ServerApi myConnection = null;

    private Context mContext;
    private String serverUrl;

    public ServerApi(Context context) {
        // Holding the application context means that an instance kept in the static field does not
        // keep an activity alive.
        mContext = context.getApplicationContext();
        serverUrl = mContext.getString(R.string.server_url);
    }

    /**
     * The first call creates the instance. Later calls ignore their context argument and return
     * that same instance.
     */
    public static ServerApi getInstanceMyConnection(Context context) {
        if (myConnection == null) {
            myConnection = new ServerApi(context);
        }
        return myConnection;
    }

    public ApiResponse signIn(String userName, String password) {
        return post("signIn", "userName", userName, "password", password);
    }

    public ApiResponse forgotPassword(String email) {
        return post("forgotPassword", "email", email);
    }

    public ApiResponse getBrand() {
        return post("getBrand");
    }

    public ApiResponse register(String name, String surname, int gender, String dateOfBirth, String email,
                                String userName, String password, List<Integer> brandList, List<Integer> size) {
        // gender is sent as decimal text and both lists go through join, so a brandList of [3, 7]
        // is sent as "3,7".
        return post("register", "name", name, "surname", surname, "gender", String.valueOf(gender),
                "dateOfBirth", dateOfBirth, "email", email, "userName", userName, "password", password,
                "brandList", join(brandList), "size", join(size));
    }

    public ApiResponse validEmail(String email) {
        return post("validEmail", "email", email);
    }

    public ApiResponse validUserName(String userName) {
        return post("validUserName", "userName", userName);
    }

    public ApiResponse getProduct() {
        return post("getProduct");
    }

    public ApiResponse removeProductInHang(int id) {
        return post("removeProductInHang", "id", String.valueOf(id));
    }

    public ApiResponse addProduct2Hang(int id, int like, int love) {
        return post("addProduct2Hang", "id", String.valueOf(id), "like", String.valueOf(like),
                "love", String.valueOf(love));
    }

    public ApiResponse getProductFromHang(int page, int like, int love) {
        return post("getProductFromHang", "page", String.valueOf(page), "like", String.valueOf(like),
                "love", String.valueOf(love));
    }

    public ApiResponse searchProductFromHang(int page, String name) {
        return post("searchProductFromHang", "page", String.valueOf(page), "name", name);
    }

    /**
     * A comma is added only once the builder has content, so [4, 12, 9] gives "4,12,9" and an
     * empty list gives "".
     */
    private static String join(List<Integer> values) {
        StringBuilder builder = new StringBuilder();
        for (Integer value : values) {
            builder.append(builder.length() > 0 ? "," : "").append(value);
        }
        return builder.toString();
    }

    /**
     * params holds names and values in turn; a null value is sent as an empty one.
     */
    private ApiResponse post(String action, String... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Steps through params two at a time. Only values are URL-encoded; names are appended
            // as given. For example, ("id", "5", "like", "1") becomes "id=5&like=1".
            for (int i = 0; i < params.length; i += 2) {
                form.append(i > 0 ? "&" : "").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            // The action name is appended straight onto serverUrl, with no separator added.
            connection = (HttpURLConnection) new URL(serverUrl + action).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The token is read from preferences on every call, so a sign-in or sign-out counts
            // from the next request without building a new instance.
            connection.setRequestProperty("Cookie", "cookieToken="
                    + UserPreferences.getInstanceSharedPreferences(mContext).getCookieToken());
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            // The body must be written and closed before getResponseCode, which is the call that
            // completes the request and waits for the status.
            out.close();

            int code = connection.getResponseCode();
            // A non-200 reply is read through getErrorStream, which can return null when there is
            // no body. That is why an empty string is used in its place.
            InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            return new ApiResponse(code == HttpURLConnection.HTTP_OK, in == null ? "" : read(in));
        } catch (IOException e) {
            // Any IOException ends up here, including a timeout or a failure while reading the
            // body after a status has arrived.
            return new ApiResponse(false, mContext.getString(R.string.err_no_connection));
        } finally {
            // Runs after the return value has been built, whichever branch produced it.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects 4096-byte chunks until read returns -1 and decodes the whole buffer as UTF-8 only
     * at the end. This keeps a multi-byte character that is split across two chunks intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int count; (count = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, count);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
