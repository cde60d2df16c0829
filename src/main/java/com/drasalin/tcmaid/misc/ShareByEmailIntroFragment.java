/*
 * Shows the intro screen of the share-by-email flow: a heading and a begin button whose listener
 * calls showShareByEmailLists. That method swaps the lists fragment into base_layout on the back
 * stack. When data is ready, the screen pins the activity to portrait or reverse portrait, and it
 * restores saved orientation state when recreated. The action bar's home item closes the activity.
 */
package com.drasalin.tcmaid.misc;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

public class ShareByEmailIntroFragment extends Fragment {
 // Intro screen for sharing by email; its button opens the share lists.

 View rootView;
 private Button beginButton;
 private TextView labelView; // heading textView

 boolean enabled = true;
 @SuppressWarnings("unused")
 boolean disabled = !enabled;

 private boolean finishing = false;

 Fragment pendingFragment = null; 

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // Only a recreated fragment has saved state to restore the orientation from.
  if (savedInstanceState != null)
   AppUtils.restoreOrientation(savedInstanceState, 4);
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  super.onCreateView(inflater, container, savedInstanceState);
  int currentOrientation;
  
  if (MainFragment2.isDataReady) {
   currentOrientation = AppUtils.getOrientation(this.getActivity(), 1);
   // 1 and 9 are the values of ActivityInfo's portrait and reverse-portrait constants, and any
   // other value leaves the requested orientation as it is.
   if (currentOrientation == 1)
    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   else if (currentOrientation == 9)
    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
  }

  rootView = inflater.inflate(R.layout.sharebyemailintro, container, false);
  MainFragment2.lastPosition2 = 22; 
  
  labelView = (TextView)rootView.findViewById(R.id.tc_label);
  labelView.setText("Share By Email");
  labelView.setGravity(Gravity.CENTER_HORIZONTAL);

  beginButton = (Button)rootView.findViewById(R.id.beg_button);
  beginButton.setGravity(Gravity.CENTER_HORIZONTAL);
  beginButton.setOnClickListener(new ShareByEmailClickListener(this));

  return rootView;
 }

 @Override
 public void onResume() {
  super.onResume();
  // Without this call the fragment would not receive the home item in onOptionsItemSelected.
  setHasOptionsMenu(true);
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
  if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
   ;
  } 
  else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
   ;
  }

 }

 final void showShareByEmailLists() {
  FragmentTransaction ft = getFragmentManager().beginTransaction();
  Fragment wave = new ShareByEmailFragment();
  ft.replace(R.id.base_layout, wave, "ShareByEmailLists");
  // Adding the transaction to the back stack makes Back return to this intro instead of leaving
  // the activity.
  ft.addToBackStack(null);
  ft.commit();
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
  case android.R.id.home:
   // Home selected: close the activity once
   if (finishing == false) {
    finishing = true;
    this.getActivity().finish();
   }
   return true;
  default:
   return super.onOptionsItemSelected(item);
  }    
 }
}
