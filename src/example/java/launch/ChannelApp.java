/*
 * Starts the channel demo activity under Robolectric and, for each command-line word, clicks the
 * matching button or selects a menu item, letting the app run for four seconds after each action.
 * Buttons are found by id in the activity's layout, so every word works on the same activity
 * instance.
 */
package launch;

import android.view.View;

import com.ericssonlabs.R;
import com.taltevel.channel.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Starts the channel demo app, then taps the buttons the user names, in order:
 * login, pay, enter, logout, exit, menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelApp {

    public static void main(String[] args) {
        Launch.run(ChannelApp.class, args);
    }

    @Test
    public void run() throws Exception {
        Launch.device();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.settle(1);
        for (String word : Launch.words()) {
            System.out.println("> " + word);
            switch (word) {
                case "login": tap(activity, R.id.login_btn); break;
                case "pay": tap(activity, R.id.pay_btn); break;
                case "enter": tap(activity, R.id.enter_btn); break;
                case "logout": tap(activity, R.id.logout_btn); break;
                case "exit": tap(activity, R.id.exit_btn); break;
                // A blank RoboMenuItem with feature id 0 stands for a user choosing a menu entry.
                case "menu": activity.onMenuItemSelected(0, new RoboMenuItem()); break;
                default: System.out.println("unknown button: " + word);
            }
            // The four seconds let requests and dialogs started by the tap run before the next
            // word.
            Launch.settle(4);
        }
    }

    private static void tap(MainActivity activity, int id) {
        // A null view here means the layout has no such id, and performClick then throws, which
        // fails the run.
        View button = activity.findViewById(id);
        button.performClick();
    }
}
