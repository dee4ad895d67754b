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

/**
 * One row per changelog entry. Each entry must be a map with Version, New and BugFix keys; a
 * missing key throws NullPointerException on toString.
 */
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
    public Object getItem(int p1) {
        // Reads from items, while getView reads fragment.changelog. ChangelogFragment passes the
        // same list as both.
        return (HashMap)items.get(p1);
    }

    @Override
    public long getItemId(int p1) {
        return (long)(int)p1;
    }

    @Override
    public View getView(int p1, View p2, ViewGroup p3) {
        final ChangelogFragment c = fragment;
        final LayoutInflater inflater = c.getActivity().getLayoutInflater();
        View r = p2;
        if (r == null) {
            // Inflated without a parent, so layout params on the row's root element are not
            // applied.
            r = inflater.inflate(R.layout.changelog, null);
        };
        LinearLayout box = r.findViewById(R.id.contentBox);
        TextView releaseText = r.findViewById(R.id.versiontext);
        TextView newText = r.findViewById(R.id.newtext);
        TextView newLabel = r.findViewById(R.id.newi);
        TextView bugText = r.findViewById(R.id.bugs);
        TextView bugLabel = r.findViewById(R.id.bugi);

        GradientDrawable shape = new GradientDrawable();
        // The radius is in pixels, not dp, so the rounding looks smaller on dense screens.
        shape.setCornerRadius(30);
        shape.setColor(Color.TRANSPARENT);
        box.setBackground(shape);

        releaseText.setText("V-".concat(((HashMap) c.changelog.get(p1)).get("Version").toString()));

        // Substring test, case-sensitive: "Null" and also "Fixed Null label" hide the section, but
        // "null" does not.
        if (((HashMap) c.changelog.get(p1)).get("New").toString().contains("Null")) {
            newText.setVisibility(View.GONE);
            newLabel.setVisibility(View.GONE);
        }else{
            newText.setText(((HashMap) c.changelog.get(p1)).get("New").toString());
            newText.setVisibility(View.VISIBLE);
            newLabel.setVisibility(View.VISIBLE);
        };

        if (((HashMap) c.changelog.get(p1)).get("BugFix").toString().contains("Null")) {
            bugText.setVisibility(View.GONE);
            bugLabel.setVisibility(View.GONE);
            // The early return skips setText, so a recycled row keeps its old bug text, hidden.
            return r;
        }else{
            bugText.setVisibility(View.VISIBLE);
            bugLabel.setVisibility(View.VISIBLE);
        };
        bugText.setText(((HashMap) c.changelog.get(p1)).get("BugFix").toString());
        return r;
    }
}
