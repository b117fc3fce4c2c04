/*
 * Builds the panel content in code: a fixed-height header above a ListView that takes the
 * remaining height. The header is a RelativeLayout that places the keyword at top left, section
 * and location stacked at top right, and a separator with instructions centered along the bottom.
 * Every text view starts with placeholder text and hidden. Each setter shows its view for non-null
 * text and hides it for null, and setListAdapter does the same for the list. The header is exposed
 * through getHeaderView so the enclosing layout can use it as the drag handle.
 */
package com.lornelix.mapsdk.map;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class InformationBarView extends LinearLayout {

    private static final int SECTION_TEXT_SIZE = 22;
    private static final int LOCATION_TEXT_SIZE = 18;
    private static final int KEYWORD_TEXT_SIZE = 22;
    private static final int INSTRUCTIONS_TEXT_SIZE = 18;
    private static final int HEADER_BACKGROUND_COLOR = -658188; // Color.rgb(245, 244, 244)
    private static final int SEPARATOR_COLOR = -2631978; // Color.rgb(215, 214, 214)
    private static final int TEXT_COLOR = -13421773; // Color.rgb(51, 51, 51)
    private static final int HEADER_PADDING = 5;

    /**
     * Header height in dips; InformationBarLayout uses the same value for the collapsed panel
     * height.
     */
    public static final int HEADER_HEIGHT = 105;

    private TextView section;
    private TextView location;
    private TextView keyword;
    private TextView instructions;
    private ListView listView;
    private ViewGroup header;

    public InformationBarView(Context context) {
        this(context, null);
    }

    public InformationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        header = createHeader();
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dipToPixels(HEADER_HEIGHT)));

        listView = createListView();
        // A height of 0 with weight 1 makes the list fill whatever space the header leaves.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private int dipToPixels(float dips) {
        // Truncates toward zero: 105 dips at density 1.5 gives 157.5, which is returned as 157.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getContext().getResources().getDisplayMetrics());
        return px;
    }

    private ViewGroup createHeader() {
        RelativeLayout header = new RelativeLayout(getContext());
        header.setBackgroundColor(HEADER_BACKGROUND_COLOR);
        int padding = dipToPixels(HEADER_PADDING);
        header.setPadding(padding, padding, padding, padding);

        // The display width caps the text widths below; it is read once at construction, so a
        // later change in width doesn't resize them.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        LinearLayout subLayout = new LinearLayout(getContext());
        // Needs an id so the keyword's LEFT_OF rule can refer to this column.
        subLayout.setId(View.generateViewId());
        subLayout.setOrientation(VERTICAL);

        section = new TextView(getContext());
        section.setText("Snacks");
        section.setVisibility(GONE);
        section.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SECTION_TEXT_SIZE);
        section.setTextColor(TEXT_COLOR);
        section.setSingleLine();
        section.setEllipsize(TextUtils.TruncateAt.END);
        // Capped at half the display width, on one line, with an end ellipsis for text that
        // overflows.
        section.setMaxWidth((int) (display.getWidth() * 0.50f));
        section.setGravity(Gravity.RIGHT);
        subLayout.addView(section);

        location = new TextView(getContext());
        location.setText("Aisle 1");
        location.setVisibility(GONE);
        location.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LOCATION_TEXT_SIZE);
        location.setTextColor(TEXT_COLOR);
        location.setSingleLine();
        location.setEllipsize(TextUtils.TruncateAt.END);
        location.setMaxWidth((int) (display.getWidth() * 0.50f));
        location.setGravity(Gravity.RIGHT);
        subLayout.addView(location);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(subLayout, lp);

        keyword = new TextView(getContext());
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Anchored left and kept to the left of the right column, so a long keyword is ellipsized
        // instead of overlapping section and location.
        lp.addRule(RelativeLayout.LEFT_OF, subLayout.getId());
        keyword.setText("Cereal");
        keyword.setVisibility(GONE);
        keyword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, KEYWORD_TEXT_SIZE);
        keyword.setTextColor(TEXT_COLOR);
        keyword.setSingleLine();
        keyword.setEllipsize(TextUtils.TruncateAt.END);
        keyword.setMaxWidth((int) (display.getWidth() * 0.50f));
        header.addView(keyword, lp);

        // Reuses the variable for a second, bottom block; the first column keeps its generated id.
        subLayout = new LinearLayout(getContext());
        subLayout.setOrientation(VERTICAL);

        LinearLayout separator = new LinearLayout(getContext());
        separator.setBackgroundColor(SEPARATOR_COLOR);
        // A one-dip line across the full width of the block.
        subLayout.addView(separator, LayoutParams.MATCH_PARENT, dipToPixels(1));

        instructions = new TextView(getContext());
        instructions.setText("Slide up for items");
        instructions.setVisibility(GONE);
        instructions.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INSTRUCTIONS_TEXT_SIZE);
        instructions.setTextColor(TEXT_COLOR);
        instructions.setGravity(Gravity.CENTER_HORIZONTAL);
        instructions.setPadding(0, padding, 0, 0);
        subLayout.addView(instructions, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The bottom block is 60% of the display width, centered horizontally.
        lp = new RelativeLayout.LayoutParams((int) (display.getWidth() * 0.60f), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        header.addView(subLayout, lp);

        return header;
    }

    private ListView createListView() {
        ListView listView = new ListView(getContext());
        return listView;
    }

    /**
     * Null hides the keyword; any other value, an empty one included, shows it.
     */
    public void setKeyword(CharSequence keywordText) {
        if (keywordText != null) {
            keyword.setText(keywordText);
            keyword.setVisibility(VISIBLE);
        } else
            keyword.setVisibility(GONE);
    }

    public void setLocation(CharSequence locationText) {
        if (locationText != null) {
            location.setText(locationText);
            location.setVisibility(VISIBLE);
        } else
            location.setVisibility(GONE);
    }

    public void setSection(CharSequence sectionText) {
        if (sectionText != null) {
            section.setText(sectionText);
            section.setVisibility(VISIBLE);
        } else
            section.setVisibility(GONE);
    }

    public void setInstructions(CharSequence instructionsText) {
        if (instructionsText != null) {
            instructions.setText(instructionsText);
            instructions.setVisibility(VISIBLE);
        } else
            instructions.setVisibility(GONE);
    }

    public void setListAdapter(ListAdapter adapter) {
        if (adapter != null) {
            listView.setVisibility(VISIBLE);
            // Skips setAdapter when an equal adapter is already bound, so repeated updates don't
            // rebind the list.
            if (!adapter.equals(listView.getAdapter()))
                listView.setAdapter(adapter);
        } else
            listView.setVisibility(GONE);
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Package-private; InformationBarLayout uses it as the drag view.
     */
    View getHeaderView() {
        return header;
    }
}
