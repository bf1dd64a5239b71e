/*
 * Robolectric tests that call the app's React Native modules through Host.call, as JavaScript
 * would, and check callback text, dialogs, started intents and written files. Each test gets a
 * fresh application, module map, activity and local homework server from Host; the update tests
 * first fill that server's APK folder with VERSION.apk and VERSION.txt files. Callback arguments
 * come back as Arrays.deepToString text, so one value reads "[1.0.0]" and no value reads "[]".
 */
package com.zenlefen.putian.applys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.zenlefen.putian.applys.util.CommonProgressDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class AppTest extends Host {
    @Test
    public void startCreatesTheLibraryAndRegistersTheModules() throws Exception {
        // Starting the application registers it as both the pen listener and the notice listener
        // of the library.
        assertEquals(application, PenLibraryInit.getInstance().getOnMPenListener());
        assertEquals(application, PenLibraryInit.getInstance().getOnNoticeListener());
        // getPackages is protected in ReactNativeHost, so reflection is needed to check the
        // package order: MainReactPackage first, AppReactPackage second.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<?> packages = (List<?>) getPackages.invoke(application.getReactNativeHost());
        assertTrue(packages.get(0) instanceof MainReactPackage && packages.get(1) instanceof AppReactPackage);
        // Host keys modules by getName, so five entries also means the five names are distinct.
        assertEquals(5, modules.size());
    }

    @Test
    public void getAppVersionAnswersTheManifestsVersionName() throws Exception {
        // 1.0.0 is also the installed version the update tests compare against.
        assertEquals("[1.0.0]", call("CheckUpdateModule.getAppVersion"));
    }

    @Test
    public void checkUpdateDownloadsANewerVersionAndOpensTheInstaller() throws Exception {
        // The random 300000-byte body lets the downloaded copy be compared byte for byte.
        byte[] apk = new byte[300_000];
        new Random(1).nextBytes(apk);
        Files.write(new File(apkDir, "1.0.0.apk").toPath(), new byte[1]);
        // 1.10.0 must beat 1.9.0 because the parts compare as numbers (10 > 9), while as strings
        // "1.9.0" sorts after "1.10.0".
        Files.write(new File(apkDir, "1.10.0.apk").toPath(), apk);
        Files.write(new File(apkDir, "1.9.0.apk").toPath(), new byte[1]);
        // The notes become the text after the newline in the dialog message.
        Files.writeString(new File(apkDir, "1.10.0.txt").toPath(), "修复笔迹上传");
        call("CheckUpdateModule.checkUpdate");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版: V1.10.0\n修复笔迹上传", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the progress dialog appear after the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonProgressDialog);
        // The download finishes asynchronously, so the test polls up to 5 seconds for the
        // installer intent.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a content: URI.
        assertEquals("content", install.getData().getScheme());
        assertArrayEquals(apk, Files.readAllBytes(new File(application.getFilesDir(), "update.apk").toPath()));
        // The progress dialog is expected to be dismissed once the installer has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void checkUpdateShowsNoDialogForTheSameVersion() throws Exception {
        // With only the installed version on the server, checkUpdate shows no dialog.
        Files.write(new File(apkDir, "1.0.0.apk").toPath(), new byte[1]);
        call("CheckUpdateModule.checkUpdate");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void getImgWHAnswersTheImagesSizeOrNoSize() throws Exception {
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(apkDir, "img.png"));
        assertEquals("[30, 20]", call("CheckUpdateModule.getImgWH [\"" + server.getUrl() + "files/img.png\"]"));
        Files.writeString(new File(apkDir, "notes.txt").toPath(), "not an image");
        // Robolectric decodes any bytes as a bitmap by default; turning that off makes the text
        // file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A non-image, a 404 and an unparseable address each give an empty callback rather than an
        // error.
        assertEquals("[]", call("CheckUpdateModule.getImgWH [\"" + server.getUrl() + "files/notes.txt\"]"));
        assertEquals("[]", call("CheckUpdateModule.getImgWH [\"" + server.getUrl() + "files/missing.png\"]"));
        assertEquals("[]", call("CheckUpdateModule.getImgWH [\"no address\"]"));
    }

    @Test
    @Config(qualifiers = "large")
    public void getFacilityIsTrueOnlyForALargeD13() throws Exception {
        // Both the model and the screen size count: D13-Pad on large gives true, T10 on large
        // gives false, D13-Pad on normal gives false.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "D13-Pad");
        assertEquals("[true]", call("CheckVideoModule.getFacility"));
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "T10");
        assertEquals("[false]", call("CheckVideoModule.getFacility"));
        // Changing the qualifiers mid-test makes the same model be checked again on a normal-size
        // screen.
        RuntimeEnvironment.setQualifiers("normal");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "D13-Pad");
        assertEquals("[false]", call("CheckVideoModule.getFacility"));
    }

    @Test
    public void skipVideoOpensTheVideoInAPlayer() throws Exception {
        // Host turns the JSON object into a JavaOnlyMap; the player intent is then started on the
        // application, not on the activity.
        call("CheckVideoModule.skipVideo [{\"url\": \"http://example.org/lesson.mp4\"}]");
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/lesson.mp4", intent.getDataString());
        assertEquals("video/*", intent.getType());
    }

    @Test
    public void getFileDataSplitsTheFileInto2MBFiles() throws Exception {
        // 5 MiB split into 2 MiB pieces gives 2 + 2 + 1, so three paths, which joined in order
        // must rebuild the original bytes.
        byte[] video = new byte[5 * 1024 * 1024];
        new Random(2).nextBytes(video);
        File file = new File(application.getCacheDir(), "lesson.mp4");
        Files.write(file.toPath(), video);
        String result = call("CheckVideoModule.getFileData [\"" + file.getPath() + "\"]");
        // The paths arrive as one array argument, so deepToString wraps them in "[[" and "]]",
        // which are cut off before splitting on ", ".
        String[] paths = result.substring(2, result.length() - 2).split(", ");
        assertEquals(3, paths.length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (String path : paths) {
            joined.write(Files.readAllBytes(new File(path).toPath()));
        }
        assertArrayEquals(video, joined.toByteArray());
        // A file that does not exist gives an empty callback.
        assertEquals("[]", call("CheckVideoModule.getFileData [\"" + new File(application.getCacheDir(), "none.mp4") + "\"]"));
    }
}
