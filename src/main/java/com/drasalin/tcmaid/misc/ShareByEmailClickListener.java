package com.drasalin.tcmaid.misc;

import android.view.View;

/**
 * Forwards the intro button tap to its owner, which opens the share lists. Built with the settings
 * screen instead, the tap on its share-by-e-mail row opens the intro.
 */
class ShareByEmailClickListener implements android.view.View.OnClickListener {
 final ShareByEmailIntroFragment owner;
 final SettingsFragment settings;
 ShareByEmailClickListener(ShareByEmailIntroFragment owner) {
  this.owner = owner;
  this.settings = null;
 }
 ShareByEmailClickListener(SettingsFragment settings) {
  this.owner = null;
  this.settings = settings;
 }
 public void onClick(View v) {
  if (this.settings != null) {
   this.settings.showShareByEmailIntro();
   return;
  }
  this.owner.showShareByEmailLists();
 }
}
