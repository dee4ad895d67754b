/*
 * Shows the changelog as a dialog: onCreateView builds the layout and wires the close button, and
 * onStart reads Changelog.json from the assets, parses it with Gson into a list of maps and hands
 * that list to ChangelogAdapter. Because loading sits in onStart, it runs again each time the
 * dialog starts, replacing both the list and the adapter. An exception while opening or parsing
 * dismisses the dialog and shows a toast.
 */
package com.lorriLio.store;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import util.MessageUtils;

public class ChangelogFragment extends DialogFragment {
    public ImageView closeButton;
    public ListView listView;
    /**
     * Starts empty and is replaced in onStart; ChangelogAdapter reads entries from this field, so
     * it must stay the same list that was passed to the adapter.
     */
    public ArrayList changelog = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container ,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.changelog2 ,container ,false);
        LinearLayout header = view.findViewById(R.id.contentBox);
        LinearLayout divider = view.findViewById(R.id.limiter);
        LinearLayout content = view.findViewById(R.id.contentBox2);
        LinearLayout main = view.findViewById(R.id.contentBox3);
        closeButton = view.findViewById(R.id.closeButton);
        TextView nameTag = view.findViewById(R.id.nametag);
        listView = view.findViewById(R.id.listview);

        // Kind 0 makes the listener cast this fragment and dismiss it.
        closeButton.setOnClickListener(new DismissClickListener(this ,0));
        FirebaseApp.initializeApp(getContext());
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        // The tint is white for both the unpressed and pressed states, so pressing the button does
        // not change its color.
        closeButton.setImageTintList(new ColorStateList(new int[][]{{-android.R.attr.state_pressed} ,{android.R.attr.state_pressed}}, new int[]{Color.parseColor("#FFFFFF"),Color.parseColor("#FFFFFF")}));

        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
           try {
                InputStream inputStream = getContext().getAssets().open("Changelog.json");
                com.google.gson.Gson parser = new com.google.gson.Gson();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                // Copies the asset into memory in chunks of at most 1024 bytes until read returns
                // -1; for example, a 2500-byte file could take reads of 1024, 1024 and 452 bytes.
                byte[] data = new byte[1024];
                int bytesRead;
                try{
                    while ((bytesRead = inputStream.read(data)) != -1) {
                        buffer.write(data, 0, bytesRead);
                    }
                    buffer.close();
                    inputStream.close();
                }catch (IOException e){
                }
                // buffer.toString decodes with the platform default charset, and the type token
                // makes Gson build a list of HashMap entries rather than a generic object.
                changelog = (ArrayList) parser.fromJson(buffer.toString(), (new ChangelogTypeToken()).getType());
                listView.setAdapter(new ChangelogAdapter(ChangelogFragment.this, changelog));
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                // Also reached when the asset is missing, because open throws before anything is
                // parsed, and when Gson rejects malformed JSON.
                this.dismiss();
                MessageUtils.showToast(getContext().getApplicationContext(), "Failed To Fetch Changelog");
            }
    }
}
