package prj.chameleon.shengshi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import prj.chameleon.channelapi.IDispatcherCb;

/** What the game's host does around the adapter: records and prints callbacks, finds views, waits. */
public class Host {

    /** Records (and prints) each callback it gets. */
    public static class Cb implements IDispatcherCb {
        final String name;
        public final List<Integer> codes = new ArrayList<>();
        public final List<JSONObject> data = new ArrayList<>();

        public Cb(String name) {
            this.name = name;
        }

        @Override
        public void onFinished(int retCode, JSONObject json) {
            System.out.println(name + " cb: " + retCode + " " + json);
            codes.add(retCode);
            data.add(json);
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Types into the login dialog that is showing and presses one of its buttons. */
    public static void typeAndPress(String account, String pwd, String button) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) find(root, "账号")).setText(account);
        ((TextView) find(root, "密码")).setText(pwd);
        find(root, button).performClick();
    }

    /** The view under root whose text or hint is the given text. */
    public static View find(View root, String text) {
        if (root instanceof TextView && (text.equals("" + ((TextView) root).getText())
                || text.equals("" + ((TextView) root).getHint()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
