/*
 * Fills changelog list rows, showing each entry's version and hiding the new-features or bug-fix
 * section when its text contains "Null". Count and getItem use the list given to the constructor,
 * but getView reads the fragment's changelog field, so the two must be the same list, which
 * ChangelogFragment arranges by passing its own changelog.
 */
package com.lorriLio.store;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChangelogAdapter extends BaseAdapter {

    private final ChangelogFragment fragment;
    private final ArrayList items;

    public ChangelogAdapter(ChangelogFragment fragment ,ArrayList items){
        this.fragment = fragment;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View row = convertView;
        // A recycled row is reused as is; both visibility branches below reset their views, so
        // hidden or shown state does not carry over from the previous entry.
        if (row == null) {
            row = inflater.inflate(R.layout.changelog, null);
        };
        LinearLayout box = row.findViewById(R.id.contentBox);
        TextView releaseText = row.findViewById(R.id.versiontext);
        TextView newText = row.findViewById(R.id.newtext);
        TextView newLabel = row.findViewById(R.id.newi);
        TextView bugText = row.findViewById(R.id.bugs);
        TextView bugLabel = row.findViewById(R.id.bugi);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(30);
        shape.setColor(Color.TRANSPARENT);
        box.setBackground(shape);

        // Each entry is a map whose Version, New and BugFix values are read with toString, so a
        // missing key throws here; a Version of 1.2 shows as "V-1.2".
        releaseText.setText("V-".concat(((HashMap) fragment.changelog.get(position)).get("Version").toString()));

        // Any text containing "Null" hides the section, not only an exact match: "Null" hides it,
        // while "Fixed crash" shows it.
        if (((HashMap) fragment.changelog.get(position)).get("New").toString().contains("Null")) {
            newText.setVisibility(View.GONE);
            newLabel.setVisibility(View.GONE);
        }else{
            newText.setText(((HashMap) fragment.changelog.get(position)).get("New").toString());
            newText.setVisibility(View.VISIBLE);
            newLabel.setVisibility(View.VISIBLE);
        };

        if (((HashMap) fragment.changelog.get(position)).get("BugFix").toString().contains("Null")) {
            bugText.setVisibility(View.GONE);
            bugLabel.setVisibility(View.GONE);
            // Returning early skips setting the bug text, so a recycled row keeps its old text,
            // but that view is hidden.
            return row;
        }else{
            bugText.setVisibility(View.VISIBLE);
            bugLabel.setVisibility(View.VISIBLE);
        };
        bugText.setText(((HashMap) fragment.changelog.get(position)).get("BugFix").toString());
        return row;
    }
}
