/*
 * Makes an edit text act as a search box: every text change reports the trimmed contents to a
 * SearchListener and shows a clear icon at the right edge while text is present. A focused
 * up-touch right of a cached boundary clears the text; because clearing goes through setText, the
 * listener gets onSearch with an empty query before onClearQuery. Losing focus hides the icon and
 * the soft keyboard.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelvivio.endurance.spectatorapp.R;

public class SearchEditText extends AppCompatEditText {

    private static final int RS_IC_CLEAR = R.drawable.ic_clear;

    private SearchListener mSearchListener;
    /**
     * X coordinate in view pixels past which an up-touch counts as a tap on the clear icon; 0
     * means not yet computed.
     */
    private int mSearchRightRange = 0;

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        // Falls back to the editTextStyle theme attribute so the view keeps the usual edit text
        // look when no explicit style is given.
        this(context, attrs, R.attr.editTextStyle);
    }

    private void init() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    SearchEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    SearchEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, RS_IC_CLEAR, 0);
                }
                postSearch();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && hasFocus()) {
                    final int x = (int) event.getX();

                    // The hit boundary is cached once a qualifying touch finds the clear icon
                    // shown; later width or icon changes do not update it.
                    if (mSearchRightRange <= 0) {
                        if (getCompoundDrawables()[2] != null) {
                            // Example: width 600, icon width 48 and padding 16 give a boundary of
                            // 536, so an up-touch at x 550 clears the text.
                            mSearchRightRange = getWidth() - getCompoundDrawables()[2].getBounds().width()
                                    - getResources().getDimensionPixelSize(R.dimen.search_input_icon_padding);
                        } else {
                            // Without an icon the boundary is width minus padding, so only the
                            // last padding strip acts as the clear zone.
                            mSearchRightRange = getWidth()
                                    - getResources().getDimensionPixelSize(R.dimen.search_input_icon_padding);
                        }
                    }

                    if (x > mSearchRightRange) {
                        setText(null);
                        if (mSearchListener != null) {
                            mSearchListener.onClearQuery();
                        }
                    }
                    // Dropping the boundary while no icon is shown forces a fresh measurement on
                    // the next touch, so an icon-less boundary is never reused.
                    if (getCompoundDrawables()[2] == null) {
                        mSearchRightRange = 0;
                    }
                }
                // Returning false lets the edit text's own touch handling, such as cursor
                // placement, still run.
                return false;
            }
        });

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (TextUtils.isEmpty(getText())) {
                    SearchEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    SearchEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, RS_IC_CLEAR, 0);
                }
                // The icon chosen above is overridden when focus is lost; since touches only clear
                // while focused, the clear zone goes inactive too.
                if (!hasFocus) {
                    SearchEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchEditText.this.getWindowToken(), 0);
                }
            }
        });
    }

    public void setSearchListener(SearchListener searchListener) {
        mSearchListener = searchListener;
    }

    private void postSearch() {
        // A null Editable yields a null query; otherwise whitespace is trimmed, so a field holding
        // only spaces reports an empty string.
        String query = (getText() == null) ? null : getText().toString().trim();
        if (mSearchListener != null) {
            mSearchListener.onSearch(query);
        }
    }

    public interface SearchListener {
        void onSearch(String query);

        void onClearQuery();
    }

}
