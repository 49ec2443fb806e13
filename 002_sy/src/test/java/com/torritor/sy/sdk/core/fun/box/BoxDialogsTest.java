/*
 * UI tests for the box dialogs on a FragmentActivity, with the SDK initialised and the build's
 * plugin resources loaded before each test. One test checks that the install dialog and its
 * download listener survive recreation of the activity. The other forces a cloud device property
 * and writes a code file whose content is rejected, then checks the login button's toast and that
 * the file is left exactly as written.
 */
package com.torritor.sy.sdk.core.fun.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxInstallDialog;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxOneKeyLoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoxDialogsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity,
     * brought to resumed by setup().
     */
    private final ActivityController<FragmentActivity> game = Robolectric.buildActivity(FragmentActivity.class).setup();

    @Before
    public void setUp() throws Exception {
        WxSDK.getInstance().init(RuntimeEnvironment.getApplication());
        Screens.loadPluginResources(RuntimeEnvironment.getApplication());
    }

    @Test
    public void installDialogKeepsTheBoxAndItsDownloadWhenTheScreenTurns() {
        List<String> downloads = new ArrayList<>();
        // The listener only counts clicks; the count shows whether it is still attached after
        // recreation.
        BoxInstallDialog.createAndShow(game.get().getSupportFragmentManager(), "玩心盒子", v -> downloads.add("download"));
        ShadowLooper.idleMainLooper();
        // recreate() destroys and rebuilds the activity; the dialog found afterwards by
        // FRAGMENT_TAG is the fragment the manager restored, not the one created above.
        game.recreate();
        ShadowLooper.idleMainLooper();
        BoxInstallDialog shown = (BoxInstallDialog) game.get().getSupportFragmentManager().findFragmentByTag(BoxInstallDialog.FRAGMENT_TAG);
        TextView message = shown.getDialog().findViewById(R.id.tvMessage);
        // The box name passed to createAndShow must still be in the message after the restore.
        assertTrue(message.getText().toString(), message.getText().toString().contains("玩心盒子"));
        // One click reaches the listener set before recreation, so the restored dialog kept it.
        shown.getDialog().findViewById(R.id.tvDownload).performClick();
        assertEquals(1, downloads.size());
    }

    @Test
    public void boxLoginOnACloudDeviceWithASpentCodeFileSaysTheCodeIsWrong() {
        // The property value marks the device as a cloud one for the SDK.
        ShadowSystemProperties.override("persist.sys.env.key", "cloud");
        // The parent of the external Downloads files dir is the app's external files root, where
        // the code file is placed.
        File config = new File(game.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getParent(), "base_params_config_sq.json");
        FileIOUtils.writeFileFromString(config, "invalid");
        // All three create arguments are null, and the dialog goes on the platform
        // FragmentManager, not the support one.
        BoxOneKeyLoginDialog.create(null, null, null).show(game.get().getFragmentManager(), "box");
        ShadowLooper.idleMainLooper();
        BoxOneKeyLoginDialog shown = (BoxOneKeyLoginDialog) game.get().getFragmentManager().findFragmentByTag("box");
        shown.getDialog().findViewById(R.id.wx_btn_box_login).performClick();
        assertEquals("authCode不正确", ShadowToast.getTextOfLatestToast());
        // The failed login neither deletes nor rewrites the code file.
        assertEquals("invalid", FileIOUtils.readFile2String(config));
    }
}
