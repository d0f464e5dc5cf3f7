package com.telretro.dominoeslite.Utility;

import android.content.DialogInterface;
import android.view.View;

/**
 * Listens for a click event on a neutral button Calls the onClick method of its
 * listener and closes the dialog
 * 
 */
final class NeutralButtonListener implements View.OnClickListener {
  /**
   * The {@link DialogBuilder}
   */
  private DialogBuilder builder;
  /**
   * The {@link ShinyDialog}
   */
  private final ShinyDialog dialog;

  /**
   * Instantiates a new neutral button listener
   * 
   * @param parentBuilder
   *          - The parent {@link DialogBuilder}
   * @param parentDialog
   *          - The parent {@link ShinyDialog}
   */
  NeutralButtonListener(final DialogBuilder parentBuilder, final ShinyDialog parentDialog) {
    builder = parentBuilder;
    dialog = parentDialog;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public final void onClick(final View w) {
    // The listener runs before the dialog is dismissed, and a null listener throws here.
    builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    dialog.dismiss();
  }
}
