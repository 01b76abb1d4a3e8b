package com.daldelin.ypos.usdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelin.ypos.usdk.util.PropertyUtil;

import host.AcquirerHost;
import host.DsypServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start. Robolectric is the Android host here; this does the system's part and no more:
 * binds MyService to the component the client asks for, starts the stand-in servers from stubs/,
 * launches the activity named by -Dlaunch (default: the demo client), saves a PNG of its window
 * under target/ and prints the texts it shows.
 *   mvn test -Dtest=Launcher [-Dlaunch=com.daldelin.ypos.usdk.SigninActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** What the system does when a client binds MyService: create it and hand over its binder. */
    public static MyService bindMyService() {
        ComponentName name = new ComponentName("com.daldelin.ypos.usdk", MyService.class.getName());
        MyService service = Robolectric.setupService(MyService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent().setComponent(name)));
        return service;
    }

    @Test
    public void launch() throws Exception {
        bindMyService();
        int dsypPort = new URL(PropertyUtil.getProperty("DSYP_Url")).getPort();
        try (AcquirerHost host = new AcquirerHost(PropertyUtil.getPropertyInt("Host_Port"),
                Collections.singleton(PropertyUtil.getProperty("Terminal_No")));
             DsypServer dsyp = new DsypServer(dsypPort)) {
            Class<? extends Activity> cls = Class.forName(System.getProperty("launch", "com.example.aidltest.MainActivity"))
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", cls.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved to " + png.getAbsolutePath());
            printTexts(root);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
