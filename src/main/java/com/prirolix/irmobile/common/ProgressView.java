/*
 * Compound view that inflates a layout with a progress bar and a text label into itself and shows
 * or hides them together. Every constructor calls init, so the two child references are set
 * however the view is created. show sets the visibility, the text and the spinner in one call, and
 * hide collapses the whole view. BaseActivity swaps it with the main view and calls these methods
 * on the UI thread.
 */
package com.prirolix.irmobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirolix.irmobile.R;

public class ProgressView extends LinearLayout {
    private static final String TAG = ProgressView.class.getSimpleName();

    public ProgressView( Context context ) {
        super( context );
        init();
    }

    public ProgressView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public ProgressView( Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With attachToRoot true the inflated children are added under this LinearLayout, so the
        // findViewById calls below search them.
        inflater.inflate( R.layout.view_progress, this, true );
        progressBar = findViewById( R.id.progress_bar );
        progressTextView = findViewById( R.id.progress_text_view );
    }

    public void show( String text, boolean showAnimation ) {
        setVisibility( View.VISIBLE );
        Log.d( TAG, "Show progress text: " + text );
        progressTextView.setText( text );
        // INVISIBLE rather than GONE keeps the spinner's space, so the text stays in place with or
        // without animation.
        progressBar.setVisibility( showAnimation ? View.VISIBLE : View.INVISIBLE );
    }

    public void hide() {
        // GONE frees the layout space so the main view can take it back.
        setVisibility( View.GONE );
    }

    private ProgressBar progressBar;
    private TextView progressTextView;
}
