package com.fenvitra;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenvitra.desktop.CustomViews.DesktopView;
import com.fenvitra.desktop.DB.ViewItemDB;
import com.fenvitra.model.Attributes;

/** The home screen: a full-screen desktop of apps, folders, system items and widgets. */
public class MainActivity extends Activity {
    private DesktopView desktopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the layout inflates, so that ViewItemDB's static helper and context are
        // set when the desktop loads its items.
        ViewItemDB.open(this);
        // DesktopView lays itself out on the first start only; later starts show the stored desktop.
        boolean laidOutBefore = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isInitialized", false);
        setContentView(R.layout.activity_main);
        desktopView = findViewById(R.id.desktop);
        desktopView.adsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weather_live);
        if (laidOutBefore) {
            // Runs once the view has been laid out and has its size.
            desktopView.post(new Runnable() {
                @Override
                public void run() {
                    desktopView.refreshAppGrid();
                }
            });
        }
    }

    /**
     * Opens a tapped item: an app starts, or opens its url or store page when it is not installed;
     * any other item starts the intent action that its pkg holds.
     */
    public void onItemClickListener(Attributes attributes, String time) {
        Intent intent;
        // For an item that is not an app, pkg holds an intent action, such as
        // Settings.ACTION_SETTINGS for the Control Panel.
        if (!attributes.isApp) {
            intent = new Intent(attributes.pkg);
        } else if (isInstalled(attributes.pkg)) {
            // infoName picks the exact activity, which tells apart the entries of an app with more
            // than one launcher activity.
            if (attributes.infoName != null) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(attributes.pkg, attributes.infoName));
            } else {
                intent = getPackageManager().getLaunchIntentForPackage(attributes.pkg);
            }
        } else if (attributes.url != null && !attributes.url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attributes.url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + attributes.pkg));
        }
        // NEW_TASK starts the target in its own task rather than in the home screen's task.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; only that
     * case gives false.
     */
    private boolean isInstalled(String pkg) {
        try {
            getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
