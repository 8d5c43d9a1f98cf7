/*
 * Decides on each app launch whether to show a rate-this-app dialog, and builds that dialog.
 * app_launched stores the package name and app title in static fields, counts launches in the
 * "RUBIC" preferences and calls showRateDialog once the count reaches the threshold, passing it
 * the same preferences editor. The dialog's "No thanks" button writes the "NOTAGAIN" flag through
 * that editor, which stops later counting and prompting unless a caller passes overruled.
 */
package dalrenia.testapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {

    /**
     * Launch count at which the prompt starts; the count keeps rising, so every launch from the
     * third on prompts until the flag is set.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 3;
    /**
     * Both are set by each app_launched call and read by showRateDialog, so calling showRateDialog
     * before any app_launched leaves them null.
     */
    static private String APP_PNAME;
    static private String APP_TITLE;



    public static void app_launched(Context mContext, boolean overruled)
    {
        APP_PNAME = mContext.getPackageName();
        APP_TITLE = mContext.getResources().getString(R.string.app_name);

        SharedPreferences prefs = mContext.getSharedPreferences("RUBIC",
                Context.MODE_PRIVATE);


        // With overruled true the flag is ignored, so the counter still rises and the dialog shows
        // even after "No thanks".
        if (overruled || !prefs.getBoolean("NOTAGAIN", false)) {

            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("COUNT_LAUNCH", 0) + 1;
            editor.putLong("COUNT_LAUNCH", launch_count);

            // Prompt once enough launches have been counted
            if (overruled || launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // show() returns at once, so the buttons run after the commit below; that is why
                // "No thanks" commits its flag itself.
                showRateDialog(mContext, editor);
            }

            // commit() writes synchronously, so the new count is stored before this method
            // returns.
            editor.commit();
        }

    }

    /**
     * Builds a vertical layout of a message and three buttons and shows it; editor may be null, in
     * which case "No thanks" only closes the dialog.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);

        Resources resources =  mContext.getResources();
        String title = resources.getString(R.string.rate) + " " + APP_TITLE;
        dialog.setTitle(title);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(mContext.getResources().getColor(R.color.bck));

        String message = resources.getString(R.string.enjoyapp);
        // Puts the app title in place of the first "my_app_name" placeholder in the message text.
        message = message.replaceFirst("my_app_name", APP_TITLE);

        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.BLACK);
        tv.setText(message);
        tv.setWidth(300);
        tv.setPadding(4, 0, 4, 10);
        tv.setHeight(100);
        tv.setGravity(Gravity.CENTER);
        ll.addView(tv);

        Button rateButton = new Button(mContext);
        rateButton.setText(title);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the store's details page for this package through the market: scheme.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    // No store app on the device: the prompt just closes.
                }
                dialog.dismiss();
            }
        });
        ll.addView(rateButton);

        Button notNowButton = new Button(mContext);
        notNowButton.setText(resources.getString(R.string.notnow));
        notNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(notNowButton);

        Button noThanksButton = new Button(mContext);
        noThanksButton.setText(resources.getString(R.string.nothanks));
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("NOTAGAIN", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(noThanksButton);

        dialog.setContentView(ll);
        dialog.show();
    }
}
