package com.telretro.dominoeslite.Utility;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telretro.dominoeslite.R;

/**
 * A simple dialog builder class
 * 
 * Creates an instance of {@link ShinyDialog} using the shinydialog layout
 * 
 * Attaches a {@link NegativeButtonListener}, {@link PositiveButtonListener}
 * and {@link NeutralButtonListener} to the buttons as necessary
 * 
 */
public final class DialogBuilder {
    /**
     * The dialog title
     */
    private String title = null;

    /**
     * Determines whether the title should be aligned left or not
     */
    private boolean titleLeft = false;

    /**
     * Determines if the dialog can be cancelled
     */
    private boolean cancelable = false;

    /**
     * The dialog message
     */
    private String message = null;

    /**
     * The text of a negative button
     */
    private String negativeText = null;

    /**
     * The {@link android.content.DialogInterface.OnClickListener} for the close/negative
     * button
     */
    DialogInterface.OnClickListener negativeListener = null;

    /**
     * The text of a neutral button
     */
    private String neutralText = null;

    /**
     * The {@link android.content.DialogInterface.OnClickListener} for the neutral button
     */
    DialogInterface.OnClickListener neutralListener = null;

    /**
     * The text of a positive button
     */
    private String positiveText = null;

    /**
     * {@link android.content.DialogInterface.OnClickListener} for the positive button
     */
    DialogInterface.OnClickListener positiveListener = null;

    /**
     * The resource image id for the left icon image
     */
    private int iconLeft = 0;

    /**
     * The resource image id for the right icon image
     */
    private int iconRight = 0;

    /**
     * The {@link android.content.Context}
     */
    private Context context;

    /**
     * Instantiates a new dialog builder
     * 
     * @param newContext
     *        - The {@link android.content.Context}
     */
    public DialogBuilder(final Context newContext) {
        context = newContext;
    }

    /**
     * Creates the fully built {@link ShinyDialog} that has been configured by the
     * given properties
     * 
     * @return ShinyDialog - The fully built {@link ShinyDialog}
     */
    public final ShinyDialog create() {
        final ShinyDialog dialog = new ShinyDialog(context);
        // The dialog is not cancelable unless setCancelable(true) was called first.
        dialog.setCancelable(cancelable);

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the layout params passed to addContentView
        // decide its width and height.
        final ViewGroup content = (ViewGroup) inflater.inflate(R.layout.shinydialog, null);
        // The content fills the width and wraps its content in height.
        dialog.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // These ids must exist in the shinydialog layout with these view types, or the casts and
        // calls below fail.
        final ShinyTextView text = (ShinyTextView) content.findViewById(R.id.dialog_title);
        final ShinyTextView message = (ShinyTextView) content.findViewById(R.id.dialog_message);
        final View positive = content.findViewById(R.id.positiveButton);
        final View neutral = content.findViewById(R.id.neutralButton);
        final View negative = content.findViewById(R.id.negativeButton);
        final ImageView imageLeft = (ImageView) content.findViewById(R.id.dialog_imageLeft);
        final ImageView imageRight = (ImageView) content.findViewById(R.id.dialog_imageRight);

        // set the title and main message text
        text.setText(title);
        // A null message or title just leaves the text empty; their views stay visible.
        message.setText(this.message);
        // left-align the title if requested
        if (titleLeft) {
            text.setGravity(Gravity.LEFT);
        }

        // change the positive/neutral/negative button to appear if necessary
        if (positiveText != null) {
            ((ShinyTextView) positive.findViewById(R.id.buttonText)).setText(positiveText);
            // Each listener keeps a reference to this builder, and reads the listener from it when
            // clicked.
            positive.setOnClickListener(new PositiveButtonListener(this, dialog));
        } else {
            positive.setVisibility(View.GONE);
        }
        if (neutralText != null) {
            ((ShinyTextView) neutral.findViewById(R.id.buttonText)).setText(neutralText);
            neutral.setOnClickListener(new NeutralButtonListener(this, dialog));
        } else {
            neutral.setVisibility(View.GONE);
        }
        if (negativeText != null) {
            ((ShinyTextView) negative.findViewById(R.id.buttonText)).setText(negativeText);
            negative.setOnClickListener(new NegativeButtonListener(this, dialog));
        } else {
            negative.setVisibility(View.GONE);
        }

        // set the left and right icon images, if necessary
        if (iconLeft != 0) {
            imageLeft.setImageResource(iconLeft);
        } else {
            imageLeft.setVisibility(View.GONE);
        }
        if (iconRight != 0) {
            imageRight.setImageResource(iconRight);
        } else {
            imageRight.setVisibility(View.GONE);
        }

        return dialog;
    }

    /**
     * Sets the right icon resource id See {@link #iconRight} for more info
     * 
     * @param icon
     *        - The new right icon resource id
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setIconRight(final int icon) {
        iconRight = icon;
        return this;
    }

    /**
     * Sets the message text See {@link #message} for more info
     * 
     * @param text
     *        - The new message to set
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setMessage(final String text) {
        message = text;
        return this;
    }

    /**
     * Sets the negative text and listener See {@link #negativeText},
     * {@link #negativeListener} for more info
     * 
     * @param text
     *        - The new negative text to set
     * @param listener
     *        - The new {@link android.content.DialogInterface.OnClickListener} to set for
     *        the new text
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setNegativeButton(final String text,
            final DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /**
     * Sets whether or not the dialog can be cancelled See {@link #cancelable} for more
     * info
     * 
     * @param cancel
     *        - Cancelable or not
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setCancelable(final boolean cancel) {
        cancelable = cancel;
        return this;
    }

    /**
     * Sets the title to be left aligned See {@link #titleLeft} for more info
     * 
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setTitleLeft() {
        titleLeft = true;
        return this;
    }

    /**
     * Sets the title text See {@link #title} for more info
     * 
     * @param text
     *        - The new title text to set
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setTitle(final String text) {
        title = text;
        return this;
    }

    /**
     * Sets the neutral text and listener See {@link #neutralText}, {@link #neutralListener}
     * for more info
     * 
     * @param text
     *        - The new neutral text to set
     * @param listener
     *        - The new {@link android.content.DialogInterface.OnClickListener} to set for
     *        the new text
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setNeutralButton(final String text,
            final DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    /**
     * Sets the positive text and listener See {@link #positiveText},
     * {@link #positiveListener} for more info
     * 
     * @param text
     *        - The new positive text to set
     * @param listener
     *        - The new {@link android.content.DialogInterface.OnClickListener} to set for
     *        the new text
     * @return DialogBuilder - This builder
     */
    public final DialogBuilder setPositiveButton(final String text,
            final DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }
}
