package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Forwards the intro button tap to its owner, which opens the share lists.
 */
class ShareByEmailClickListener implements android.view.View.OnClickListener {
 final ShareByEmailIntroFragment owner;
 ShareByEmailClickListener(ShareByEmailIntroFragment owner) {
  this.owner = owner;
 }
 public void onClick(View v) {
  this.owner.showShareByEmailLists();
 }
}
