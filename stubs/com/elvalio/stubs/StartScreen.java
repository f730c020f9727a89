package com.elvalio.stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not a test): starts one screen under Robolectric with the stand-ins running,
 * prints the texts it shows and writes target/screen.png.
 * System properties: screen (class name below com.elvalio.itelmobiledialer, default
 * dialer.RootActivity), extras ("key=value,key:long=5,key:bool=true,key:int=1"),
 * contacts ("Name:number,Name:number" for the address-book stand-in), wait (seconds to let
 * the screen's background work finish, default 3), cameras (how many the phone has, default 2),
 * messages ("number:text,number:text", stored
 * as the dialer engine stores incoming messages), calls ("number:seconds:type,...", call-log rows
 * as the engine writes them, a minute apart; type 1 incoming, 0 outgoing, 2 missed). The profile-picture stand-in runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoDevice.DeviceCamera.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        AddressBookProvider addressBook = AddressBookProvider.install();
        for (String contact : System.getProperty("contacts", "").split(",")) {
            if (contact.contains(":"))
                addressBook.addContact(contact.split(":")[0], null, contact.split(":")[1]);
        }
        VideoDevice.addCameras(Integer.parseInt(System.getProperty("cameras", "2")));
        VideoDevice.addEncoder();
        for (String message : System.getProperty("messages", "").split(",")) {
            if (message.contains(":"))
                ContactDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                        "INSERT INTO messages (number, messagecontent, messagetype, date) VALUES (?, ?, 1, ?)",
                        new Object[]{message.split(":")[0], message.split(":", 2)[1], System.currentTimeMillis()});
        }
        String[] calls = System.getProperty("calls", "").split(",");
        for (int i = 0; i < calls.length; i++) {
            if (calls[i].split(":").length == 3)
                ContactDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                        "INSERT INTO calllog (number, duration, type, date) VALUES (?, ?, ?, ?)",
                        new Object[]{calls[i].split(":")[0], calls[i].split(":")[1], calls[i].split(":")[2],
                                System.currentTimeMillis() - 60000L * i});
        }
        SIPProvider.getInstance().profilePictureBaseUrl = ProfilePictureServer.start().baseUrl();
        String name = System.getProperty("screen", "dialer.RootActivity");
        if (name.startsWith("mobilemoney.")) MoneyTransferServer.start(RuntimeEnvironment.getApplication());
        if (name.startsWith("topup.")) TopUpServer.start(RuntimeEnvironment.getApplication());
        Class<? extends Activity> screen = Class.forName("com.elvalio.itelmobiledialer." + name)
                .asSubclass(Activity.class);
        Intent intent = new Intent();
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (!extra.contains("="))
                continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (key.endsWith(":long"))
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":int"))
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":bool"))
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else
                intent.putExtra(key, value);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        Activity activity = controller.get();
        if (!(activity instanceof RootActivity))
            hostIn(activity, Robolectric.buildActivity(RootActivity.class).setup().get());
        controller.setup();
        VideoDevice.createSurfaces(activity.getWindow().getDecorView());
        System.out.println("=== " + name + " ===");
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("wait", "3"));
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        System.out.print(VideoDevice.describeCameras());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture: " + png.getAbsolutePath() + (activity.isFinishing() ? " (the screen closed)" : ""));
    }

    /** Plays the TabActivity host's part: the screen's getParent() is the started RootActivity. */
    public static void hostIn(Activity child, Activity parent) throws Exception {
        // Robolectric's shadow answers getParent(), not Activity.mParent.
        Shadows.shadowOf(child).setParent(parent);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
