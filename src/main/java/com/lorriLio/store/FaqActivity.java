/*
 * Sets up the FAQ screen. It binds the views, handles system bars per SDK level, and gives the
 * tutorial card and two item rows FaqClickListener modes 0 to 2. It requests the display mode with
 * the highest refresh rate. Then it parses the config JSON held by the ConfigManager singleton and
 * loads the tutorial thumbnail from the third entry with Glide. On Back, the tutorial card and
 * title are hidden before the transition-aware finish.
 */
package com.lorriLio.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.savedstate.BaseActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import androidx.core.view.WindowCompat;
import insets.WindowInsetsListener;
import com.google.gson.Gson;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public class FaqActivity extends BaseActivity {

   public ImageView firstItemIcon;
   public TextView firstItemTitle;
   public LinearLayout firstItemLayout;
   public LinearLayout secondItemLayout;
   public ImageView secondItemIcon;
   public TextView secondItemTitle;
   public ImageView tutorialThumb;
   public CardView tutorialCard;
   public TextView tutorialText;
   /**
    * Replaced in onCreate by the parsed config list, a list of maps indexed by position.
    */
   public ArrayList tutorialData = new ArrayList();
   public ConfigManager configManager;
   public final Intent linkIntent = new Intent();
   public ScrollView scrollView;
   public LinearLayout contentLayout;

   @Override
   public final void onBackPressed() {
      // Both views are hidden before finishAfterTransition, so the return transition runs without
      // them.
      this.tutorialCard.setVisibility(View.INVISIBLE);
      this.tutorialText.setVisibility(View.INVISIBLE);
      ActivityCompat.finishAfterTransition(this);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // Stays 0 when no mode matches the chosen rate. For preferredDisplayModeId, 0 means no
      // preference.
      int preferredModeId = 0;
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_faq);
      this.scrollView = (ScrollView)this.findViewById(R.id.faq_scrollview);
      this.contentLayout = (LinearLayout)this.findViewById(R.id.faq_main_container);
      this.tutorialText = (TextView)this.findViewById(R.id.faq_tutorial_title);
      this.tutorialCard = (CardView)this.findViewById(R.id.faq_tutorial_card);
      TextView tutorialSubtitle = (TextView)this.findViewById(R.id.faq_tutorial_subtitle);
      LinearLayout headerLayout = (LinearLayout)this.findViewById(R.id.faq_header_layout);
      LinearLayout tutorialLayout = (LinearLayout)this.findViewById(R.id.faq_tutorial_layout);
      this.tutorialThumb = (ImageView)this.findViewById(R.id.faq_tutorial_image_placeholder);
      this.firstItemLayout = (LinearLayout)this.findViewById(R.id.faq_first_item_layout);
      this.firstItemTitle = (TextView)this.findViewById(R.id.faq_first_item_title);
      TextView firstItemSubtitle = (TextView)this.findViewById(R.id.faq_first_item_sub_title);
      this.firstItemIcon = (ImageView)this.findViewById(R.id.faq_first_item_icon_image);
      this.secondItemLayout = (LinearLayout)this.findViewById(R.id.faq_second_item_layout);
      this.secondItemTitle = (TextView)this.findViewById(R.id.faq_second_item_title);
      TextView secondItemSubtitle = (TextView)this.findViewById(R.id.faq_second_item_sub_title);
      this.secondItemIcon = (ImageView)this.findViewById(R.id.faq_second_item_icon_image);
      // SDK 35 and up draws behind the system bars and attaches an insets listener to the content
      // view. Older versions fit the content inside them.
      if (Build.VERSION.SDK_INT >= 35) {
         WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
         View contentView = this.findViewById(android.R.id.content);
         if (contentView != null) {
            WindowInsetsListener insetsListener = new WindowInsetsListener(this, 4);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsListener);
         }
      } else {
         WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);
      }

      this.tutorialCard.setOnClickListener(new FaqClickListener(this, 0));
      this.firstItemLayout.setOnClickListener(new FaqClickListener(this, 1));
      this.secondItemLayout.setOnClickListener(new FaqClickListener(this, 2));
      FirebaseApp.initializeApp(this);
      Display display = this.getWindowManager().getDefaultDisplay();
      Display.Mode[] supportedModes = display.getSupportedModes();
      // Starts at 60, so only faster modes raise it. For modes at 60 and 120 Hz it ends at 120.
      // When every mode is under 60, it stays 60.
      float maxRefreshRate = 60.0F;

      for (Display.Mode mode : supportedModes) {
         if (mode.getRefreshRate() > maxRefreshRate) {
            maxRefreshRate = mode.getRefreshRate();
         }
      }

      WindowManager.LayoutParams params = this.getWindow().getAttributes();

      // Several modes can share a rate at different resolutions, and the first one in the array
      // wins. If all modes run at, say, 59.94 Hz, none equals 60, and the id stays 0.
      for (Display.Mode mode : supportedModes) {
         if (mode.getRefreshRate() == maxRefreshRate) {
            preferredModeId = mode.getModeId();
            break;
         }
      }

      params.preferredDisplayModeId = preferredModeId;
      this.getWindow().setAttributes(params);
      this.configManager = ConfigManager.getInstance(this);
      // The config must be a JSON array of objects. The next line needs at least three entries and
      // a TutoThumb key in the third, or onCreate throws.
      this.tutorialData = (ArrayList)(new Gson()).fromJson(this.configManager.configJson, (new ListOfMapsTypeToken()).getType());
      Glide.with(this.getApplicationContext()).load(Uri.parse(((HashMap)this.tutorialData.get(2)).get("TutoThumb").toString())).into(this.tutorialThumb);
      // The second item's title starts hidden.
      this.secondItemTitle.setVisibility(View.GONE);
   }

   /**
    * Requires a LinearLayout and always uses a 250 ms AutoTransition. Only layout changes made in
    * the same frame after this call are animated.
    */
   public final void animateLayout(View layout, double duration) {
      LinearLayout linearLayout = (LinearLayout)layout;
      TransitionSet transition = new AutoTransition();
      transition.setDuration(250L);
      TransitionManager.beginDelayedTransition(linearLayout, transition);
   }
}
