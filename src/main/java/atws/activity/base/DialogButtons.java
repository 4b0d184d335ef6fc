/*
 * Wires the positive and negative buttons found by id in a parent view: each button that is found
 * gets its text and a click handler that runs the given Runnable. A null Runnable hides its button
 * with GONE, and a button missing from the layout leaves its field null.
 */
package atws.activity.base;

import android.view.View;
import android.widget.Button;

import resources.ViewIds;

import text.StringUtils;

/**
 * Binds the positive and negative buttons found in the given view.
 */
public class DialogButtons {

    public final Button positiveButton;
    public final Button negativeButton;

    public DialogButtons(View parentView,
                         CharSequence positiveButtonText, Runnable positiveButtonClickListener,
                         CharSequence negativeButtonText, Runnable negativeButtonClickClick
    ) {
        positiveButton = parentView.findViewById(ViewIds.positiveButton);
        if (positiveButton != null) {
            // Null or empty text keeps whatever text the layout already set.
            if (StringUtils.isNotEmpty(positiveButtonText)) {
                positiveButton.setText(positiveButtonText);
            }
            // Visibility depends only on the Runnable, so a button given text but no Runnable is
            // still hidden.
            positiveButton.setVisibility(positiveButtonClickListener != null ? View.VISIBLE : View.GONE);
            if (positiveButtonClickListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveButtonClickListener.run();
                    }
                });
            }
        }

        negativeButton = parentView.findViewById(ViewIds.negativeButton);
        if (negativeButton != null) {
            if (StringUtils.isNotEmpty(negativeButtonText)) {
                negativeButton.setText(negativeButtonText);
            }
            negativeButton.setVisibility(negativeButtonClickClick != null ? View.VISIBLE : View.GONE);
            if (negativeButtonClickClick != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickClick.run();
                    }
                });
            }
        }
    }
}
