/*
 * Builds the About screen from the aboutus layout and gives it a dark theme in code. onCreate
 * inflates the layout and hands off to initialize. initialize binds the views, sets up window
 * insets by API level, and gives the back button, the menu rows, the avatar and both panels each
 * their own AboutusClickListener. It then picks the display mode with the highest refresh rate,
 * overrides colors and card backgrounds, and fills in the app's version name. The logo carries a
 * transition name, and back navigation ends through finishAfterTransition rather than a plain
 * finish.
 */
package com.lorriLio.store;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import app.savedstate.BaseActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import insets.WindowInsetsListener;
import androidx.core.view.ViewCompat;

public class AboutusActivity extends BaseActivity {
    public final Intent browserIntent = new Intent();
    public final Intent mailIntent = new Intent();
    private final ArrayList<HashMap<String, Object>> socialLinksList = new ArrayList<>();
    public LinearLayout rootLayout;
    public ScrollView scrollView;
    public ImageView backButton;
    public LinearLayout headerLayout;
    public LinearLayout cardLayout;
    public LinearLayout secondCardLayout;
    public LinearLayout menuItemOne;
    public ImageView logoImage;
    public TextView titleText;
    public LinearLayout menuItemTwo;
    public LinearLayout menuItemThree;
    public LinearLayout menuItemFour;
    public LinearLayout menuItemFive;
    public LinearLayout menuItemSix;
    public LinearLayout menuItemSeven;
    public LinearLayout menuItemEight;
    public CircleImageView avatarImage;
    public TextView nameText;
    public TextView roleText;
    public ImageView iconOne;
    public TextView versionLabel;
    public TextView versionText;
    public ImageView iconTwo;
    public TextView labelTwo;
    public TextView valueTwo;
    public ImageView iconThree;
    public TextView labelThree;
    public TextView valueThree;
    public ImageView iconFour;
    public TextView labelFour;
    public TextView valueFour;
    public TextView labelFive;
    public TextView labelSix;
    public TextView labelSeven;
    public TextView labelEight;
    public TextView labelNine;
    public TextView valueNine;
    public LinearLayout panelOne;
    public LinearLayout panelTwo;
    public ImageView iconFive;
    public TextView labelTen;
    public TextView valueTen;
    public ImageView iconSix;
    public TextView labelEleven;
    public TextView valueEleven;
    public ChangelogFragment changelogFragment;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize runs, because every findViewById there searches
        // this content view. Without it the lookups return null and the first listener or color
        // call throws.
        setContentView(R.layout.aboutus);

        initialize(savedInstanceState);

    }
    /**
     * Runs once per creation from onCreate and never reads savedInstanceState. Views are bound
     * first because every later step uses these fields; an ID absent from the layout shows up as a
     * NullPointerException at its first use below.
     */
    private void initialize(Bundle savedInstanceState) {
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        backButton = (ImageView) findViewById(R.id.backButton);
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        cardLayout = (LinearLayout) findViewById(R.id.cardLayout);
        secondCardLayout = (LinearLayout) findViewById(R.id.secondCardLayout);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.topLayout);
        LinearLayout menuItemsCard = (LinearLayout) findViewById(R.id.menuItemsCard);
        logoImage = (ImageView) findViewById(R.id.logoImage);
        titleText = (TextView) findViewById(R.id.titleText);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        LinearLayout menuListLayout = (LinearLayout) findViewById(R.id.menuListLayout);
        LinearLayout secondMenuListLayout = (LinearLayout) findViewById(R.id.secondMenuListLayout);
        menuItemOne = (LinearLayout) findViewById(R.id.menuItemOne);
        menuItemTwo = (LinearLayout) findViewById(R.id.menuItemTwo);
        menuItemThree = (LinearLayout) findViewById(R.id.menuItemThree);
        menuItemFour = (LinearLayout) findViewById(R.id.menuItemFour);
        menuItemFive = (LinearLayout) findViewById(R.id.menuItemFive);
        menuItemSix = (LinearLayout) findViewById(R.id.menuItemSix);
        menuItemSeven = (LinearLayout) findViewById(R.id.menuItemSeven);
        menuItemEight = (LinearLayout) findViewById(R.id.menuItemEight);
        LinearLayout profileCard = (LinearLayout) findViewById(R.id.profileCard);
        avatarImage = (CircleImageView) findViewById(R.id.avatarImage);
        nameText = (TextView) findViewById(R.id.nameText);
        LinearLayout nameVerifiedLayout = (LinearLayout) findViewById(R.id.nameVerifiedLayout);
        roleText = (TextView) findViewById(R.id.roleText);
        iconOne = (ImageView) findViewById(R.id.iconOne);
        LinearLayout menuItem1LeftLayout = (LinearLayout) findViewById(R.id.menuItem1LeftLayout);
        versionLabel = (TextView) findViewById(R.id.versionLabel);
        versionText = (TextView) findViewById(R.id.versionText);
        iconTwo = (ImageView) findViewById(R.id.iconTwo);
        LinearLayout menuItem2LeftLayout = (LinearLayout) findViewById(R.id.menuItem2LeftLayout);
        labelTwo = (TextView) findViewById(R.id.labelTwo);
        valueTwo = (TextView) findViewById(R.id.valueTwo);
        iconThree = (ImageView) findViewById(R.id.iconThree);
        LinearLayout menuItem3LeftLayout = (LinearLayout) findViewById(R.id.menuItem3LeftLayout);
        labelThree = (TextView) findViewById(R.id.labelThree);
        valueThree = (TextView) findViewById(R.id.valueThree);
        iconFour = (ImageView) findViewById(R.id.iconFour);
        LinearLayout menuItem4LeftLayout = (LinearLayout) findViewById(R.id.menuItem4LeftLayout);
        labelFour = (TextView) findViewById(R.id.labelFour);
        valueFour = (TextView) findViewById(R.id.valueFour);
        ImageView chevronIcon2 = (ImageView) findViewById(R.id.chevronIcon2);
        LinearLayout menuItem5LeftLayout = (LinearLayout) findViewById(R.id.menuItem5LeftLayout);
        labelFive = (TextView) findViewById(R.id.labelFive);
        ImageView chevronIcon3 = (ImageView) findViewById(R.id.chevronIcon3);
        LinearLayout menuItem6LeftLayout = (LinearLayout) findViewById(R.id.menuItem6LeftLayout);
        labelSix = (TextView) findViewById(R.id.labelSix);
        ImageView chevronIcon4 = (ImageView) findViewById(R.id.chevronIcon4);
        LinearLayout menuItem7LeftLayout = (LinearLayout) findViewById(R.id.menuItem7LeftLayout);
        labelSeven = (TextView) findViewById(R.id.labelSeven);
        ImageView chevronIcon5 = (ImageView) findViewById(R.id.chevronIcon5);
        LinearLayout menuItem8LeftLayout = (LinearLayout) findViewById(R.id.menuItem8LeftLayout);
        labelEight = (TextView) findViewById(R.id.labelEight);
        ImageView chevronIcon6 = (ImageView) findViewById(R.id.chevronIcon6);
        LinearLayout menuItem9LeftLayout = (LinearLayout) findViewById(R.id.menuItem9LeftLayout);
        labelNine = (TextView) findViewById(R.id.labelNine);
        valueNine = (TextView) findViewById(R.id.valueNine);
        panelOne = (LinearLayout) findViewById(R.id.panelOne);
        panelTwo = (LinearLayout) findViewById(R.id.panelTwo);
        iconFive = (ImageView) findViewById(R.id.iconFive);
        LinearLayout menuItem10LeftLayout = (LinearLayout) findViewById(R.id.menuItem10LeftLayout);
        labelTen = (TextView) findViewById(R.id.labelTen);
        valueTen = (TextView) findViewById(R.id.valueTen);
        iconSix = (ImageView) findViewById(R.id.iconSix);
        LinearLayout menuItem11LeftLayout = (LinearLayout) findViewById(R.id.menuItem11LeftLayout);
        labelEleven = (TextView) findViewById(R.id.labelEleven);
        valueEleven = (TextView) findViewById(R.id.valueEleven);

        // Handling window insets for modern Android versions (API 35+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // With decor fitting turned off, the content draws under the status and navigation
            // bars. The insets listener set on the content view is then the only place that can
            // keep views clear of them.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            View mainView = findViewById(android.R.id.content);
            // findViewById on android.R.id.content can return null, so the listener is attached
            // only when the content view exists.
            if (mainView != null) {
                WindowInsetsListener insetsListener = new WindowInsetsListener(this, 2);
                ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);
            }
        } else {
            // Below API 35 the system keeps the content inside the bars, and no insets listener is
            // installed.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        }


        // Every listener gets this activity plus a number, and the number is the only thing that
        // tells them apart. Give any new clickable view a number not already used here; 0 through
        // 11 are taken.
        backButton.setOnClickListener(new AboutusClickListener(this, 3));
        menuItemOne.setOnClickListener(new AboutusClickListener(this, 4));
        menuItemTwo.setOnClickListener(new AboutusClickListener(this, 5));
        menuItemThree.setOnClickListener(new AboutusClickListener(this, 6));
        menuItemFour.setOnClickListener(new AboutusClickListener(this, 7));
        menuItemFive.setOnClickListener(new AboutusClickListener(this, 8));
        menuItemSix.setOnClickListener(new AboutusClickListener(this, 9));
        menuItemSeven.setOnClickListener(new AboutusClickListener(this, 10));
        menuItemEight.setOnClickListener(new AboutusClickListener(this, 11));
        avatarImage.setOnClickListener(new AboutusClickListener(this, 0));
        panelOne.setOnClickListener(new AboutusClickListener(this, 1));
        panelTwo.setOnClickListener(new AboutusClickListener(this, 2));


        FirebaseApp.initializeApp(this);
            /*Picks the supported display mode with the highest refresh rate (at least 60Hz) at startup*/
            Display display = getWindowManager().getDefaultDisplay();
            // Two passes: the first finds the highest refresh rate, and the second takes the ID of
            // the first mode with exactly that rate. With modes at 60, 90 and 120 Hz, the maximum
            // becomes 120 and the 120 Hz mode is chosen.
            Display.Mode[] modes = display.getSupportedModes();
            // Starting at 60 means a rate wins only by reaching at least 60. If every mode runs
            // below 60, no mode matches in the second pass and the ID stays 0, which asks for no
            // particular mode.
            float maxRefreshRate = 60f;
            for (Display.Mode mode : modes) {
                if (mode.getRefreshRate() > maxRefreshRate) {
                    maxRefreshRate = mode.getRefreshRate();
                }
            }

            WindowManager.LayoutParams params = getWindow().getAttributes();
            int preferredModeId = 0;
            for (Display.Mode mode : modes) {
                // Exact float comparison holds here because maxRefreshRate was copied from
                // getRefreshRate of one of these same modes.
                if (mode.getRefreshRate() == maxRefreshRate) {
                    preferredModeId = mode.getModeId();
                    break;
                }
            }
            // setAttributes hands the edited params back to the window so the preferred mode takes
            // effect.
            params.preferredDisplayModeId = preferredModeId;
            getWindow().setAttributes(params);

            // The name lets the logo take part in a shared-element transition, which
            // finishAfterTransition in onBackPressed can play in reverse.
            logoImage .setTransitionName("About");
            removeScrollBars(scrollView);

        // Status bar color tweaks for built-in dark theme
            Window window = getWindow();
// Clear translucent flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// Make system bars update correctly
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// Set status bar color to near-black
            window.setStatusBarColor(0xFF141414);

        // Each icon gets an all-white tint so it shows against the 0xFF141414 backgrounds set
        // below.
        tintIcon(backButton);
        tintIcon(iconOne);
        tintIcon(iconThree);
        tintIcon(iconTwo);
        tintIcon(iconFour);
        tintIcon(iconFive);
        tintIcon(iconSix);
        // These white text colors, like the backgrounds below, replace whatever the layout
        // declared, because they run after setContentView.
        titleText.setTextColor(0xFFFFFFFF);
        nameText.setTextColor(0xFFFFFFFF);
        roleText.setTextColor(0xFFFFFFFF);
        versionLabel.setTextColor(0xFFFFFFFF);
        versionText.setTextColor(0xFFFFFFFF);
        labelTwo.setTextColor(0xFFFFFFFF);
        valueTwo.setTextColor(0xFFFFFFFF);
        labelThree.setTextColor(0xFFFFFFFF);
        valueThree.setTextColor(0xFFFFFFFF);
        labelFour.setTextColor(0xFFFFFFFF);
        valueFour.setTextColor(0xFFFFFFFF);
        labelFive.setTextColor(0xFFFFFFFF);
        labelSix.setTextColor(0xFFFFFFFF);
        labelSeven.setTextColor(0xFFFFFFFF);
        labelEight.setTextColor(0xFFFFFFFF);
        labelNine.setTextColor(0xFFFFFFFF);
        valueNine.setTextColor(0xFFFFFFFF);
        labelTen.setTextColor(0xFFFFFFFF);
        valueTen.setTextColor(0xFFFFFFFF);
        labelEleven.setTextColor(0xFFFFFFFF);
        valueEleven.setTextColor(0xFFFFFFFF);
        // This is the same near-black as the status bar, so the bar and the page read as one
        // surface.
        rootLayout.setBackgroundColor(0xFF141414);
        headerLayout.setBackgroundColor(0xFF141414);
        scrollView.setBackgroundColor(0xFF141414);

        // Each card gets its own GradientDrawable because views sharing one drawable instance also
        // share its state. Corner radius and stroke width are in pixels, so the 9 and 2 here look
        // thinner on denser screens.
        GradientDrawable card = new GradientDrawable();
        card.setColor(android.graphics.Color.parseColor("#141414"));
        card.setCornerRadius(9f);
        card.setStroke(2, Color.WHITE);
        cardLayout.setBackground(card);

        GradientDrawable secondCard = new GradientDrawable();
        secondCard.setColor(android.graphics.Color.parseColor("#141414"));
        secondCard.setCornerRadius(9f);
        secondCard.setStroke(2, Color.WHITE);
        secondCardLayout.setBackground(secondCard);

        // setElevation also takes pixels, so this is 8 px of shadow depth, not 8 dp.
        avatarImage.setElevation(8);

        // Fetch app version name from PackageManager
        try {
            // Looks up this app's own package with no extra flags. If the lookup fails, the stack
            // trace is printed and versionText keeps the text from the layout.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionText.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the scroll indicators are hidden; the view still scrolls. Any View is accepted, not
     * just the ScrollView passed in during setup.
     */
    public void removeScrollBars(final View view) {
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public final void onBackPressed() {
        // Back finishes after the shared-element transition instead of the default finish.
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * The first state, with a negated attribute, matches when the view is not pressed, and the
     * second matches when it is. Both map to white, so the icon stays white while tapped. A new
     * ColorStateList is built on every call.
     */
    public final void tintIcon(ImageView icon) {
        icon.setImageTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                },
                new int[]{
                        Color.parseColor("#FFFFFF"),
                        Color.parseColor("#FFFFFF")
                }
        ));
    }

}
