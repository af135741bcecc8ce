/*
 * Collects basic notification fields: a length-limited title, the content intent, an empty extras
 * bundle, auto-cancel turned on and a fixed drawable icon.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import com.beldania.layndriver.R;

public final class NotificationCompatBuilder {
    public final CharSequence title;
    public final PendingIntent contentIntent;
    public final Bundle extras;
    public boolean autoCancel;
    public int iconResId;
    public IconCompat icon;

    public NotificationCompatBuilder(String title, PendingIntent contentPendingIntent) {
        Bundle extras = new Bundle();
        this.autoCancel = true;
        this.icon = IconCompat.a(R.drawable.common_full_open_on_phone);
        IconCompat iconCompat = this.icon;
        // iconResId is set only when the icon's type is the resource type, read from the platform
        // Icon if the compat type is unknown; otherwise it stays 0.
        if (iconCompat != null) {
            int type = iconCompat.mType;
            // type 2 is a resource icon
            if ((type == IconCompat.TYPE_UNKNOWN ? ((Icon) iconCompat.mObj1).getType() : type) == IconCompat.TYPE_RESOURCE) {
                this.iconResId = iconCompat.getResId();
            }
        }
        // The title is passed through NotificationSetup.limitLength before it is stored.
        this.title = NotificationSetup.limitLength(title);
        this.contentIntent = contentPendingIntent;
        this.extras = extras;
        this.autoCancel = true;
    }
}
