/*
 * Opens another app for a stored address when invoked. Mode 1 starts an email to the address with
 * a fixed subject and opens a web page if that fails; every other mode shows the address through a
 * VIEW intent. Each constructor only fixes the mode, and the LaunchOrigin argument merely tells
 * the first two overloads apart. Errors from startActivity are caught, and each branch returns
 * Unit.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SupportIntentLauncher implements Function0 {
    public final int mode;
    public final String address;
    public final Context context;

    /**
     * Always selects mode 1, the email path.
     */
    public SupportIntentLauncher(LaunchOrigin marker, String address, Context context) {
        this.mode = 1;
        this.address = address;
        this.context = context;
    }

    /**
     * Always selects mode 2, a VIEW intent on the address.
     */
    public SupportIntentLauncher(String address, LaunchOrigin marker, Context context) {
        this.mode = 2;
        this.address = address;
        this.context = context;
    }

    /**
     * Accepts any mode; values other than 0 to 3 fall to the default branch, which behaves like
     * modes 0 and 3.
     */
    public SupportIntentLauncher(Context context, int variant, String address) {
        this.mode = variant;
        this.address = address;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        String address = this.address;
        switch (this.mode) {
            case 0:
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(address));
                try {
                    context.startActivity(viewIntent);
                } catch (Throwable e) {
                    // The failure is built and then dropped, so when no app can handle the intent
                    // nothing opens and no error reaches the caller.
                    new Result.Failure(e);
                }
                return unit;
            case 1:
                Intent mailIntent = new Intent("android.intent.action.SENDTO");
                // The address is appended to the mailto scheme to form the intent's data URI.
                Uri mailUri = Uri.parse("mailto:" + address);
                mailUri.getClass();
                mailIntent.setData(mailUri);
                mailIntent.putExtra("android.intent.extra.SUBJECT", "Example Driver Support");
                Object outcome;
                try {
                    context.startActivity(mailIntent);
                    // The outcome is Unit on success and a Result.Failure when startActivity
                    // throws; the check below reads it to decide whether to fall back.
                    outcome = unit;
                } catch (Throwable e) {
                    outcome = new Result.Failure(e);
                }
                // no mail app could be started: open the website instead
                if (Result.a(outcome) != null) {
                    // The fallback opens a fixed web page, and a failure here is swallowed as
                    // well.
                    Intent fallbackIntent = new Intent("android.intent.action.VIEW", Objects.requireNonNull(Uri.parse("https://company.example/")));
                    try {
                        context.startActivity(fallbackIntent);
                    } catch (Throwable e) {
                        new Result.Failure(e);
                    }
                }
                return unit;
            case 2:
                // Unlike modes 0 and 3, the parsed URI goes through Objects.requireNonNull before
                // the intent is built.
                Intent linkIntent = new Intent("android.intent.action.VIEW", Objects.requireNonNull(Uri.parse(address)));
                try {
                    context.startActivity(linkIntent);
                } catch (Throwable e) {
                    new Result.Failure(e);
                }
                return unit;
            case 3:
                Intent pageIntent = new Intent("android.intent.action.VIEW", Uri.parse(address));
                try {
                    context.startActivity(pageIntent);
                } catch (Throwable e) {
                    new Result.Failure(e);
                }
                return unit;
            default:
                Intent defaultIntent = new Intent("android.intent.action.VIEW", Uri.parse(address));
                try {
                    context.startActivity(defaultIntent);
                } catch (Throwable e) {
                    new Result.Failure(e);
                }
                return unit;
        }
    }
}
