/*
 * Lays a full-size dark text view over the screen's content view; a tap removes it and then runs
 * the listener. Whether the layer is present is the showing state: saveState writes it to the
 * bundle, and restore reads it back to show the layer again after the screen is recreated.
 */
package atws.shared.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;

/**
 * An intro over the screen's content; a tap closes it and then the listener runs.
 */
public class IntroLayer implements IntroLayerBase {
    private static final String SAVED_KEY = "atws.intro.layer.showing";

    private final Activity m_activity;
    private final ViewGroup m_parent;
    private View m_layer;
    private Runnable m_onCqeListener;

    public IntroLayer(Activity activity, View contentView) {
        m_activity = activity;
        // The content view must be a ViewGroup, since the layer is added to it as a child; any
        // other view fails this cast.
        m_parent = (ViewGroup) contentView;
    }

    public static boolean hasSavedState(Bundle bundle) {
        return bundle != null && bundle.getBoolean(SAVED_KEY, false);
    }

    public void setOnCqeListener(Runnable listener) {
        m_onCqeListener = listener;
    }

    public void show() {
        TextView layer = new TextView(m_activity);
        layer.setText(R.string.INTRO_LAYER);
        layer.setBackgroundColor(0xCC000000);
        layer.setTextColor(0xFFFFFFFF);
        layer.setOnClickListener(v -> {
            // The layer is removed before the listener runs, so the listener already sees
            // isShowing as false.
            dismiss();
            if (m_onCqeListener != null) {
                m_onCqeListener.run();
            }
        });
        m_layer = layer;
        m_parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        m_parent.removeView(m_layer);
        m_layer = null;
    }

    @Override
    public boolean isShowing() {
        return m_layer != null;
    }

    public void saveState(Bundle bundle) {
        bundle.putBoolean(SAVED_KEY, isShowing());
    }

    public void restore(Bundle bundle, View contentView) {
        if (hasSavedState(bundle)) {
            show();
        }
    }
}
