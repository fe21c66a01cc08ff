/*
 * Single-line search field with a tinted search icon on the left and a clear icon on the right
 * whenever it holds text; a tap at the right edge empties it. Each text change and each Done
 * action goes to the single QueryTextListener set through setOnQueryTextListener, and text is cut
 * to MAX_LENGTH characters. All of this is wired in setup, which every constructor calls.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.garrotor.droid.core.R;

public class WDTSearchView extends AppCompatEditText {

    /**
     * setOnQueryTextListener replaces this listener and clearQueryListener sets it to null, after
     * which events are not reported.
     */
    private QueryTextListener queryListener;

    private static final int BACKGROUND_RES = R.drawable.wdt_search_view_background;

    /**
     * Sizes are in dp and converted to pixels in setup; at a density of 2.0, 20 dp becomes 40 px.
     */
    private static final int ICON_SIZE = 20;

    private static final int CLEAR_ICON_SIZE = 20;

    private static final int TEXT_SIZE = 20;

    private static final int COLOR_BLACK = Color.BLACK, COLOR_HINT_GRAY = Color.LTGRAY, COLOR_ICON_GRAY = Color.GRAY;

    /**
     * Longer text is cut back in afterTextChanged.
     */
    private static final int MAX_LENGTH = 100;

    public interface QueryTextListener {

        void onQueryTextChange(String newText);

        void onQueryTextSubmit(String query);
    }

    /**
     * Sets up appearance, icons and listeners
     */
    private void setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(getResources().getDrawable(BACKGROUND_RES, getContext().getTheme()));
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), BACKGROUND_RES));
        }
        setSingleLine();
        setTextColor(COLOR_BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);

        setImeOptions(EditorInfo.IME_ACTION_DONE);

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on Done only; returning false leaves the editor's default handling of
                // the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (queryListener != null) {
                        queryListener.onQueryTextSubmit(v.getText().toString());
                    }
                }
                return false;
            }
        });

        Drawable clearIcon, searchIcon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clearIcon = getResources().getDrawable(R.drawable.pp_ic_tab_nothanks_unselected, getContext().getTheme());
        } else {
            clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.pp_ic_tab_nothanks_unselected);
        }
        if (clearIcon != null) {
            clearIcon.setColorFilter(COLOR_HINT_GRAY, PorterDuff.Mode.SRC_ATOP);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchIcon = getResources().getDrawable(R.drawable.ic_header_search, getContext().getTheme());
        } else {
            searchIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_header_search);
        }
        if (searchIcon != null) {
            searchIcon.setColorFilter(COLOR_ICON_GRAY, PorterDuff.Mode.SRC_ATOP);
        }

        // Setting icons sizes

        int iconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE, getResources().getDisplayMetrics());
        int clearIconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CLEAR_ICON_SIZE, getResources().getDisplayMetrics());

        // setCompoundDrawables draws each icon at the bounds it already has, so bounds are set
        // before any icon is shown.
        searchIcon.setBounds(0, 0, iconSizePx, iconSizePx);
        clearIcon.setBounds(0, 0, clearIconSizePx, clearIconSizePx);

        // Only the search icon shows at first; the clear icon appears with the first text change.
        setCompoundDrawables(searchIcon, null, null, null);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right drawable, present only while the field holds text.
                if (getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit area is the icon's intrinsic width inside the right padding, not its 20
                // dp bounds; clearing also fires onTextChanged, which reports an empty query.
                if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    setText("");
                    setCompoundDrawables(searchIcon, null, null, null);
                }
                // Returning false lets the field's own touch handling still run.
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Recomputed on every change so the clear icon tracks whether any text remains.
                Drawable rightD = getText().length() == 0 ? null : clearIcon;
                setCompoundDrawables(searchIcon, null, rightD, null);

                if (queryListener != null) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText re-enters this watcher, so the listener sees the truncated text as well,
                // and the second pass is at MAX_LENGTH and stops; pasting 120 characters reports
                // 120, then 100.
                if (s != null && s.length() > MAX_LENGTH) {
                    setText(s.subSequence(0, MAX_LENGTH));
                    setSelection(MAX_LENGTH);
                }
            }
        });
    }

    public WDTSearchView(Context context) {
        super(context);

        setup();
    }

    public WDTSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public WDTSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * After this, text changes and Done actions are not reported.
     */
    public void clearQueryListener() {
        this.queryListener = null;
    }

    public void setOnQueryTextListener(QueryTextListener queryTextListener) {
        this.queryListener = queryTextListener;
    }
}
