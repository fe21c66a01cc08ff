/*
 * Builds an overlay menu from inflated item rows, shows it by adding its root view to the given
 * parent and hides it by removing it again. Each row carries its integer id as its view tag, which
 * addItem, setItemText and setItemVisibility use to find it. A click on a row hides the menu and
 * passes that id to the listener.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotor.droid.core.R;

public class OptionsMenu {
    private ViewGroup parentView;
    private View menuView;
    private ViewGroup menuLayout;
    private boolean menuShown;
    private OptionsMenuListener listener;

    public OptionsMenu(ViewGroup parentView, OptionsMenuListener listener) {
        this.listener = listener;
        this.parentView = parentView;

        Context context = parentView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.verve_options_menu, null);
        menuLayout = (ViewGroup) menuView.findViewById(R.id.verveOptionsMenuLayout);

        // Any touch that reaches the root, including one outside the rows, closes the menu;
        // returning true consumes the event.
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideMenu();
                return true;
            }
        });
    }

    private View createItemView(String name, int id) {
        Context context = menuLayout.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.verve_options_menu_item, null);
        TextView menuItemTextView = (TextView) itemView.findViewById(R.id.menuItemTextView);
        menuItemTextView.setText(name);
        // The id is boxed to an Integer, so findViewWithTag matches it by equals and the click
        // handler can cast it back.
        itemView.setTag(id);
        itemView.setOnClickListener(itemClickListener);
        return itemView;
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when any
     * row is created.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // With no listener, a click neither hides the menu nor reports the id.
            if (listener != null) {
                hideMenu();
                listener.onItemSelected((Integer) view.getTag());
            }
        }
    };

    public void addItem(String name, int id) {
        // Throws IllegalArgumentException when an item with this id already exists in the menu
        // layout. Items carry their id as the tag.
        if (menuLayout.findViewWithTag(id) != null) {
            throw new IllegalArgumentException();
        }
        View itemView = createItemView(name, id);
        menuLayout.addView(itemView);
    }

    public void setItemText(String name, int id) {
        View itemView = menuLayout.findViewWithTag(id);
        if (itemView != null) {
            TextView menuItemTextView = (TextView) itemView.findViewById(R.id.menuItemTextView);
            menuItemTextView.setText(name);
        }
    }

    private void hideMenu() {
        if (parentView != null) {
            parentView.removeView(menuView);
        }
        menuShown = false;
    }

    /**
     * Adding a view that already has a parent throws, so this flag check keeps repeated calls from
     * adding menuView twice.
     */
    private void showMenu() {
        if (!menuShown) {
            parentView.addView(menuView);
            menuShown = true;
        }
    }

    public void setItemVisibility(int id, int visibility) {
        View itemView = menuLayout.findViewWithTag(id);
        if (itemView != null) {
            itemView.setVisibility(visibility);
        }
    }

    public void setMenuVisible(boolean visible) {
        if (visible) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    public boolean isMenuShown() {
        return menuShown;
    }

}
