/*
 * Dispatches clicks from the activity's popup menu. One item opens the premium purchase dialog,
 * one fades in the settings panel, one opens the privacy options form and one launches a view
 * intent for the privacy policy page. These handled items return true, and any other id returns
 * false.
 */
package app.calibration;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;
import com.google.android.ump.UserMessagingPlatform;
import kotlin.jvm.internal.Intrinsics;

public final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;

    public MenuItemClickHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        MainActivity mainActivity = this.activity;
        if (itemId == R.id.about_button) {
            mainActivity.showBuyPremiumDialog();
        } else if (itemId == R.id.mysettings_button) {
            ScrollView settingsPanel = mainActivity.settingsLayoutFrame;
            // settingsLayoutFrame is a late-initialised property; if it is not set yet, the helper
            // throws and the throw after it is never reached.
            if (settingsPanel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settingsLayoutFrame");
                throw null;
            }
            MainActivity.fadeIn(mainActivity, settingsPanel);
        } else {
            if (itemId == R.id.consent_button) {
                PrivacyOptionsDismissListener dismissListener = new PrivacyOptionsDismissListener();
                // The form's outcome goes to a PrivacyOptionsDismissListener.
                UserMessagingPlatform.showPrivacyOptionsForm(mainActivity, dismissListener);
            } else {
                if (itemId != R.id.privacy_policy) {
                    return false;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://app-vendor.example/privacy-policy"));
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the view intent.
                mainActivity.startActivity(intent);
            }
        }
        return true;
    }
}
