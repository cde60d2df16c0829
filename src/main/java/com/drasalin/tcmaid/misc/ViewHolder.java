/*
 * Holds one row's text and image views, found once by ItemAdapter.
 */
package com.drasalin.tcmaid.misc;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	TextView majorText;
	ImageView counterImage;
	TextView minorText;
	TextView counterText;
}
