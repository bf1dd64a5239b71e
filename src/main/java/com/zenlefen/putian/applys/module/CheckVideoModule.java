/*
 * React Native bridge module for a device check, starting video playback and splitting a local
 * file into 2 MB pieces. getFileData resolves the path through getFileUri and getInputStream and
 * loads the whole file. It base64-encodes each slice, and writeFile decodes the slice back and
 * writes it to a new .mp4 file in the external storage root. The resulting paths go back to
 * JavaScript as an array. Stream openers throw IORejectionException with an errno-style code,
 * which getFileData turns into an empty-string callback.
 */
package com.zenlefen.putian.applys.module;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zenlefen.putian.applys.util.Utils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CheckVideoModule extends ReactContextBaseJavaModule {
    private static final String NAME = "CheckVideoModule";
    private static final String TAG = "CheckVideoModule";
    private ReactApplicationContext context;

    public CheckVideoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @ReactMethod
    public void getFacility(Callback callback) {
        // The masked size bits count as a tablet when they are LARGE or XLARGE.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        String brand = Build.BRAND;
        String phoneName = Build.MODEL;
        Log.e("xinxi", "onCreate: 是否是PAD：" + isTablet + brand + phoneName);
        // Only a large screen whose model string contains "D13" reports true; every other
        // large-screen device reports false, as does a null model.
        if (!isTablet || phoneName == null || phoneName.indexOf("D13") == -1) {
            isTablet = false;
        } else {
            isTablet = true;
        }
        callback.invoke(isTablet);
    }

    @ReactMethod
    public void skipVideo(ReadableMap readableMap) {
        // The map is stored in the shared Utils singleton first, and startVideo is then called on
        // that same singleton.
        Utils.getInstance().setMap(context, readableMap);
        Utils.getInstance().startVideo();
    }

    @ReactMethod
    public void getFileData(String path, Callback callback){
        Log.e(TAG,"getFileByte: ");

        // The try-with-resources block closes the input stream on every exit, including the early
        // return inside the loop.
        try (InputStream inputStream = this.getInputStream(path)) {
            // The whole file is held in memory before it is split.
            byte[] allBytes = getInputStreamBytes(inputStream);
            int changdu = allBytes.length;
            Log.e(TAG,"getFileByte: 完成" + changdu);
            WritableArray filePaths = Arguments.createArray();

            // split into 2 MB chunks, each written to its own file
            int count = (changdu / (1024 * 1024 * 2));
            // The loop runs count + 1 times. For 5,242,880 bytes, count is 2: chunks 0 and 1 are
            // 2,097,152 bytes at offsets 0 and 2,097,152, and chunk 2 holds the remaining
            // 1,048,576 bytes at offset 4,194,304.
            for (int index = 0; index <= count; index++) {
                int length = 1024 * 1024 * 2;
                Log.e(TAG,count + "getFileByte: changdu " + changdu);
                // On the last pass the length shrinks to whatever remains after the full chunks.
                if(index == count){
                    length = changdu - index * 2 * 1024 * 1024;
                    Log.e(TAG,"getFileByte: changdu " + changdu);
                }
                int offset = index * 2 * 1024 * 1024;
                Log.e(TAG,"getFileByte: " + index + "\n" + offset + "\n" + length);
                // NO_WRAP keeps the slice's base64 on one line, and only the offset and length
                // range of allBytes is encoded.
                String base64 = Base64.encodeToString(allBytes, offset, length, Base64.NO_WRAP);
                String filePath = writeFile(base64);
                // The first failed write stops the loop and sends "" instead of an array; files
                // already written stay on disk.
                if(filePath != null) {
                    filePaths.pushString(filePath);
                }else{
                    callback.invoke("");
                    return;
                }
            }
            callback.invoke(filePaths);
        } catch (Exception e) {
            Log.e(TAG,"getFileByte: 错误" + e.getMessage());
            e.printStackTrace();
            // Any exception, including IORejectionException from opening the file, also yields "",
            // so JavaScript sees the same value for every failure.
            callback.invoke("");
        }
    }

    /**
     * Turns a base64 string back into bytes and writes them to a file named by the current time in
     * milliseconds. It returns the absolute path on success and null on any exception.
     */
    public String writeFile(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            //文件路径
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".mp4";
            // With append set to false, the file is opened in "w" mode, which truncates an
            // existing file of the same name.
            try (OutputStream os = this.getOutputStream(path, false)) {
                //将自定义数组保存为文件
                os.write(bytes);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The append flag chooses the resolver mode "wa" or "w". Both an unopenable file and a null
     * stream from the resolver become ENOENT.
     */
    private OutputStream getOutputStream(String uri, boolean append) throws IORejectionException {
        Uri fileUri = getFileUri(uri, false);
        OutputStream outputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(fileUri, append ? "wa" : "w");
        } catch (FileNotFoundException e) {
            throw new IORejectionException("ENOENT", "ENOENT: no such file or directory, open '" + uri + "'");
        }
        if (outputStream == null) {
            throw new IORejectionException("ENOENT", "ENOENT: could not open an output stream for '" + uri + "'");
        }
        return outputStream;
    }


    /**
     * Reads 10,240-byte blocks until read returns -1. Closing a ByteArrayOutputStream does not
     * discard its contents, so toByteArray still returns every byte read.
     */
    private static byte[] getInputStreamBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[10240];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
                output.flush();
            }
        } finally {
            try {
                output.close();
            } catch (IOException ignored) {
            }
        }

        return output.toByteArray();
    }

    /**
     * Mirrors getOutputStream for reading: a missing file or a null stream becomes an ENOENT
     * rejection.
     */
    private InputStream getInputStream(String uri) throws IORejectionException {
        Uri fileUri = getFileUri(uri, false);
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            throw new IORejectionException("ENOENT", "ENOENT: no such file or directory, open '" + uri + "'");
        }

        if (inputStream == null) {
            throw new IORejectionException("ENOENT", "ENOENT: could not open an input stream for '" + uri + "'");
        }

        return inputStream;
    }

    private Uri getFileUri(String uriString, boolean isDirectory) throws IORejectionException {
        Uri uri = Uri.parse(uriString);

        if (uri.getScheme() == null) {
            // No prefix, assuming that provided path is absolute path to file
            File file = new File(uriString);
            if (!isDirectory && file.isDirectory()) {
                throw new IORejectionException("EISDIR", "EISDIR: illegal operation on a directory, read '" + uriString + "'");
            }
            uri = Uri.parse("file://" + uriString);
        }

        return uri;
    }

    /**
     * Carries a short errno-style code next to the human-readable message.
     */
    class IORejectionException extends Exception {
        private String code;

        public IORejectionException(String code, String message) {
            super(message);
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }


}
