// Stand-in for SearchableSpinner (com.toptoche.searchablespinner), which can't be had: it is
// published on JitPack, and only Maven Central is reached here.
// A plain Spinner whose prompt is the title.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {
    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }

    /**
     * Ignored here, where the library labels the button of its search dialog.
     */
    public void setPositiveButton(String text) {
    }
}
