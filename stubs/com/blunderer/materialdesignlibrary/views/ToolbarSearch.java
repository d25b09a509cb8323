// Stand-in for com.blunderer.materialdesignlibrary.views.ToolbarSearch (MaterialDesignLibrary, not
// served): a toolbar holding a search bar, a back button then a search field. Submitting the field
// (the keyboard's search or enter key) hands its text to the OnSearchListener; with auto-completion
// on, the field suggests from the given suggestions, and when it is dynamic each change of the text
// goes to the OnSearchDynamicListener. By default the back button clears the field.
package com.blunderer.materialdesignlibrary.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blunderer.materialdesignlibrary.handlers.ActionBarSearchHandler.AutoCompletionMode;
import com.blunderer.materialdesignlibrary.listeners.OnSearchDynamicListener;
import com.blunderer.materialdesignlibrary.listeners.OnSearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ToolbarSearch extends Toolbar {

    protected Activity mActivity;
    protected ImageView mSearchBarBackButton;
    protected AutoCompleteTextView mSearchBarEditText;
    private OnSearchListener mOnSearchListener;
    private OnSearchDynamicListener mOnSearchDynamicListener;
    private boolean mAutoCompletionDynamic;

    public ToolbarSearch(Context context) {
        this(context, null);
    }

    public ToolbarSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = findActivity(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(new ImageView(context), new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        container.addView(new AutoCompleteTextView(context), new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1f));
        getToolbar().addView(container, new androidx.appcompat.widget.Toolbar.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initBackButton(container);
        initSearchEditText(container);
    }

    protected void initBackButton(ViewGroup container) {
        mSearchBarBackButton = (ImageView) container.getChildAt(0);
        mSearchBarBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBarEditText.setText("");
            }
        });
    }

    protected void initSearchEditText(ViewGroup container) {
        mSearchBarEditText = (AutoCompleteTextView) container.getChildAt(1);
        mSearchBarEditText.setSingleLine(true);
        mSearchBarEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchBarEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mOnSearchListener != null) {
                        mOnSearchListener.onSearched(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchBarEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAutoCompletionDynamic && mOnSearchDynamicListener != null) {
                    mOnSearchDynamicListener.onSearchValueChanged(s.toString());
                }
            }
        });
    }

    public void setData(boolean autoCompletionEnabled, boolean autoCompletionDynamic,
                        List<String> autoCompletionSuggestions, AutoCompletionMode autoCompletionMode,
                        int threshold, OnSearchListener onSearchListener,
                        OnSearchDynamicListener onSearchDynamicListener) {
        mOnSearchListener = onSearchListener;
        mOnSearchDynamicListener = onSearchDynamicListener;
        mAutoCompletionDynamic = autoCompletionEnabled && autoCompletionDynamic;
        if (autoCompletionEnabled && autoCompletionSuggestions != null) {
            mSearchBarEditText.setThreshold(threshold);
            mSearchBarEditText.setAdapter(new SuggestionAdapter(getContext(), autoCompletionSuggestions,
                    autoCompletionMode));
        } else {
            mSearchBarEditText.setAdapter(null);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Suggestions whose text starts with, or contains, the typed text, ignoring case. */
    private static class SuggestionAdapter extends ArrayAdapter<String> {
        private final List<String> mSuggestions;
        private final AutoCompletionMode mMode;

        SuggestionAdapter(Context context, List<String> suggestions, AutoCompletionMode mode) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
            mSuggestions = new ArrayList<>(suggestions);
            mMode = mode;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    List<String> matches = new ArrayList<>();
                    for (String suggestion : mSuggestions) {
                        String text = suggestion.toLowerCase(Locale.getDefault());
                        if (mMode == AutoCompletionMode.CONTAINS ? text.contains(typed) : text.startsWith(typed)) {
                            matches.add(suggestion);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    clear();
                    addAll((List<String>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
    }
}
